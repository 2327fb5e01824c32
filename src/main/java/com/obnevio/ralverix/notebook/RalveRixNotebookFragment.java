/*
 * Renders smart-pen notebook cards or favorite cards into one vertical container, chosen by the
 * fragment arguments (favorite tab or not, one item or a list). onCreateView reads those
 * arguments, inflates a card per item and fills it through bindNotebookView or bindFavoriteView,
 * which also attach the click and long-click listeners that call back into the static helpers
 * here. A cover change runs from openChangeCoverDialog through the dialog's handler to
 * onCoverSelected and then changeCover, which checks the account tier before calling PenApi. The
 * open dialog and guide popup are held in fields that their dismiss listeners clear and that
 * onStop closes, while showCoverGuide must be set through enableCoverGuide before onCreateView
 * binds the cards to have any effect.
 */
package com.obnevio.ralverix.notebook;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evernote.AppPreferences;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.note.nativehistory.NativeHistoryHelper;
import com.evernote.util.AccountUtils;
import com.evernote.util.StringUtils2;
import com.evernote.util.ToastUtils;
import com.evernote.android.multishotcamera.magic.fragment.FragmentActionClickListener;
import com.evernote.payment.unpaid.ServiceClickListener;
import com.evernote.task.ui.activity.TaskClickListener;
import com.obnevio.R;
import com.obnevio.discoveryinxiang.ui.adapter.MultiClickListener;
import com.obnevio.ralverix.CoverManager;
import com.obnevio.ralverix.RalveRixPayWallHelper;
import com.obnevio.ralverix.bean.CoverDetailInfo;
import com.obnevio.ralverix.bean.RalveRixNoteBookBean;
import com.obnevio.ralverix.bean.FavoriteInfo;
import com.obnevio.ralverix.database.RalveRixNotebookDatabase;
import com.obnevio.ralverix.request.PenApi;
import com.obnevio.ralverix.util.BookTypeUtils;
import com.obnevio.ralverix.util.FavoriteActions;
import com.obnevio.ralverix.util.FavoriteCoverKt;
import com.obnevio.ralverix.util.ProgressDialogHelper;
import com.obnevio.ralverix.util.PenTimeUtils;
import com.obnevio.ralverix.view.ChangeBookCoverDialog;
import com.obnevio.utils.AccountPrefs;
import app.sync.SyncUtils;
import logging2.Logger2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RalveRixNotebookFragment extends EvernoteFragment {
    /**
     * Value returned by getDialogId.
     */
    public static final int defaultCode = 0;
    private static final Logger2 logger = Logger2.forClass(RalveRixNotebookFragment.class);
    View rootView;
    private LinearLayout container;
    private RalveRixNoteBookBean notebook;
    private List<RalveRixNoteBookBean> notebookList;
    private FavoriteInfo favorite;
    private List<FavoriteInfo> favoriteList;
    private boolean isFavoriteTab;
    private ChangeBookCoverDialog changeCoverDialog;
    private PopupWindow guidePopup;
    /**
     * One-shot flag: bindNotebookView clears it on the first card that qualifies for the guide, so
     * in list mode at most one card schedules the cover-change guide.
     */
    private boolean showCoverGuide = false;

    /**
     * Defaults to single-item mode and is replaced by the "IS_Single_Mode" argument when arguments
     * exist.
     */
    private boolean isSingleMode = true;

    static Logger2 getLogger() {
        return logger;
    }

    public void enableCoverGuide() {
        showCoverGuide = true;
    }

    /**
     * Favorite cards reuse the notebook card layouts, so the pen binding badge is hidden and the
     * page count is shown instead. Tapping the cover goes to a MultiClickListener built with this
     * fragment, the favorite and code 3. The root's click listener gets the cover view, and a long
     * press on the cover is handled by FavoriteCoverLongClickListener.
     */
    private void bindFavoriteView(View view, FavoriteInfo favorite) {
        if (favorite == null) return;
        TextView pen_notebook_name = view.findViewById(R.id.pen_notebook_name);
        TextView pen_notebook_time = view.findViewById(R.id.pen_notebook_time);
        ImageView pen_notebook_style = view.findViewById(R.id.pen_notebook_style);
        LinearLayout ll_ralverix_binding = view.findViewById(R.id.ll_ralverix_binding);
        ll_ralverix_binding.setVisibility(View.GONE);
        pen_notebook_name.setText(favorite.getName());
        TextView pen_notebook_page = view.findViewById(R.id.pen_notebook_page);
        pen_notebook_page.setVisibility(View.VISIBLE);
        // The count is joined to the localized page string, so a favorite with 12 pages shows "12"
        // followed directly by that string.
        pen_notebook_page.setText(favorite.getPageCount() + getString(R.string.page));
        pen_notebook_time.setText(PenTimeUtils.formatTimestamp(favorite.getUpdateTime()));
        FavoriteCoverKt.loadOriginCover(pen_notebook_style, favorite.getCover());
        pen_notebook_style.setOnClickListener(new MultiClickListener(this, favorite, 3));
        view.findViewById(R.id.cl_root).setOnClickListener(new TaskClickListener(pen_notebook_style, 7));
        pen_notebook_style.setOnLongClickListener(new FavoriteCoverLongClickListener(this, favorite));
    }

    private void bindNotebookView(View view, RalveRixNoteBookBean notebook) {
        if (notebook == null) return;
        String penSerial = notebook.getName();

        boolean isActive = notebook.isActive();
        int cover = notebook.getCover();
        String notebookGuid = notebook.getNotebookGuid();
        String timestamp = notebook.getUpdateTimestamp();
        // An empty or missing timestamp becomes 0 before formatting, while text that is not a
        // number makes Long.parseLong throw NumberFormatException and aborts the binding.
        long updateTimestamp = StringUtils2.isEmpty(timestamp) ? 0 : Long.parseLong(timestamp);

        TextView pen_notebook_name = view.findViewById(R.id.pen_notebook_name);
        TextView pen_notebook_time = view.findViewById(R.id.pen_notebook_time);
        pen_notebook_name.setText(penSerial);
        pen_notebook_time.setText(PenTimeUtils.formatTimestamp(updateTimestamp));

        TextView pen_notebook_page = view.findViewById(R.id.pen_notebook_page);
        // Notebook cards hide the page count and show the binding badge, the reverse of
        // bindFavoriteView.
        pen_notebook_page.setVisibility(View.GONE);
        TextView pen_notebook_bind = view.findViewById(R.id.pen_notebook_bind);
        LinearLayout ll_ralverix_binding =  view.findViewById(R.id.ll_ralverix_binding);
        ll_ralverix_binding.setVisibility(View.VISIBLE);
        // Bound and unbound notebooks differ in label, badge background and text color, and each
        // branch sets all three.
        if (isActive) {
            pen_notebook_bind.setText(mActivity.getString(R.string.ralverix_bounded));
            ll_ralverix_binding.setBackgroundResource(R.drawable.bg_ralverix_notebook_isaactive);
            pen_notebook_bind.setTextColor(Color.parseColor("#00B548"));
        } else {
            pen_notebook_bind.setText(mActivity.getString(R.string.ralverix_unbounded));
            ll_ralverix_binding.setBackgroundResource(R.drawable.bg_ralverix_notebook_unactive);
            pen_notebook_bind.setTextColor(Color.parseColor("#8C8C8C"));
        }
        ImageView pen_notebook_style = view.findViewById(R.id.pen_notebook_style);

        // The notebook's cover code is looked up in CoverManager. An unknown code shows the
        // placeholder directly, and for a known code Glide shows the same placeholder while
        // loading and if the light high-resolution image fails.
        CoverDetailInfo coverDetail = CoverManager.INSTANCE.getCoverDetail(cover);
        if (coverDetail != null) {
            Glide.with(this).load(coverDetail.getImageUrl().getLightHigh())
                    .placeholder(R.mipmap.icon_ralverix_cover_placeholder)
                    .error(R.mipmap.icon_ralverix_cover_placeholder)
                    .into(pen_notebook_style);
        } else {
            pen_notebook_style.setImageResource(R.mipmap.icon_ralverix_cover_placeholder);
        }

        // The guide is shown only when it was enabled and the per-user flag, stored in the
        // "ever_pen_prefer" file under the user id plus "_show_change_cover_guid", is still false.
        // The member is cleared at once so later cards do not schedule it again, and post defers
        // the call until the image view has been queued on the UI thread.
        if (showCoverGuide && !AppPreferences.getBooleanFromFile("ever_pen_prefer", AccountUtils.accountManager().getCurrentAccount().getUserId() + "_show_change_cover_guid", false)) {
            showCoverGuide = false;
            pen_notebook_style.post(() -> showChangeCoverGuide(this, pen_notebook_style, notebookGuid));
        }
        pen_notebook_style.setOnClickListener(new NotebookOpenClickListener(this, notebookGuid, penSerial, isActive, notebook));
        view.findViewById(R.id.cl_root).setOnClickListener(new FragmentActionClickListener(pen_notebook_style, 9));
        pen_notebook_style.setOnLongClickListener(new NotebookLongClickListener(this, notebookGuid, cover, notebook, penSerial, isActive, pen_notebook_style));

    }

    /**
     * Shows the cover-change guide above the given cover image, centered horizontally on the
     * display, and records a tracking event once it is shown. The per-user preference is written
     * only once the view has a position, so a guide that is still waiting for layout is not marked
     * as seen.
     */
    public static void showChangeCoverGuide(
            RalveRixNotebookFragment fragment,
            ImageView imageView,
            String notebookGuid
    ) {

        int[] location = new int[2];
        imageView.getLocationOnScreen(location);

        // Not laid out on screen yet, try again on the next frame
        if (location[1] == 0) {
            imageView.post(() -> showChangeCoverGuide(fragment, imageView, notebookGuid));
            return;
        }
        // After this write the guide condition in bindNotebookView stays false for this user, so
        // the guide appears at most once per account.
        AppPreferences.writeBooleanToFile("ever_pen_prefer", AccountUtils.accountManager().getCurrentAccount().getUserId() + "_show_change_cover_guid", true);
        Display defaultDisplay = fragment.mActivity.getWindow().getWindowManager().getDefaultDisplay();
        // 2、view初始化渲染
        View popView = LayoutInflater.from(fragment.mActivity).inflate(R.layout.stub_change_cover_guide, null);
        fragment.guidePopup = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Measuring with an unspecified spec gives the popup's natural size, which the placement
        // below needs. For example, with a display 1080 wide and a popup 400 wide and 120 high, x
        // is (1080 - 400) / 2 = 340, and for an image at screen y 900 the popup's top is at 780,
        // directly above it.
        popView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        fragment.guidePopup.setFocusable(true);
        fragment.guidePopup.setElevation(0);
        // 4、设置点击窗口外边窗口消失
        fragment.guidePopup.setOutsideTouchable(true);
        fragment.guidePopup.showAtLocation(
                imageView,
                Gravity.NO_GRAVITY,
                (defaultDisplay.getWidth() - popView.getMeasuredWidth()) / 2,
                location[1] - popView.getMeasuredHeight()
        );
        // Clearing the member on dismissal keeps onStop from acting on a popup that is already
        // closed.
        fragment.guidePopup.setOnDismissListener(() -> fragment.guidePopup = null);
        // The event carries the user id and, only when the notebook guid is non-null, a "note_id"
        // entry.
        Map<String, String> params2 = new HashMap<>();
        SyncUtils.putUserId(params2, "user_id");
        if (notebookGuid != null) {
            params2.put("note_id", notebookGuid);
        }
        Tracker.trackEvent("yx_pen", "homepage", "change_cover_show",
                null, params2);
    }

    /**
     * Long-press handler that always returns true, so the press counts as handled even when
     * nothing opens. A cover type with exactly one available cover only shows a toast. Otherwise
     * the dialog is created only while the host activity is alive and not finishing. The member is
     * set even when no dialog was created, in which case it becomes null.
     */
    public static boolean openChangeCoverDialog(RalveRixNotebookFragment fragment, String notebookGuid, int cover, RalveRixNoteBookBean notebook, String penSerial, boolean isActive, ImageView pen_notebook_style, View view) {
        BookTypeUtils.reportHomepageClick("change_cover_click", notebookGuid);
        if (CoverManager.INSTANCE.getCoversByType(cover).size() == 1) {
            BookTypeUtils.reportHomepageClick("change_cover_cannot", notebookGuid);
            ToastUtils.show(R.string.cannot_be_changed_cover);
        } else {
            BookTypeUtils.reportHomepageClick("change_cover_popup", notebookGuid);
            Activity activity = fragment.getHostActivity();
            int cover1 = notebook.getCover();
            NotebookCoverHandler coverHandler = new NotebookCoverHandler(fragment, notebook, notebookGuid, penSerial, isActive, pen_notebook_style);
            ChangeBookCoverDialog dialog;
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                dialog = new ChangeBookCoverDialog(activity, cover1, coverHandler);
                dialog.show();
            } else {
                dialog = null;
            }
            fragment.changeCoverDialog = dialog;
            if (dialog != null) {
                dialog.setOnDismissListener(dialog1 -> fragment.changeCoverDialog = null);
            }
        }
        return true;
    }

    /**
     * Called when a cover is picked in the dialog. Accounts that NativeHistoryHelper reports as
     * basic get the favorites paywall and an early return that leaves the dialog open. Picking the
     * current cover only logs. Any other cover shows a progress dialog and sends the new cover
     * code with the unchanged serial and active state to PenApi, and CoverChangeCallback handles
     * the reply. The dialog is dismissed in both non-paywall cases.
     */
    private kotlin.Unit changeCover(RalveRixNoteBookBean notebook, String notebookGuid, String penSerial, boolean isActive, ImageView pen_notebook_style, CoverDetailInfo newCover) {
        if (!NativeHistoryHelper.INSTANCE.isNotBasic(getAccount())) {
            RalveRixPayWallHelper.INSTANCE.showFavoritesPayWall(mActivity, getChildFragmentManager());
            return null;
        }
        if (notebook.getCover() == newCover.getCoverCode()) {
            logger.info("no change,ignore it ", null);
        } else {
            ProgressDialogHelper.INSTANCE.showProgressDialog();
            PenApi.INSTANCE.updatePenNotebookInfo(notebookGuid, penSerial, newCover.getCoverCode(), isActive,
                    new CoverChangeCallback(this, pen_notebook_style, newCover, notebook, notebookGuid));
        }
        changeCoverDialog.dismiss();
        return null;
    }

    /**
     * Static entry point that the cover handler uses to reach the private changeCover.
     */
    public static kotlin.Unit onCoverSelected(RalveRixNotebookFragment fragment, RalveRixNoteBookBean notebook, String notebookGuid, String penSerial, boolean isActive, ImageView pen_notebook_style, CoverDetailInfo newCover) {
        fragment.changeCover(notebook, notebookGuid, penSerial, isActive, pen_notebook_style, newCover);
        return null;
    }

    /**
     * Receiver for the "new favorite" entry; it stays null until setNewNotebookListener is called,
     * and clicks are then only tracked.
     */
    private RalveRixNewNotebookFragment.NewFavoriteListener newNotebookListener;

    public void setNewNotebookListener(RalveRixNewNotebookFragment.NewFavoriteListener newFavoriteListener) {
        newNotebookListener = newFavoriteListener;
    }

    /**
     * Records the "new_favorite" event with the given type, then reports true to the listener if
     * one is set.
     */
    public static kotlin.Unit onNewFavoriteClick(RalveRixNotebookFragment fragment, String type) {
        FavoriteActions.INSTANCE.trackFavoritesCabinet("new_favorite", type);
        if (fragment.newNotebookListener != null) {
            fragment.newNotebookListener.onResult(true);
        }
        return null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching it, as the fragment contract expects; the
        // framework adds the returned view. Cards go into the ll_root LinearLayout.
        rootView = inflater.inflate(R.layout.fragment_ever_pen_note_book, container, false);
        this.container = rootView.findViewById(R.id.ll_root);
        // Without arguments the defaults stay in effect (notebook tab, single mode, no item), so
        // the container is left empty.
        if (getArguments() != null) {
            isFavoriteTab = getArguments().getBoolean("IS_FAVORITE_TAB", false);
            isSingleMode = getArguments().getBoolean("IS_Single_Mode", true);
            if (isSingleMode) {
                if (isFavoriteTab) {
                    favorite = (FavoriteInfo) getArguments().getSerializable("FAVORITE_INFO");
                } else {
                    notebook = (RalveRixNoteBookBean) getArguments().getParcelable("NOTE_BOOK");
                }
            } else {
                if (isFavoriteTab) {
                    favoriteList = (List<FavoriteInfo>) getArguments().getSerializable("FAVORITE_List");
                } else {
                    notebookList = getArguments().getParcelableArrayList("NOTE_LIST");
                }
            }
        }
        if (!isFavoriteTab) {
            //smart pen
            if (isSingleMode) {
                // Each branch clears the container before adding cards, so a rebuilt view never
                // holds duplicates.
                this.container.removeAllViews();
                if (notebook != null) {
                    View inflateView = LayoutInflater.from(getContext()).inflate(R.layout.smart_pen_notebook, this.container, false);
                    bindNotebookView(inflateView, notebook);
                    this.container.addView(inflateView);
                }
            } else {
                this.container.removeAllViews();
                if (notebookList != null && !notebookList.isEmpty()) {
                    // Null entries in the notebook list are skipped; list mode uses the multi card
                    // layout rather than the single one.
                    for (int i = 0; i < notebookList.size(); i++) {
                        RalveRixNoteBookBean book = notebookList.get(i);
                        if (book != null) {
                            View inflateView = LayoutInflater.from(getContext()).inflate(R.layout.smart_pen_notebook_multi, this.container, false);
                            bindNotebookView(inflateView, book);
                            this.container.addView(inflateView);
                        }
                    }
                }

            }
        } else {
            if (isSingleMode) {
                this.container.removeAllViews();
                if (favorite != null) {
                    View inflateView = LayoutInflater.from(getContext()).inflate(R.layout.smart_pen_notebook, this.container, false);
                    bindFavoriteView(inflateView, favorite);
                    this.container.addView(inflateView);
                }
            } else {
                this.container.removeAllViews();
                if (favoriteList != null && !favoriteList.isEmpty()) {
                    for (int i = 0; i < favoriteList.size(); i++) {
                        // Unlike the notebook list, favorite entries are used without a null
                        // check.
                        FavoriteInfo item = favoriteList.get(i);
                        View inflateView;
                        // item type 1 is the "new favorite" entry
                        if (item.getItemType() == 1) {
                            inflateView = LayoutInflater.from(getContext()).inflate(R.layout.smart_pen_new_notebook_multity, this.container, false);
                            TextView btnNewFavorite = inflateView.findViewById(R.id.tv_new_favorite);
                            // The new-favorite button's click goes to a ServiceClickListener built
                            // with this fragment and code 5.
                            btnNewFavorite.setOnClickListener(new ServiceClickListener(this, 5));
                        } else {
                            inflateView = LayoutInflater.from(getContext()).inflate(R.layout.smart_pen_notebook_multi, this.container, false);

                            bindFavoriteView(inflateView, item);
                        }
                        this.container.addView(inflateView);
                    }
                }
            }
        }

        // Only the notebook tab triggers the page-dot reset.
        if (!isFavoriteTab) {
            // Reset the unloaded status of page dots until it has been done once
            if (!AccountPrefs.getBoolean(getHostActivity(), "sp_reset_page_dots_unload_status", false)) {
                // The reset runs only while the account preference
                // "sp_reset_page_dots_unload_status" is still false. Its result goes to
                // NotebookDotsResetConsumer, and because RxJava's ON_ERROR_MISSING is passed as
                // the error handler, a failure is reported through RxJavaPlugins.onError instead
                // of being handled here.
                RalveRixNotebookDatabase.INSTANCE
                        .resetPageDotsUnloadStatus().subscribe(new NotebookDotsResetConsumer(this),
                                io.reactivex.internal.functions.Functions.ON_ERROR_MISSING, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer());
            }
        }
        return rootView;
    }

    @Override
    protected String getFragmentName() {
        // No fragment name is supplied to the base class.
        return null;
    }

    @Override
    public int getDialogId() {
        return defaultCode;
    }

    @Override
    public void onStop() {
        // Both windows are closed and their references dropped when the fragment stops, before the
        // base class's onStop runs, so neither stays on screen or keeps the fragment after it is
        // no longer visible.
        if (changeCoverDialog != null) {
            if (changeCoverDialog.isShowing()) {
                changeCoverDialog.dismiss();
            }
            changeCoverDialog = null;
        }
        if (guidePopup != null) {
            if (guidePopup.isShowing()) {
                guidePopup.dismiss();
            }
            guidePopup = null;
        }
        super.onStop();
    }
}
