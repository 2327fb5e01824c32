/*
 * Shows the pages of one favorite in a horizontal, reorderable list, and keeps that favorite's
 * meta.json page order and timestamps in step with the database and the server. The favorite comes
 * from the host activity's intent. When the view is built, the remote meta is fetched if the
 * device is online, and the page rows are then read from the local database. Those rows are sorted
 * by the locally stored meta page list. Page deletions and moves edit the in-memory meta. On
 * pause, pending changes are saved to the file store, zipped and, when online, merged with the
 * remote meta and uploaded. The toolbar menu opens pen screens and runs delete and rename.
 */
package com.obnevio.ralverix.notebook;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.helper.CommonUtils;
import com.evernote.Evernote;
import com.evernote.android.multishotcamera.magic.fragment.BackPressFragment;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.AccountUtils;
import com.evernote.util.DialogFactory;
import com.obnevio.R;
import com.obnevio.album.widget.divider.Api21ItemDivider;
import com.obnevio.ralverix.activity.EverFavoritePageListActivity;
import com.obnevio.ralverix.activity.RalveRixDetailActivity;
import com.obnevio.ralverix.activity.RalveRixEntranceActivity;
import com.obnevio.ralverix.bean.FavoriteInfo;
import com.obnevio.ralverix.bean.FavoriteMetaBean;
import com.obnevio.ralverix.bean.FavoritePageBean;
import com.obnevio.ralverix.connect.RalveRixConnectPresenter;
import com.obnevio.ralverix.database.FavoriteDatabase;
import com.obnevio.ralverix.request.EverFavoriteRequestHelper;
import com.obnevio.ralverix.request.RalveRixFavoriteGetMetaExecutor;
import com.obnevio.ralverix.request.FavoriteMetaUploader;
import com.obnevio.ralverix.util.RalveRixSeekBarUtil;
import com.obnevio.ralverix.util.FavoriteActions;
import com.obnevio.ralverix.util.FavoriteFileStore;
import com.obnevio.ralverix.util.ProgressDialogHelper;
import com.obnevio.ralverix.util.PenTimeUtils;
import com.obnevio.ralverix.view.RalveRixFavoriteItemTouchHelperCallback;
import com.obnevio.ralverix.view.adapter.RalveRixFavoritePageAdapter;
import com.obnevio.ralverix.view.adapter.RalveRixFavoritePageViewHolder;

