/*
 * Screen for picking a notebook cover and creating a notebook with it. Tab headers switch which
 * horizontal row of covers is visible. Tapping a cover calls a select method on
 * RalveRixNotebookStyleViewModel, whose PenStyleVisibility LiveData drives the check marks and
 * enables the choose button. The choose button opens dialog 6451, whose confirm path checks the
 * network, creates the book through RalveRixCreateBookExecutor and records tracking events. A
 * receiver, registered in onResume and removed in onPause, waits for the PEN_NOTEBOOK_CREATED
 * broadcast, resets PageManager and finishes the host activity.
 */
package com.obnevio.ralverix.notebook;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProviders;

import com.evernote.Evernote;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.StatusBarUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.R;
import com.obnevio.common.views.ReboundHorizontalScrollView;
import com.obnevio.ralverix.CoverManager;
import com.obnevio.ralverix.bean.CoverDetailInfo;
import com.obnevio.ralverix.connect.RalveRixConnectPresenter;
import com.obnevio.ralverix.request.RalveRixCreateBookExecutor;
import com.obnevio.ralverix.util.BookType;
import com.obnevio.ralverix.util.ProgressDialogHelper;
import com.obnevio.ralverix.util.PageManager;
import com.obnevio.ralverix.viewmodel.RalveRixNotebookStyleViewModel;
import com.obnevio.ralverix.viewmodel.PenStyleVisibility;

import java.util.HashMap;

import app.sync.SyncUtils;

public class RalveRixNotebookStyleFragment extends EvernoteFragment {

    /**
     * Tab codes used by selectTab and onClick below. DEFAULT_TAB matches none of them, so
     * selectTab(DEFAULT_TAB) would hide every cover row and deselect every header.
     */
    public static final int DEFAULT_TAB = 0;
    private static final int TAB_CLASSIC = 1;
    private static final int TAB_POCKET = 2;
    private static final int TAB_COPYBOOK = 3;
    private static final int TAB_EVERBOARD = 4;
    private static final int TAB_COIL = 5;
    private static final int TAB_EVERBOARD_PRO = 6;

    //绿色
    private final int GREEN = Color.parseColor("#ff00b548");
    //灰色
    private final int GRAY = Color.parseColor("#ff8c8c8c");

    /**
     * Inflated in onCreateView. onViewCreated looks up cover tiles in it and the created receiver
     * posts onto it, so both rely on onCreateView having run.
     */
    View rootView;

    /**
     * Check-mark overlays, one per cover; the observer in onViewCreated sets each one's visibility
     * from the latest PenStyleVisibility.
     */
    private ImageView greenSelectedView;
    private ImageView blackSelectedView;
    private ImageView copybookSelectedView;
    private ImageView graySelectedView;
    private ImageView pinkSelectedView;
    private ImageView pocketGreenSelectedView;
    private ImageView pocketGraySelectedView;
    private ImageView pocketPinkSelectedView;
    private ImageView everBoardSelectedView;
    private ImageView blackCoilSelectedView;
    private ImageView greenCoilSelectedView;

    private ImageView everBoardProSelectedView;
    /**
     * Opens the confirm dialog; the observer enables it as soon as a non-null selection state
     * arrives.
     */
    private View chooseButton;

    /**
     * Tab headers; clicking one shows its matching cover row through selectTab.
     */
    private LinearLayout classicLayout;
    private LinearLayout pocketLayout;
    private LinearLayout copybookLayout;
    private LinearLayout everBoardLayout;
    private LinearLayout everBoardProLayout;
    private LinearLayout coilLayout;

    /**
     * One cover row per tab; selectTab leaves at most one of them visible.
     */
    private ReboundHorizontalScrollView classicScroll;
    private ReboundHorizontalScrollView pocketScroll;
    private ReboundHorizontalScrollView copybookScroll;
    private ReboundHorizontalScrollView everBoardScroll;
    private ReboundHorizontalScrollView everBoardProScroll;
    private ReboundHorizontalScrollView coilScroll;

