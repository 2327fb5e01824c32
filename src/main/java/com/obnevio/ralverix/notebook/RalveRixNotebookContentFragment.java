package com.obnevio.ralverix.notebook;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evernote.ui.EvernoteFragment;
import com.obnevio.R;
import com.obnevio.coupon.controller.CouponHelperKtKt;
import com.obnevio.ralverix.activity.RalveRixNotebookContentActivity;
import com.obnevio.ralverix.bean.RalveRixNoteBookPageBean;
import com.obnevio.ralverix.connect.RalveRixConnectPresenter;
import com.obnevio.ralverix.data.RalveRixDataBase;
import com.obnevio.ralverix.sync.RalveRixSyncManager;
import com.obnevio.ralverix.sync.SyncListener;
import com.obnevio.ralverix.view.adapter.RalveRixContentAdapter;

import java.util.ArrayList;
import java.util.List;

import app.ble.pen.PenDot;
import io.reactivex.functions.Consumer;
import logging2.Logger2;
import schedulers.RxSchedulers;

/**
 * The pages of one pen notebook in a horizontal list, opened by RalveRixNotebookContentActivity with
 * the NOTEBOOK_GUID, NOTEBOOK_ISACTIVE and NOTEBOOK_STYLE extras. Pages come from the local database
 * (DbDataCallback, LoadDbDataRunnable); a pull or the sync item syncs the notebook and reloads it.
 * While the pen writes on a page of the notebook it is bound to, and this screen shows that
 * notebook, the page opens in the real-time screen (NotebookOpenRunnable).
 */
public class RalveRixNotebookContentFragment extends EvernoteFragment implements PenStateListener {

    static final Logger2 LOGGER = Logger2.forClass(RalveRixNotebookContentFragment.class);

    /** Style code taken when the intent carries none (0: black notebook). */
    public static final int defaultStyle = 0;

    /**
     * Set once a load has scrolled the list to the notebook's latest page. Cleared when a page is
     * opened or created, so the next load scrolls again.
     */
    public static boolean positionRestored;

    View rootView;
    SwipeRefreshLayout refreshLayout;
    View contentView;
    View emptyView;
    RecyclerView recyclerView;
    SeekBar seekBar;
    RalveRixContentAdapter adapter;
    String notebookGuid;
    boolean notebookActive;
    int notebookStyle = defaultStyle;
    int pageCount;
    boolean showingEmptyView;
    private MenuItem penStatusItem;
    private final DbDataCallback dbDataCallback = new DbDataCallback(this);

    /** Takes the page list read from the database and applies it on the UI thread. */
    public static final class DbDataCallback implements Consumer<ArrayList<RalveRixNoteBookPageBean>> {
        final RalveRixNotebookContentFragment fragment;

        DbDataCallback(RalveRixNotebookContentFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void accept(ArrayList<RalveRixNoteBookPageBean> pages) {
            Activity activity = fragment.mActivity;
            if (activity != null) {
                activity.runOnUiThread(new LoadDbDataRunnable(this, pages));
            }
        }
    }

    @Override
    protected String getFragmentName() {
        return "RalveRixNotebookContentFragment";
    }

    @Override
    public int getOptionsMenuResId() {
        return R.menu.ralverix_notebook_content_menu;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        Bundle extras = mActivity.getIntent().getExtras();
        if (extras != null) {
            notebookGuid = extras.getString("NOTEBOOK_GUID");
            notebookActive = extras.getBoolean("NOTEBOOK_ISACTIVE");
            notebookStyle = extras.getInt("NOTEBOOK_STYLE", defaultStyle);
        }
        rootView = inflater.inflate(R.layout.fragment_ralverix_notebook_content, container, false);
        setupToolbar((Toolbar) rootView.findViewById(R.id.toolbar));
        refreshLayout = rootView.findViewById(R.id.ralverix_content_refresh);
        contentView = rootView.findViewById(R.id.ralverix_content_pages);
        emptyView = rootView.findViewById(R.id.ralverix_content_empty);
        recyclerView = rootView.findViewById(R.id.ralverix_content_list);
        seekBar = rootView.findViewById(R.id.ralverix_content_seekbar);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new RalveRixContentAdapter(mActivity, notebookGuid == null ? "" : notebookGuid);
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(() -> startSync(this));
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((RalveRixNotebookContentActivity) mActivity).setNotebookListener(this);
        refreshContent();
        refreshStatus();
    }

    @Override
    public void onPause() {
        super.onPause();
        ((RalveRixNotebookContentActivity) mActivity).setNotebookListener(null);
    }

    @Override
    protected void onPrepareToolbarMenu(Menu menu) {
        super.onPrepareToolbarMenu(menu);
        penStatusItem = menu.findItem(R.id.ralverix_pen_status);
        MenuItem commandItem = menu.findItem(R.id.ralverix_ever_board_command);
        if (commandItem != null) {
            commandItem.setTitle(CouponHelperKtKt.isRalveRixPreferred()
                    ? R.string.disable_ever_board_command : R.string.enable_ever_board_command);
        }
        refreshStatus();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.ralverix_content_sync) {
            refreshLayout.setRefreshing(true);
            startSync(this);
            return true;
        } else if (item.getItemId() == R.id.ralverix_ever_board_command) {
            // Confirming flips the switch; the flag says which way it goes (true: turning it off).
            new AlertDialog.Builder(mActivity)
                    .setTitle(item.getTitle())
                    .setPositiveButton(android.R.string.ok, new EverBoardCommandToggleListener(
                            this, item, CouponHelperKtKt.isRalveRixPreferred()))
                    .setNegativeButton(android.R.string.cancel, ContentCancelListener.INSTANCE)
                    .show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10101: the style screen opened by openStyleChooser created a notebook.
        if (requestCode == 10101 && resultCode == Activity.RESULT_OK && mActivity != null) {
            mActivity.runOnUiThread(new FragmentRefreshRunnable(this, true));
        }
    }