import interceptor.AppEventBusHolder;
import httprequest.ApiRequest;
import kotlin.collections.CollectionsKt;
import logging2.Logger2;
import io.reactivex.internal.functions.Functions;
import kotlin.Unit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.NoSuchElementException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EverFavoritePageListFragment extends EvernoteFragment implements BackPressFragment {
    public static final int DEFAULT_VALUE = 0;

    private ViewGroup rootView;
    private Dialog deleteDialog;
    private Dialog renameDialog;
    private TextView tvFavoriteName;
    private TextView tvUpdateTime;
    private RecyclerView recyclerView;
    private RalveRixFavoritePageAdapter pageAdapter;
    private SeekBar seekBar;
    private RelativeLayout emptyPageLayout;

    /**
     * The list last handed to the adapter; showEmptyState swaps in a fresh empty list, and
     * onPageDeleted checks it for emptiness.
     */
    private ArrayList<FavoritePageBean> pages = new ArrayList<>();

    private FavoriteInfo favoriteInfo;

    /**
     * In-memory copy of meta.json, holding page order, sort time and update time; it stays null
     * until onPagesLoaded reads it, which happens only when the database returns at least one
     * page.
     */
    private FavoriteMetaBean favoriteMeta;

    /**
     * Set by onPageDeleted and cleared by clearPendingSync; onPause uses it to decide whether the
     * meta must be persisted and synced.
     */
    boolean pendingSync = false;

    @Override
    public int getDialogId() {
        return 6450;
    }

    @Override
    protected String getFragmentName() {
        return "EverFavoritePageListFragment";
    }

    @Override
    public String getToolbarTitle() {
        return "";
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // The cast requires the host to be EverFavoritePageListActivity; any other host throws
        // ClassCastException here.
        mActivity = (EverFavoritePageListActivity) context;
        Bundle bundle = mActivity.getIntent().getExtras();
        // Without FAVORITE_INFO in the intent, favoriteInfo stays null and onCreateView skips all
        // loading, leaving the list empty.
        if (bundle != null && bundle.containsKey("FAVORITE_INFO")) {
            favoriteInfo = (FavoriteInfo) bundle.getSerializable("FAVORITE_INFO");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.ever_favorite_page_list_activity,
                container, false);

        setupToolbar((Toolbar) rootView.findViewById(R.id.toolbar));
        toolbar.setBackgroundColor(getResources().getColor(R.color.yxcommon_day_f7fafa));
        toolbar.setTitleTextColor(getResources().getColor(R.color.yxcommon_day_333333));

        recyclerView = rootView.findViewById(R.id.rv_favorite_page);
        tvFavoriteName = rootView.findViewById(R.id.tv_favorite_name);
        tvUpdateTime = rootView.findViewById(R.id.tv_favorite_updatetime);
        seekBar = rootView.findViewById(R.id.sb_favorite_page_seekbar);
        emptyPageLayout = rootView.findViewById(R.id.favorite_empty_page);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(false);

        // A transparent divider, so it only adds 18 dp of spacing between the horizontally laid
        // out pages.
        recyclerView.addItemDecoration(new Api21ItemDivider(
                ContextCompat.getColor(mActivity, R.color.transparent),
                CommonUtils.dpToPx(mActivity, 18.0F), 0));

        pageAdapter = new RalveRixFavoritePageAdapter(mActivity, favoriteInfo);

        // Drag and swipe gestures on the list are routed to the adapter through this callback.
        ItemTouchHelper touchHelper = new ItemTouchHelper(new RalveRixFavoriteItemTouchHelperCallback(pageAdapter));
        touchHelper.attachToRecyclerView(recyclerView);

        // The observer is given this fragment, so changes in the adapter's data can be reported
        // back to it.
        pageAdapter.registerAdapterDataObserver(new FavoriteListAdapterObserver(this));

        recyclerView.setAdapter(pageAdapter);

        if (favoriteInfo != null) {
            String name = favoriteInfo.getName();
            tvFavoriteName.setText(name);
            tvUpdateTime.setText(PenTimeUtils.formatTimestamp(favoriteInfo.getUpdateTime()));

            // Both branches end in loadPagesFromDb, and that is where the progress dialog is
            // dismissed. Offline, the database is read at once. Online, either fetch callback
            // reloads from the database, so the screen always shows local rows after any merge.
            ProgressDialogHelper.INSTANCE.showProgressDialog();
            if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
                loadPagesFromDb();
            } else {
                // 从服务端获取meta.json
                RalveRixFavoriteGetMetaExecutor.INSTANCE.fetchMeta(
                        favoriteInfo.getGuid(),
                        this::onMetaUpdated,
                        this::onSyncDone
                );
            }
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both dialogs are dismissed so they do not outlive the activity window they were built
        // on.
        if (renameDialog != null) {
            renameDialog.dismiss();
            renameDialog = null;
        }
        if (deleteDialog != null) {
            deleteDialog.dismiss();
            deleteDialog = null;
        }
    }

    private void loadPagesFromDb() {
        // ON_ERROR_MISSING means a failing query is not handled here; RxJava passes it to its
        // global error handler.
        FavoriteDatabase.INSTANCE.getFavoritePageList(favoriteInfo.getGuid())
                .subscribe(
                        this::onPagesLoaded,
                        Functions.ON_ERROR_MISSING,
                        Functions.EMPTY_ACTION,
                        Functions.emptyConsumer()
                );
    }

    /**
     * Stamps the current time in the database and, through touchUpdateTime, in the in-memory meta.
     */
    private void clearPendingSync() {
        pendingSync = false;
        Long now = System.currentTimeMillis();
        FavoriteDatabase.INSTANCE.updateUpdateTime(favoriteInfo.getGuid(), now);
        touchUpdateTime(now);
    }

    private void touchUpdateTime(Long time) {
        // the meta is not loaded when the favorite has no pages
        if (favoriteMeta != null && favoriteMeta.getUpdateTime() < time) {
            favoriteMeta.setUpdateTime(time);
        }
    }

    /**
     * When the first callback fires, the upload is treated as done and pendingSync is cleared.
     * When the second fires with true, onSyncResult calls syncToServer(false) once more; with
     * false it stops, so this path makes at most two upload attempts.
     */
    private void syncToServer(final Boolean needScanWordList) {
        //把meta.json同步到服务器
        FavoriteMetaUploader.uploadFavoriteMeta(
                favoriteInfo.getGuid(),
                () -> {
                    this.clearPendingSync();
                    return null;
                },
                () -> onSyncResult(needScanWordList),
                () -> null
        );
    }

    private void showEmptyState() {
        // A new list is assigned rather than clearing the old one, which the adapter may still
        // hold.
        pages = new ArrayList<>();
        emptyPageLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        seekBar.setVisibility(View.GONE);
    }

    /**
     * Runs from onPause when online. The remote meta is merged into the local one, the result
     * replaces favoriteMeta and is written to the file store, and then syncAfterSaveMeta zips and
     * uploads it.
     */
    private Unit saveMeta(final FavoriteMetaBean remoteMeta) {
        this.favoriteMeta = RalveRixFavoriteGetMetaExecutor.INSTANCE.mergeFavoriteMeta(
                this.favoriteInfo.getGuid(),
                this.favoriteMeta,
                remoteMeta
        );
        Boolean needScanWordList = Boolean.TRUE;
        FavoriteFileStore.INSTANCE.saveBookMeta(
                this.favoriteInfo.getGuid(),
                this.favoriteMeta,
                (ret) -> {
                    this.syncAfterSaveMeta(ret, needScanWordList);
                    return null;
                }
        );
        return null;
    }

    private Unit syncAfterSaveMeta(Boolean ret, Boolean needScanWordList) {
        // If saving failed, nothing is zipped or uploaded, and pendingSync and the database
        // need-sync flag are left as they are.
        if (ret) {
            FavoriteFileStore.INSTANCE.zipBookMeta(this.favoriteInfo.getGuid()).subscribe(
                    (answer) -> {
                        // True, from saveMeta, uploads the zipped meta. False, from the offline
                        // path in onPause, only clears pendingSync; the need-sync flag onPause
                        // wrote to the database remains set.
                        if (needScanWordList) {
                            // then sync meta.json
                            this.syncToServer(true);
                        } else {
                            // just mark as ended
                            this.clearPendingSync();
                        }
                    },
                    Logger2::logWarn
            );
        }
        return null;
    }


    @Override
    @SuppressLint("NonConstantResourceId")
    public boolean onOptionsItemSelected(@NonNull final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.ralverix_pen_status:
                Intent in;
                // When a pen is bound, this opens its detail screen; otherwise it opens the
                // entrance screen to connect one.
                if (RalveRixConnectPresenter.getBindCount() > 0) {
                    in = new Intent(mActivity, RalveRixDetailActivity.class);
                } else {
                    in = new Intent(mActivity, RalveRixEntranceActivity.class);
                }
                mActivity.startActivity(in);
                break;
            case R.id.ralverix_delete_favorite:
                FavoriteActions.INSTANCE.trackFavoritePage("more_delete_click", favoriteInfo.getGuid());
                try {
                    // Each dialog is built once and reused. The isShowing check avoids stacking a
                    // second show, and any exception is only printed, so menu handling continues.
                    if (deleteDialog == null) {
                        deleteDialog = DialogFactory.createPaddedEnAlertDialogBuilder(mActivity)
                                .setTitle(R.string.delete_favorite_title)
                                .setMessage(R.string.delete_favorite_msg)
                                .setPositiveButton(R.string.delete, (dialog, which) -> {
                                    deleteFavorite(dialog);
                                })
                                .setNegativeButton(R.string.cancel, (dialog, which) -> {

                                }).create();
                    }
                    if (!deleteDialog.isShowing()) {
                        deleteDialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.ralverix_rename_favorite:
                FavoriteActions.INSTANCE.trackFavoritePage("more_rename_click", favoriteInfo.getGuid());
                try {
                    if (renameDialog == null) {
                        // This view is inflated only once, with the dialog, so the name field
                        // keeps whatever was typed the last time the dialog was used.
                        View rootView = LayoutInflater.from(mActivity).inflate(R.layout.notebook_edit_dialog, null);
                        renameDialog = DialogFactory.createPaddedEnAlertDialogBuilder(mActivity)
                                .setView(rootView)
                                .setTitle(R.string.rename_favorite_title)
                                .setPositiveButton(R.string.confirm, (dialog, which) -> {
                                    renameFavorite(rootView, dialog, which);
                                })
                                .setNegativeButton(R.string.cancel, (dialog, which) -> {
                                }).create();
                    }
                    if (!renameDialog.isShowing()) {
                        renameDialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
        // The result of super is returned even for items handled above.
        return super.onOptionsItemSelected(item);
    }

    private void renameFavorite(final View rootView, final DialogInterface dialog, int which) {
        dialog.dismiss();
        TextView tvName = rootView.findViewById(R.id.name);

        // The input is trimmed, so a blank name sends no request; the confirm tracking event is
        // still sent either way.
        String inputText = tvName.getText().toString().trim();
        FavoriteActions.INSTANCE.trackFavoritePage("more_rename_confirm", favoriteInfo.getGuid());
        String folderId = favoriteInfo.getGuid();
        if (!inputText.isEmpty()) {
            EverFavoriteRequestHelper.INSTANCE.modifyFavorite(folderId, inputText,
                    favoriteInfo.getCover(), new FavoriteModifyCallback(this, folderId, inputText));
        }
    }

    private static void logRenameResult(Boolean aBoolean) {
        LOGGER.debug("renameFavoriteDb: accept aBoolean :" + aBoolean, null);
    }

    /**
     * Writes the new name and the current time to the database and raises the meta update time.
     * The header is updated through runOnUiThread, so this may be called off the main thread; the
     * update is skipped when the fragment has no host activity.
     */
    void renameFavoriteDb(String folderId, String inputText) {
        long currentTimeMillis = System.currentTimeMillis();

        FavoriteDatabase.INSTANCE
                .updateName(folderId, inputText, currentTimeMillis)
                .subscribe(
                        EverFavoritePageListFragment::logRenameResult,
                        Functions.ON_ERROR_MISSING,
                        Functions.EMPTY_ACTION,
                        Functions.emptyConsumer()
                );

        touchUpdateTime(currentTimeMillis);

        if (getHostActivity() != null) {
            getHostActivity().runOnUiThread(
                    () -> {
                        tvFavoriteName.setText(inputText);
                        tvUpdateTime.setText(PenTimeUtils.formatTimestamp(currentTimeMillis));
                    }
            );
        }
    }

    void deleteFavorite(DialogInterface dialog) {
        dialog.dismiss();
        FavoriteActions.INSTANCE.trackFavoritePage("more_delete_confirm", favoriteInfo.getGuid());
        String guid = this.favoriteInfo.getGuid();

        ArrayList<String> guidList = new ArrayList<>();
        guidList.add(guid);

        DeleteFavoriteCallback operation = new DeleteFavoriteCallback(this, guid);
        //离线
        if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            // Offline, no request is made; the callback receives failure code 404 with an empty
            // message.
            operation.onFailure(404, "");
        } else {
            // The request body has the form {"guids":[guid]}, with exactly one guid.
            JSONArray guidsArray = new JSONArray();
            for (String item : guidList) {
                guidsArray.put(item);
            }
            JSONObject body = new JSONObject();
            try {
                body.put("guids", guidsArray);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
            ApiRequest apiRequest = AppEventBusHolder.getInstance().newRequest();
            String serviceUrl;
            // Connectivity is checked again before each account lookup. If the check fails or the
            // lookup throws, the URL becomes the bare path and the auth header is an empty string.
            if (!DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
                try {
                    serviceUrl = AccountUtils.defaultAccount().getAccountInfo().getServiceUrl();
                } catch (Exception e) {
                    e.printStackTrace();
                    serviceUrl = "";
                }
            } else {
                serviceUrl = "";
            }
            apiRequest.setUrl(serviceUrl + "/third/pen/deleteFavorite");
            String auth = "";
            if (!DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
                try {
                    auth = AccountUtils.defaultAccount().getAccountInfo().getAuthToken();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            apiRequest.addHeader("auth", auth);
            apiRequest.setBody(body.toString());
            apiRequest.execute(operation);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (getHostActivity() != null) {
            // One receiver is registered for both ACL connect and disconnect, so the pen status
            // icon follows the Bluetooth link.
            IntentFilter intentFilter = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            IntentFilter intentFilter1 = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
            getHostActivity().registerReceiver(aclReceiver, intentFilter);
            getHostActivity().registerReceiver(aclReceiver, intentFilter1);
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        if (getHostActivity() != null) {
            // A single unregisterReceiver call removes every filter registered for this receiver,
            // covering both registrations made in onResume.
            getHostActivity().unregisterReceiver(aclReceiver);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (pendingSync) {
            // set to be sync next time
            FavoriteDatabase.INSTANCE.updateNeedSyncMeta(favoriteInfo.getGuid(), true);

            if (DisplayUtils.isNetworkUnreachable(getHostActivity())) {
                // if off-line, just save it for a later uploading
                FavoriteFileStore.INSTANCE.saveBookMeta(
                        this.favoriteInfo.getGuid(),
                        this.favoriteMeta,
                        (ret) -> {
                            this.syncAfterSaveMeta(ret, false);
                            return null;
                        }
                );
            } else {
                // if online, fetch the remote meta and merge it before syncing
                RalveRixFavoriteGetMetaExecutor.INSTANCE.fetchMeta(
                        this.favoriteInfo.getGuid(),
                        this::saveMeta,
                        () -> null
                );
            }
        }

        // Any pages marked for deletion are cleared each time the fragment pauses.
        pageAdapter.clearDeleteSelection();
    }

    private Unit onSyncDone() {
        this.loadPagesFromDb();
        return null;
    }

    private Unit onMetaUpdated(final FavoriteMetaBean favoriteMetaBean) {
        this.loadPagesFromDb();
        return null;
    }

    /**
     * Passed to the adapter as its deletion callback. Meta entries whose page guid equals pageGuid
     * are removed from the meta page list, and a sync is scheduled for the next pause.
     */
    private Unit onPageDeleted(final String pageGuid) {
        pendingSync = true;
        if (favoriteMeta.getPages() != null) {
            CollectionsKt.removeAll(favoriteMeta.getPages(),
                    page -> pageGuid.equals(FavoriteFileStore.INSTANCE.getPageGuid(page)));
        }
        if (pages.isEmpty()) {
            showEmptyState();
        }
        return null;
    }

    /** A page's deletion reported through ResultActionDispatcher: same as onPageDeleted. */
    public static Unit handlePagesUpdated(EverFavoritePageListFragment fragment, String pageGuid) {
        return fragment.onPageDeleted(pageGuid);
    }

    /**
     * Sorts only when the meta page list is the same size as the database rows. For example, rows
     * [B, A, C] with meta guids [A, B, C] become [A, B, C]. With 2 meta entries and 3 rows, the
     * database order is kept. A meta guid that matches two rows throws IllegalArgumentException,
     * and one that matches none throws NoSuchElementException.
     */
    private void onPagesLoaded(ArrayList<FavoritePageBean> favoritePageBeans) {
        if (favoritePageBeans != null && !favoritePageBeans.isEmpty()) {
            ArrayList<FavoritePageBean> newPages = new ArrayList<>(favoritePageBeans.size());

            // read meta.json from local
            this.favoriteMeta = FavoriteFileStore.INSTANCE.readBookMeta(this.favoriteInfo.getGuid());

            // The meta's sort time is taken from favoriteInfo, while its update time is only
            // raised toward favoriteInfo's value.
            this.favoriteMeta.setSortOperationTime(this.favoriteInfo.getSortOperationTime());
            this.touchUpdateTime(this.favoriteInfo.getUpdateTime());
            if (this.favoriteMeta.getPages() != null &&
                    this.favoriteMeta.getPages().size() == favoritePageBeans.size()) {
                // sort pages by the meta.json file
                for (HashMap<String, Object> pageEntry : this.favoriteMeta.getPages()) {
                    FavoritePageBean matched = null;
                    boolean found = false;
                    for (FavoritePageBean item : favoritePageBeans) {
                        if (item.getPageGuid().equals(FavoriteFileStore.INSTANCE.getPageGuid(pageEntry))) {
                            if (found) {
                                throw new IllegalArgumentException("Collection contains more than one matching element.");
                            }
                            matched = item;
                            found = true;
                        }
                    }
                    if (!found) {
                        throw new NoSuchElementException("Collection contains no element matching the predicate.");
                    }
                    newPages.add(matched);
                }

                // replace them
                favoritePageBeans = newPages;
            }

            pages = favoritePageBeans;
            pageAdapter.updateData(
                    favoritePageBeans,
                    this::onPageDeleted
            );
            emptyPageLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            seekBar.setVisibility(View.VISIBLE);
            RalveRixSeekBarUtil.INSTANCE.initSeekBar(mActivity, seekBar, recyclerView);

        } else {
            showEmptyState();
        }
        // Dismissed in both branches, ending the progress dialog shown in onCreateView.
        ProgressDialogHelper.INSTANCE.dismissProgressDialog();
    }

    @Override
    public int getOptionsMenuResId() {
        return R.menu.ralverix_favorite_menu;
    }

    Unit refreshItemNumber(final Integer startPosition, final Integer count) {
        // Page labels are one-based: the holder at adapter position count, if laid out, is
        // labelled count + 1, so count 2 gives label 3. Positions not on screen return null and
        // are skipped.
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(count);
        if (viewHolder != null && viewHolder instanceof RalveRixFavoritePageViewHolder) {
            ((RalveRixFavoritePageViewHolder) viewHolder).setPageNumber(count + 1);
        }

        return null;
    }

    /**
     * Requires favoriteMeta to be loaded. The meta page list is reordered to match the drag, and
     * both the sort time and the update time are stamped with the current time.
     */
    static void movePage(EverFavoritePageListFragment ins, final int fromPosition, final int toPosition) {
        RalveRixFavoriteItemTouchHelperCallback.moveItem(
                ins.favoriteMeta.getPages(),
                fromPosition,
                toPosition
        );
        Long now = System.currentTimeMillis();
        ins.favoriteMeta.setSortOperationTime(now);
        ins.touchUpdateTime(now);
    }

    private Unit onSyncResult(final Boolean needSyncMeta) {
        if (needSyncMeta) {
            this.syncToServer(false);
        }
        return null;
    }

    @Override
    public void onPrepareToolbarMenu(final Menu menu) {
        // Only the pen status item gets a runnable, posted to the UI thread, that updates its
        // icon.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            if (menuItem.getItemId() == R.id.ralverix_pen_status) {
                mActivity.runOnUiThread(new PenConnectionIconUpdater(menuItem));
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returning false leaves the back press to the host's default handling.
        return false;
    }

    private final BroadcastReceiver aclReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Both ACL events refresh the toolbar menu, so the pen status icon is rebuilt whenever
            // a Bluetooth link is made or dropped.
            if (intent.getAction().equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
                onPrepareOptionsMenu(toolbar.getMenu());
            } else if (intent.getAction().equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                onPrepareOptionsMenu(toolbar.getMenu());
            }
        }
    };
}