    /**
     * Created in onViewCreated, so onClick and confirmCreateNotebook depend on that having run.
     */
    private RalveRixNotebookStyleViewModel viewModel;

    /**
     * Tracks registration so onPause unregisters only a receiver that onResume registered; Android
     * throws IllegalArgumentException when unregistering one that is not registered.
     */
    private boolean receiverRegistered = false;
    /**
     * Closes the host activity once the notebook-created broadcast arrives. Each log entry shows
     * the time since RalveRixConnectPresenter.lastTime, then restarts that clock for the next
     * step.
     */
    private BroadcastReceiver createdReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the PEN_NOTEBOOK_CREATED action, compared ignoring case, triggers the close;
            // any other intent reaching the receiver is ignored.
            if (intent.getAction().equalsIgnoreCase("PEN_NOTEBOOK_CREATED")) {
                LOGGER.debug("ralverix createNB,succss and get broadcast in StyleFragment:" + (System.currentTimeMillis() - RalveRixConnectPresenter.lastTime), null);
                RalveRixConnectPresenter.lastTime = System.currentTimeMillis();
                // post queues finish on the view's thread, so PageManager.reset below runs first,
                // and the second log measures the queue delay since the first log.
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        LOGGER.debug("ralverix createNB,succss and get broadcast in StyleFragmennt and switch to nb selector:" + (System.currentTimeMillis() - RalveRixConnectPresenter.lastTime), null);
                        RalveRixConnectPresenter.lastTime = System.currentTimeMillis();
                        mActivity.finish();
                    }
                });
                PageManager.INSTANCE.reset();
            }
        }
    };

    @Override
    public int getDialogId() {
        return 6450;
    }

    @Override
    protected String getFragmentName() {
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.smart_pen_notebook_style, container, false);

        // Needs an arguments bundle: with none, getArguments() returns null and this line throws.
        // The flag read here is not stored.
        getArguments().getBoolean("RALVERIX_STYLE_AUTO_SELECT");
        Toolbar toolbar_notebook_content = rootView.findViewById(R.id.pen_style_toolbar);
        StatusBarUtils.setupToolbar(mActivity, toolbar_notebook_content, "",
                v -> mActivity.finish());
        toolbar_notebook_content.setTitle(R.string.ralverix_create_notebook);
        // Two navigation icons are set in a row; the second call, with pen_close, is the one that
        // shows.
        toolbar_notebook_content.setNavigationIcon(getResources().getDrawable(R.drawable.ic_back_green));
        ((Toolbar) rootView.findViewById(R.id.pen_style_toolbar)).setNavigationIcon(R.drawable.pen_close);

        greenSelectedView = rootView.findViewById(R.id.pen_style_green_selected);
        blackSelectedView = rootView.findViewById(R.id.pen_style_black_selected);
        copybookSelectedView = rootView.findViewById(R.id.pen_style_copybook_selected);
        graySelectedView = rootView.findViewById(R.id.pen_style_gray_selected);
        pinkSelectedView = rootView.findViewById(R.id.pen_style_pink_selected);
        pocketGreenSelectedView = rootView.findViewById(R.id.pen_style_pocket_green_selected);
        pocketGraySelectedView = rootView.findViewById(R.id.pen_style_pocket_gray_selected);
        pocketPinkSelectedView = rootView.findViewById(R.id.pen_style_pocket_pink_selected);
        everBoardSelectedView = rootView.findViewById(R.id.pen_style_ever_board_selected);
        everBoardProSelectedView = rootView.findViewById(R.id.pen_style_ever_board_pro_selected);
        blackCoilSelectedView = rootView.findViewById(R.id.pen_style_black_selected_coil);
        greenCoilSelectedView = rootView.findViewById(R.id.pen_style_green_selected_coil);

        chooseButton = rootView.findViewById(R.id.pen_style_choose_btn);
        // Button clicks go to onClick, which opens dialog 6451.
        chooseButton.setOnClickListener(this);

        classicLayout = rootView.findViewById(R.id.classic);
        pocketLayout = rootView.findViewById(R.id.pocket);
        copybookLayout = rootView.findViewById(R.id.copybook);
        everBoardLayout = rootView.findViewById(R.id.ever_board);
        everBoardProLayout = rootView.findViewById(R.id.ever_board_pro);
        coilLayout = rootView.findViewById(R.id.coil);

        // Only the pro header starts selected, and selectTab is not called here. So which cover
        // row shows first comes from the layout, and clicking a header whose row is already
        // visible does nothing.
        everBoardProLayout.setSelected(true);
        classicLayout.setOnClickListener(this);
        pocketLayout.setOnClickListener(this);
        copybookLayout.setOnClickListener(this);
        everBoardLayout.setOnClickListener(this);
        everBoardProLayout.setOnClickListener(this);
        coilLayout.setOnClickListener(this);

        classicScroll = rootView.findViewById(R.id.pen_notebook_horizontal);
        pocketScroll = rootView.findViewById(R.id.pen_notebook_horizontal_pocket);
        copybookScroll = rootView.findViewById(R.id.pen_notebook_horizontal_copybook);
        everBoardScroll = rootView.findViewById(R.id.pen_notebook_horizontal_ever_board);
        everBoardProScroll = rootView.findViewById(R.id.pen_notebook_horizontal_ever_board_pro);
        coilScroll = rootView.findViewById(R.id.pen_notebook_horizontal_ever_coil);

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistered while paused, so a broadcast sent when this screen is not resumed is not
        // received here.
        if (receiverRegistered) {
            mActivity.unregisterReceiver(createdReceiver);
            receiverRegistered = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter("PEN_NOTEBOOK_CREATED");
        // Registered again on every resume, matching the removal in onPause.
        mActivity.registerReceiver(createdReceiver, filter);
        receiverRegistered = true;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // ViewModelProviders.of(this) scopes the view model to this fragment, so the selected
        // cover is kept across configuration changes.
        viewModel = ViewModelProviders.of(this).get(RalveRixNotebookStyleViewModel.class);
        LiveData<PenStyleVisibility> data = viewModel.getSelectedStyle();
        // Observing with the view lifecycle owner stops updates once the view is destroyed; a null
        // state leaves the marks and the button as they were.
        data.observe(getViewLifecycleOwner(), state -> {
            if (state != null) {
                greenSelectedView.setVisibility(state.getGreenVisibility());
                blackSelectedView.setVisibility(state.getBlackVisibility());
                copybookSelectedView.setVisibility(state.getCopybookVisibility());
                graySelectedView.setVisibility(state.getGrayVisibility());
                pinkSelectedView.setVisibility(state.getPinkVisibility());
                pocketGraySelectedView.setVisibility(state.getPocketGrayVisibility());
                pocketGreenSelectedView.setVisibility(state.getPocketGreenVisibility());
                pocketPinkSelectedView.setVisibility(state.getPocketPinkVisibility());
                everBoardSelectedView.setVisibility(state.getEverBoardVisibility());
                everBoardProSelectedView.setVisibility(state.getEverBoardProVisibility());
                blackCoilSelectedView.setVisibility(state.getBlackCoilVisibility());
                greenCoilSelectedView.setVisibility(state.getGreenCoilVisibility());


                chooseButton.setEnabled(true);
            }
        });

        // Cover tiles in every tab, each given the fragment as click listener. An id missing from
        // the layout would make findViewById return null and throw.
        int[] viewIds = {
                R.id.pen_style_green,
                R.id.pen_style_black,
                R.id.pen_style_copybook,
                R.id.pen_style_gray,
                R.id.pen_style_pink,
                R.id.pen_style_pocket_green,
                R.id.pen_style_pocket_gray,
                R.id.pen_style_pocket_pink,
                R.id.pen_style_handwriting_pad,
                R.id.pen_style_handwriting_pad_pro,
                R.id.pen_style_black_coil,
                R.id.pen_style_green_coil,
        };
        for (int id: viewIds) {
            rootView.findViewById(id).setOnClickListener(this);
        }

    }


    @Override
    public Dialog buildDialog(final int id) {
        // For 6451, super.onCreateDialog is asked first and the prompt is built only if it returns
        // null. Any other id, or a non-null result for 6451, is answered by calling
        // super.onCreateDialog again.
        if (super.onCreateDialog(id) == null && id == 6451) {
            return new ENAlertDialogBuilder(mActivity)
                    .setTitle(R.string.ralverix_create_notebook)
                    .setMessage(R.string.ralverix_create_notebook_desc)
                    .setPositiveButton(R.string.confirm, (dialog, which) -> confirmCreateNotebook(dialog))
                    .setNegativeButton(R.string.cancel, NotebookStyleCancelListener.INSTANCE).create();
        }
        return super.onCreateDialog(id);
    }

    // The create-notebook dialog's confirm click, for listeners outside the fragment.
    public static void onNewNotebookConfirmed(RalveRixNotebookStyleFragment fragment, DialogInterface dialog, int which) {
        fragment.confirmCreateNotebook(dialog);
    }

    // Creates a notebook with the selected cover (when online) and reports the confirmation.
    private void confirmCreateNotebook(DialogInterface dialog) {
        // Dismissed first, so the prompt closes even when the network check fails.
        dialog.dismiss();
        if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            // Offline, only a toast is shown and no book is created, but the tracking below still
            // runs.
            ToastUtils.show(R.string.network_error);
        } else {
            // The cover chosen in the view model sets the generated name and the book's cover. A
            // fresh random guid identifies the new notebook, and NotebookCreatedCallback receives
            // the same guid and name.
            int cover = viewModel.getSelectedCover();
            ProgressDialogHelper.INSTANCE.showProgressDialog();
            String notebookName = NotebookNameNumbering.generateAvailableName(cover);
            String notebookGuid = Evernote.randomUuid();
            RalveRixCreateBookExecutor.INSTANCE.createBook(notebookName, cover, notebookGuid,
                    new NotebookCreatedCallback(this, notebookGuid, notebookName), NotebookCreateErrorCallback.INSTANCE);
            // Set after createBook is called, so the receiver's first log reports the time from
            // this call to the broadcast.
            RalveRixConnectPresenter.lastTime = System.currentTimeMillis();
        }
        Tracker.trackEvent("yx_pen", "homepage", "new_notebook_confirm", null);
        // Looks up the selected cover's details and, by its book id, adds at most one extra event,
        // for EVER_BOARD, EVER_BOARD_PRO or COIL. A null detail or any other book id adds none; a
        // cover whose book id equals BookType.EVER_BOARD.getBookId() records only the board event.
        int selectedCover = viewModel.getSelectedCover();
        CoverManager coverManager = CoverManager.INSTANCE;
        CoverDetailInfo info = coverManager.getCoverDetail(selectedCover);
        if (info != null && info.getBookId() == BookType.EVER_BOARD.getBookId()) {
            HashMap map = new HashMap<>();
            SyncUtils.putUserId(map, "user_id");
            Tracker.trackEvent("yx_pen", "homepage", "new_notebook_board_confirm", null, map);
        } else {
            CoverDetailInfo proInfo = coverManager.getCoverDetail(viewModel.getSelectedCover());
            if (proInfo != null && proInfo.getBookId() == BookType.EVER_BOARD_PRO.getBookId()) {
                HashMap map = new HashMap<>();
                SyncUtils.putUserId(map, "user_id");
                Tracker.trackEvent("yx_pen", "homepage", "new_notebook_everboardpro_confirm", null, map);
            } else {
                CoverDetailInfo coilInfo = coverManager.getCoverDetail(viewModel.getSelectedCover());
                if (coilInfo != null && coilInfo.getBookId() == BookType.COIL.getBookId()) {
                    HashMap map = new HashMap<>();
                    SyncUtils.putUserId(map, "user_id");
                    Tracker.trackEvent("yx_pen", "homepage", "new_notebook_coil_confirm", null, map);
                }
            }
        }
    }

    /**
     * Shows or hides a tab's cover row and marks its header selected or not, along with the
     * header's first child when that child is a TextView. An empty header only gets its own state.
     */
    private void setTabSelected(ReboundHorizontalScrollView scrollView, LinearLayout layout, boolean selected){
        scrollView.setVisibility(selected ? View.VISIBLE : View.GONE);
        layout.setSelected(selected);
        if (layout.getChildCount() >= 1) {
            View child = layout.getChildAt(0);
            if (child instanceof TextView) {
                ((TextView) child).setSelected(selected);
            }
        }
    }

    /**
     * For tab 1 to 6, exactly one row is visible and one header selected afterwards; any other
     * value hides all rows.
     */
    private void selectTab(int tab) {
        setTabSelected(classicScroll, classicLayout, tab == TAB_CLASSIC);
        setTabSelected(pocketScroll, pocketLayout, tab == TAB_POCKET);
        setTabSelected(copybookScroll, copybookLayout, tab == TAB_COPYBOOK);
        setTabSelected(everBoardScroll, everBoardLayout, tab == TAB_EVERBOARD);
        setTabSelected(everBoardProScroll, everBoardProLayout, tab == TAB_EVERBOARD_PRO);
        setTabSelected(coilScroll, coilLayout, tab == TAB_COIL);
    }

    @Override
    public void onClick(View view) {
        // Cover tiles only change the view model's selection, and the observer redraws the marks.
        // Tab headers switch rows only when their row is hidden. The choose button opens the
        // confirm prompt that buildDialog creates.
        switch (view.getId()) {
            case R.id.pen_style_choose_btn:
                betterShowDialog(6451);
                break;
            case R.id.pen_style_handwriting_pad:
                viewModel.selectEverBoard();
                break;
            case R.id.pen_style_handwriting_pad_pro:
                viewModel.selectEverBoardPro();
                break;
            case R.id.pen_style_black:
                viewModel.selectBlack();
                break;
            case R.id.pen_style_black_coil:
                viewModel.selectEverCoilBlack();
                break;
            case R.id.pen_style_green_coil:
                viewModel.selectEverCoilGreen();
                break;
            case R.id.pen_style_green:
                viewModel.selectGreen();
                break;
            case R.id.pen_style_copybook:
                viewModel.selectCopybook();
                break;
            case R.id.pen_style_gray:
                viewModel.selectGray();
                break;
            case R.id.pen_style_pink:
                viewModel.selectPink();
                break;
            case R.id.pen_style_pocket_green:
                viewModel.selectPocketGreen();
                break;
            case R.id.pen_style_pocket_gray:
                viewModel.selectPocketGray();
                break;
            case R.id.pen_style_pocket_pink:
                viewModel.selectPocketPink();
                break;
            case R.id.ever_board:
                // A header whose row is already visible is ignored, so tapping the current tab
                // again does nothing.
                if (everBoardScroll.getVisibility() != View.VISIBLE) {
                    selectTab(TAB_EVERBOARD);
                }
                break;
            case R.id.ever_board_pro:
                if (everBoardProScroll.getVisibility() != View.VISIBLE) {
                    selectTab(TAB_EVERBOARD_PRO);
                }
                break;
            case R.id.copybook:
                if (copybookScroll.getVisibility() != View.VISIBLE) {
                    selectTab(TAB_COPYBOOK);
                }
                break;
            case R.id.classic:
                if (classicScroll.getVisibility() != View.VISIBLE) {
                    selectTab(TAB_CLASSIC);
                }
                break;
            case R.id.coil:
                if (coilScroll.getVisibility() != View.VISIBLE) {
                    selectTab(TAB_COIL);
                }
                break;
            case R.id.pocket:
                if (pocketScroll.getVisibility() != View.VISIBLE) {
                    selectTab(TAB_POCKET);
                }
        }
    }


}