    /** Shows the notebook's name and time, and reloads its pages from the database. */
    void refreshContent() {
        if (notebookGuid == null) {
            showEmptyView(this, true);
            return;
        }
        showFullInfo(this);
        RalveRixDataBase.INSTANCE.queryNoteBookPages(notebookGuid)
                .subscribeOn(RxSchedulers.io())
                .subscribe(dbDataCallback, error -> LOGGER.error("loadDbData failed", error));
    }

    /** Sets the pen status icon from the pen's connection state. */
    void refreshStatus() {
        if (penStatusItem != null && mActivity != null) {
            mActivity.runOnUiThread(new DispatchRunnable(this, penStatusItem, 0));
        }
    }

    @Override
    public void onPenStateChanged(PenDot penDot, boolean isOn) {
        if (!isOn || penDot == null || mActivity == null) {
            return;
        }
        // A pen with no notebook bound yet is offered the style chooser to create one.
        if (RalveRixConnectPresenter.tag == null || RalveRixConnectPresenter.tag.isEmpty()) {
            mActivity.runOnUiThread(() -> new AlertDialog.Builder(mActivity)
                    .setTitle(R.string.ralverix_create_notebook)
                    .setPositiveButton(android.R.string.ok,
                            new com.obnevio.ralverix.activity.DialogClickDispatcher(this, 1))
                    .setNegativeButton(android.R.string.cancel, ContentDismissListener.INSTANCE)
                    .show());
            return;
        }
        mActivity.runOnUiThread(new NotebookOpenRunnable(this, penDot));
    }

    @Override
    public void onPenBusyChanged(boolean busy) {
        refreshStatus();
    }

    static void updatePenStatusIcon(RalveRixNotebookContentFragment fragment, MenuItem item) {
        if (fragment.mActivity instanceof RalveRixNotebookContentActivity
                && ((RalveRixNotebookContentActivity) fragment.mActivity).isPenConnected()) {
            item.setIcon(R.drawable.ralverix_connected);
        } else {
            item.setIcon(R.drawable.unconnected_pen);
        }
    }

    /** Shows the empty text instead of the pages, or the pages instead of it. */
    static void showEmptyView(RalveRixNotebookContentFragment fragment, boolean show) {
        fragment.showingEmptyView = show;
        if (fragment.emptyView != null) {
            fragment.emptyView.setVisibility(show ? View.VISIBLE : View.GONE);
            fragment.contentView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    /** Reads the notebook from the database and shows its name and update time. */
    public static void showFullInfo(RalveRixNotebookContentFragment fragment) {
        RalveRixDataBase.INSTANCE.getNoteBookByGuid(fragment.notebookGuid)
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.mainThread())
                .subscribe(new NotebookUiConsumer(fragment, 0),
                        error -> LOGGER.error("showFullInfo failed", error));
    }

    /** Applies a page list read elsewhere, as a database load would. */
    public static void refreshPagesFromList(RalveRixNotebookContentFragment fragment,
                                            ArrayList<RalveRixNoteBookPageBean> pages) {
        fragment.dbDataCallback.accept(pages);
    }

    /** Applies a page list, then syncs the notebook with the server. */
    static void refreshPagesAndSync(RalveRixNotebookContentFragment fragment,
                                    List<RalveRixNoteBookPageBean> pages) {
        refreshPagesFromList(fragment, pages == null ? null : new ArrayList<>(pages));
        startSync(fragment);
    }

    /** Syncs this notebook; when the sync is done the pages are read again. */
    static void startSync(RalveRixNotebookContentFragment fragment) {
        RalveRixSyncManager.INSTANCE.startSync(fragment.notebookGuid, null, null, new SyncListener() {
            @Override
            public void onDone() {
                new ContentFragmentAction(fragment).invoke();
            }

            @Override
            public void onFail() {
                LOGGER.info("sync failed for notebook " + fragment.notebookGuid, null);
                if (fragment.mActivity != null) {
                    fragment.mActivity.runOnUiThread(() -> fragment.refreshLayout.setRefreshing(false));
                }
            }
        }, true);
    }

    static void reloadAfterSync(RalveRixNotebookContentFragment fragment) {
        if (fragment.mActivity != null) {
            fragment.mActivity.runOnUiThread(new FragmentRefreshRunnable(fragment, false));
        }
    }

    /** Opens the style chooser, where a notebook for the pen is created. */
    public static void openStyleChooser(RalveRixNotebookContentFragment fragment,
                                        DialogInterface dialog, int which) {
        dialog.dismiss();
        RalveRixConnectPresenter presenter = RalveRixConnectPresenter.getInstance(fragment.mActivity);
        if (presenter != null) {
            presenter.showNotebookStyle(fragment, false);
        }
    }

    /** A page was created: the next load scrolls the list to the latest page again. */
    public static void resetScrollFlag() {
        positionRestored = false;
    }
}
