/*
 * Shows the user's pen notebooks as pager tabs and keeps them in step with the server and the
 * pen's Bluetooth state. initData first fills TabAdapter from the local database, then asks the
 * server through RalveRixConnectPresenter, deletes local notebooks the server no longer lists,
 * saves the server's, and hands that list to TabAdapter on the UI thread. TabAdapter sorts the
 * list and builds one page per notebook plus a trailing new-notebook page. onResume registers both
 * broadcast receivers and onPause unregisters them. The static helpers give outside listeners and
 * runnables a way into the fragment's private state.
 */
package com.obnevio.ralverix.notebook;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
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
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import com.google.android.material.appbar.AppBarLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import app.net.callback.ResponseHandler;
import com.evernote.client.analytics.AnalyticsTracker;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.util.StringUtils2;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.obnevio.R;
import com.obnevio.ralverix.RalveRixCallback;
import com.obnevio.ralverix.activity.RalveRixDetailActivity;
import com.obnevio.ralverix.activity.RalveRixEntranceActivity;
import com.obnevio.ralverix.bean.RalveRixNoteBookBean;
import com.obnevio.ralverix.connect.RalveRixConnectPresenter;
import com.obnevio.ralverix.data.RalveRixDataBase;
import com.obnevio.ralverix.sync.RalveRixSyncManager;
import com.obnevio.ralverix.util.ProgressDialogHelper;
import com.obnevio.ralverix.util.FavoriteActions;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import kotlin.Unit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RalveRixNotebookSelectorFragment extends EvernoteFragment implements RalveRixCallback {

    /**
     * Runs on every visit and reload (onCreateView, onResume, after a connect or a new favorite).
     * When isRapidClick reports true the whole load is skipped, including the service bind. The
     * presenter and the name generator are created on first use and then kept for the fragment's
     * life.
     */
    final void initData() {
        if(ProgressDialogHelper.INSTANCE.isRapidClick()) {
            LOGGER.debug("ralverix, checkTwice true in initData in selector", null);
            return;
        } else {
            LOGGER.debug("ralverix, checkTwice false in initData in selector", null);
        }
        if(connectPresenter == null) {
            connectPresenter = RalveRixConnectPresenter.getInstance(mActivity);
        }
        connectPresenter.bindBleService();
        if(notebookHelper == null) {
            notebookHelper = new NotebookNameGenerator(mActivity);
        }
        // The cached list is shown first so the tabs fill before the server answers. Because the
        // server list is a new ArrayList, setNotebooks always rebuilds the pages again when it
        // arrives.
        RalveRixDataBase.INSTANCE.queryAllNoteBooks().subscribe(new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                ArrayList<RalveRixNoteBookBean> notebooks = (ArrayList<RalveRixNoteBookBean>) o;
                tabAdapter.setNotebooks(notebooks);
            }
        });

        // Every view change in this handler is posted with runOnUiThread, so the handler does not
        // depend on the thread the presenter answers on.
        connectPresenter.requestData(new ResponseHandler() {
            @Override
            public void onSuccess(int message, String data) {
                try {
                    // Logs the milliseconds since the presenter's shared lastTime stamp, then
                    // moves that stamp to now for the next measurement.
                    LOGGER.debug("ralverix createNB,in NbSelector data back:" + (System.currentTimeMillis() - RalveRixConnectPresenter.lastTime),null);
                    RalveRixConnectPresenter.lastTime = System.currentTimeMillis();
                    LOGGER.debug("ralverix,getnotebook return from server:" + data, null);
                    JSONObject response_json = new JSONObject(data);
                    // A nonzero commonResponse code ends the load: the dialog and the spinner
                    // stop, and the tabs keep whatever the cache showed.
                    int mesg_code = response_json.getJSONObject("commonResponse").optInt("code");
                    if(mesg_code != 0) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgress();
                                refreshLayout.setRefreshing(false);
                            }
                        });
                        return;
                    }
                    JSONArray nbArray = response_json.optJSONArray("notebookInfos");
                    JSONArray penArray = response_json.optJSONArray("penInfos");
                    LOGGER.debug("ralverix createNB,in NbSelector,from server got nbList count:" + nbArray.length(), null);
                    LOGGER.debug("ralverix createNB,in NbSelector,from server got penList count:" + penArray.length(),null);
                    // The length of penInfos becomes the presenter's bound-pen count; for example,
                    // two entries give 2.
                    connectPresenter.setBindCount(penArray.length());
                    ArrayList<RalveRixNoteBookBean> notebooks = new ArrayList<>();
                    // Remove local notebooks that no longer exist on the server
                    RalveRixDataBase.INSTANCE.queryAllNoteBooks().subscribe(new Consumer() {
                        @Override
                        public void accept(Object o) throws Exception {
                            ArrayList<RalveRixNoteBookBean>ary = (ArrayList<RalveRixNoteBookBean>) o;
                            if(ary == null||ary.isEmpty()) {
                                return;
                            }
                            for(int i=0; i < ary.size();i++) {
                                String ary_guid = ary.get(i).getNotebookGuid();
                                // Presence is a substring test on the serialized notebookInfos
                                // array: a local guid counts as on the server when its text
                                // appears anywhere in that JSON.
                                boolean isExistInService = nbArray.toString().contains(ary_guid);
                                LOGGER.debug("RALVERIX::isExistInService" + isExistInService, null);
                                if(!isExistInService) {
                                    RalveRixDataBase.INSTANCE.deleteNoteBook(ary_guid).subscribe();
                                }
                            }
                        }
                    });
                    // Each server entry is parsed with Gson, saved locally without waiting for the
                    // save to finish, and collected in server order. TabAdapter re-sorts the list
                    // afterwards.
                    for(int i = 0; i < nbArray.length(); i++) {
                        Gson gson = new Gson();
                        RalveRixNoteBookBean bean = gson.fromJson(nbArray.getString(i), RalveRixNoteBookBean.class);
                        RalveRixDataBase.INSTANCE.saveNoteBook(bean).subscribe();
                        notebooks.add(bean);
                    }
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            emptyView.setVisibility(notebooks.isEmpty() ? View.VISIBLE : View.GONE);
                            tabAdapter.setNotebooks(notebooks);
                            // The pager jumps back to the first tab only when the count changes.
                            // With 3 shown and 4 returned, it moves to page 0 and records 4. If 3
                            // come back again, the current page stays.
                            if(notebookCount != notebooks.size()) {
                                viewPager.setCurrentItem(0);
                                notebookCount = notebooks.size();
                            }
                            dismissProgress();
                            refreshLayout.setRefreshing(false);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int message, String msg) {
                LOGGER.warn(msg,null);
                dismissProgress();
                refreshLayout.setRefreshing(false);
                // The empty view is shown on failure only while no server list has ever been shown
                // (notebookCount still 0).
                if(notebookCount<=0) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * dismiss can throw when the dialog's window is already gone; the exception is printed and
     * ignored, so every caller (the load callbacks, the timeout, the empty case) carries on.
     */
    private void dismissProgress() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private View rootView;


    @Override
    public void onCallbackDone() {
        // The presenter calls back through RalveRixCallback here, and the toolbar is redrawn so
        // the pen status item picks up the new connection state.
        super.refreshToolbarState();
    }

    @Override
    protected String getFragmentName() {
        return "RalveRixNotebookSelectorFragment";
    }

    @Override
    public int getOptionsMenuResId() {
        return R.menu.ralverix_content_menu;
    }

    /**
     * Of the content menu only the pen status and sync items stay visible; every other item is
     * hidden. The status icon reflects whether the presenter's BLE service is connected at the
     * moment the posted runnable runs, and shows unconnected while no presenter exists yet.
     */
    @Override
    public void onPrepareToolbarMenu(Menu menu) {
        if (menu != null) {
            for (int i = 0; i < menu.size(); i++) {
                final MenuItem item = menu.getItem(i);
                if (item.getItemId() == R.id.ralverix_pen_status) {
                    item.setVisible(true);
                    // Until a pen name has been reported, the item keeps the title from the menu
                    // resource.
                    if (penName != null) {
                        item.setTitle(penName);
                    }
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (connectPresenter != null && connectPresenter.isServiceConnected()) {
                                item.setIcon(R.drawable.ralverix_connected);
                            } else {
                                item.setIcon(R.drawable.unconnected_pen);
                            }
                        }
                    });

                } else if (item.getItemId() == R.id.ralverix_content_sync) {
                    item.setVisible(true);
                } else {
                    item.setVisible(false);
                }
            }
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For these two request codes a RESULT_OK unbinds the BLE service and leaves the screen.
        // An unbind failure, including a presenter not yet created, is printed and the screen
        // still closes.
        if (requestCode == 10101 || requestCode == 10111) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    LOGGER.debug("ralverix service,before unBindService", null);
                    connectPresenter.unbindBleService();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mActivity.onBackPressed();
            }
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated without a parent, so the root view's layout params come from the fragment
        // container that attaches it.
        rootView = inflater.inflate(R.layout.smart_pen_notebook_select, null, false);
        setupToolbar((Toolbar) rootView.findViewById(R.id.toolbar));
        TabLayout tabLayout = rootView.findViewById(R.id.pen_notebook_selector);
        viewPager = rootView.findViewById(R.id.pen_notebook_viewpager);
        // The pager's own saved state is not restored from the parent hierarchy, because its pages
        // are rebuilt from TabAdapter on every load.
        viewPager.setSaveFromParentEnabled(false);
        emptyView = rootView.findViewById(R.id.ralverix_empty);
        tabAdapter = new TabAdapter(getChildFragmentManager());
        viewPager.setAdapter(tabAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // The receiver and the listeners created here hold this fragment. Registration waits for
        // onResume.
        stateReceiver = new PenStateReceiver(this);
        refreshLayout = rootView.findViewById(R.id.pen_notebook_refresh);
        refreshLayout.setOnRefreshListener(new SelectorRefreshListener(this));
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.new_evernote_green));
        viewPager.addOnPageChangeListener(new SelectorPageChangeListener(this));
        // The progress dialog is created once per fragment and shown when not already showing. It
        // is dismissed by a finished or failed load, by the timeout or by the empty case. A
        // failure to show it is printed, and the load still starts.
        try {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(mActivity);
                progressDialog.setMessage(getString(R.string.processing));
                progressDialog.setIndeterminate(true);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setOnCancelListener(new SelectorCancelListener(this));
            }
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // initData runs here and again in onResume, which follows on first display.
        initData();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter can still be null if every initData call returned early at the rapid-click
        // check.
        if(connectPresenter != null) {
            connectPresenter.destroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Home returns true only when a host activity exists; otherwise it falls through to false.
        if (item.getItemId() == R.id.home_button) {
            if (getHostActivity() != null) {
                getHostActivity().onBackPressed();
                return true;
            }
        } else if (item.getItemId() == R.id.ralverix_pen_status) {
            Intent intent = new Intent(mActivity, RalveRixEntranceActivity.class);
            // With a bound pen this opens RalveRixDetailActivity. Without one, and also when the
            // presenter is not yet created, it opens RalveRixEntranceActivity.
            if (connectPresenter != null && connectPresenter.hasBindPen()) {
                intent = new Intent(mActivity, RalveRixDetailActivity.class);
            }
            mActivity.startActivity(intent);
            AnalyticsTracker.trackEvent("yx_pen", "homepage", "pen_setting", null);
            return true;
        } else if (item.getItemId() == R.id.ralverix_content_sync) {
            RalveRixSyncManager.INSTANCE.restartSync();
            AnalyticsTracker.trackEvent("yx_pen", "homepage", "more_sync", null);
            // Sync restarts the sync manager but still reports the item as not consumed.
            return false;
        }
        return false;
    }

    /**
     * Tracks whether onResume registered the receivers, so onPause only unregisters then; Android
     * throws IllegalArgumentException when unregistering a receiver that is not registered.
     */
    private boolean receiversRegistered;

    @Override
    public void onPause() {
        super.onPause();
        if (receiversRegistered) {
            mActivity.unregisterReceiver(stateReceiver);
            mActivity.unregisterReceiver(penStateReceiver);
            receiversRegistered = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
        // stateReceiver takes the app's own notebook and pen broadcasts, and PenStateReceiver
        // decides what each action does.
        IntentFilter stateFilter = new IntentFilter("PEN_REMOVED");
        stateFilter.addAction("RALVERIX_NOTEBOOK_REMOVED");
        stateFilter.addAction("PEN_NOTEBOOK_CREATED");
        stateFilter.addAction("ACTION_PEN_CONNCT_FAILED");
        stateFilter.addAction("ACTION_PEN_DISCONNECTED");
        stateFilter.addAction("ACTION_PEN_CONNECTED");
        stateFilter.addAction("ACTION_PEN_BLE_CHANGE");
        mActivity.registerReceiver(stateReceiver, stateFilter);
        // penStateReceiver is registered four times with one action each, and the single
        // unregisterReceiver call in onPause removes all of its filters.
        IntentFilter penFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        mActivity.registerReceiver(penStateReceiver, penFilter);
        penFilter = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
        mActivity.registerReceiver(penStateReceiver, penFilter);
        penFilter = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        mActivity.registerReceiver(penStateReceiver, penFilter);
        penFilter = new IntentFilter("android.bluetooth.adapter.action.BLE_ACL_DISCONNECTED");
        mActivity.registerReceiver(penStateReceiver, penFilter);
        receiversRegistered = true;
        // Each resume re-enables auto-connect and asks the presenter to connect a scanned pen,
        // once initData has created the presenter.
        if(connectPresenter != null) {
            connectPresenter.setAutoConnect(true);
            connectPresenter.tryAutoConnectScannedPen(false);
        }
    }

    @Override
    public String getToolbarTitle() {
        // getString needs an attached context, so a detached fragment gets an empty title instead.
        if (!this.isAttachedToActivity()) {
            return "";
        }
        return this.getString(R.string.smartpen_entrance);
    }

    /**
     * ACL connect and disconnect events are only logged; only the two adapter-level actions below
     * change the presenter's state.
     */
    private final BroadcastReceiver penStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case BluetoothDevice.ACTION_ACL_CONNECTED:
                    LOGGER.debug("ralverix,onReceive: 蓝牙连接上了", null);
                    break;
                case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                    LOGGER.debug("ralverix,onReceive: 蓝牙连接被切断", null);
                    break;
                case "android.bluetooth.adapter.action.BLE_ACL_DISCONNECTED":
                    LOGGER.debug("ralverix,onReceive: 蓝牙关闭了", null);
                    if (connectPresenter != null) {
                        connectPresenter.stopSync();
                    }
                    break;
                // On any adapter state change, sync and the pen service stop unless
                // checkBluetoothEnabled still reports Bluetooth as on.
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    if (connectPresenter != null) {
                        if(!connectPresenter.checkBluetoothEnabled()) {
                            connectPresenter.stopSync();
                            connectPresenter.stopPenService();
                        }
                    }
                    break;
            }
        }
    };

    ViewPager viewPager;

    @Override
    public int getDialogId() {
        return 6450;
    }
    @Override
    public Dialog buildDialog(int id) {
        Dialog dialog = super.onCreateDialog(id);
        if (dialog == null) {
            switch (id) {
                case 6451:
                    return new ENAlertDialogBuilder(mActivity)
                            .setTitle(R.string.ralverix_create_notebook)
                            .setMessage(R.string.ralverix_create_notebook_desc)
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    // Confirm hands this fragment to the presenter's notebook
                                    // style chooser with false. Both buttons record their choice
                                    // under the homepage analytics events.
                                    connectPresenter.showNotebookStyle(RalveRixNotebookSelectorFragment.this, false);
                                    AnalyticsTracker.trackEvent("yx_pen", "homepage", "new_notebook_confirm", null);
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    AnalyticsTracker.trackEvent("yx_pen", "homepage", "new_notebook_cancel", null);
                                }
                            }).create();
            }
        }
        return super.onCreateDialog(id);
    }

    TabAdapter tabAdapter;

    /**
     * Keeps the current notebook list and the page fragments built from it; fragments is replaced
     * by a new list on every real update, and getItem and getCount read it.
     */
    public class TabAdapter extends FragmentStatePagerAdapter {
        private ArrayList<Fragment> fragments;
        ArrayList<RalveRixNoteBookBean> notebooks;
        TabAdapter(FragmentManager fm) {
            super(fm);
            fragments = new ArrayList<>();
        }

        void setNotebooks(ArrayList<RalveRixNoteBookBean> notebooks) {
            // The check compares references: the same list instance is ignored, but a new list
            // with equal contents still rebuilds every page.
            if(this.notebooks == notebooks) {
                return;
            }
            this.notebooks = notebooks;
            // Active notebook first, then most recently updated
            Collections.sort(notebooks, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    RalveRixNoteBookBean bean1 = (RalveRixNoteBookBean) o1;
                    RalveRixNoteBookBean bean2 = (RalveRixNoteBookBean) o2;
                    if (bean1.isActive() != bean2.isActive()) {
                        return bean1.isActive() ? -1 : 1;
                    } else {
                        // An empty timestamp sorts as 0, after every dated notebook. For example,
                        // active A(5), B(9), C(12) and D("") order as A, C, B, D. The sort changes
                        // the caller's list in place, and a non-numeric timestamp makes
                        // Long.parseLong throw.
                        long time1 = StringUtils2.isEmpty(bean1.getUpdateTimestamp()) ? 0L : Long.parseLong(bean1.getUpdateTimestamp());
                        long time2 = StringUtils2.isEmpty(bean2.getUpdateTimestamp()) ? 0L : Long.parseLong(bean2.getUpdateTimestamp());
                        return Long.compare(time2, time1);
                    }
                }
            });
            // The suffix pool is rebuilt from every list shown, including an empty one, and after
            // sorting.
            NotebookNameGenerator.rebuildSuffixPool(notebooks);
            LOGGER.debug("ralverix, set notebook data, data size is:" + notebooks.size(), null);
            // An empty list clears the pages and is handed to the presenter.
            if(notebooks.size() == 0) {
                fragments = new ArrayList<Fragment>();
                this.notifyDataSetChanged();
                connectPresenter.dealWithNoData(RalveRixNotebookSelectorFragment.this);
                dismissProgress();
                return;
            }
            fragments = new ArrayList<Fragment>();
            // One page per notebook plus a trailing "new notebook" page
            for (int i = 0; i < notebooks.size() + 1; i++) {
                Fragment fragment;
                // With 3 notebooks i runs 0..3, and only i == 3 becomes the new-notebook page.
                if (i == notebooks.size()) {
                    fragment = new RalveRixNewNotebookFragment();
                } else {
                    fragment = new RalveRixNotebookFragment();
                    RalveRixNoteBookBean bean = notebooks.get(i);
                    Bundle bundle = new Bundle();
                    bundle.putString("NOTEBOOK_GUID", bean.getNotebookGuid());
                    bundle.putString("NOTEBOOK_NAME", bean.getName());
                    bundle.putInt("NOTEBOOK_STYLE", bean.getCover());
                    bundle.putBoolean("NOTEBOOK_ISACTIVE", bean.isActive());
                    String createTime = bean.getCreateTimestamp();
                    String updateTime = bean.getUpdateTimestamp();
                    LOGGER.debug("ralverix,notebook create time is:" + createTime + ", updateTime is:" + updateTime, null);
                    // An empty create or update time is passed to the page as 0 instead of being
                    // parsed.
                    if(StringUtils2.isEmpty(createTime)) {
                        bundle.putLong("NOTEBOOK_CREATE_TIME", 0l);
                    } else {
                        bundle.putLong("NOTEBOOK_CREATE_TIME", Long.parseLong(createTime));
                    }
                    if(StringUtils2.isEmpty(updateTime)) {
                        bundle.putLong("NOTEBOOK_UPDATE_TIME", 0l);
                    } else {
                        bundle.putLong("NOTEBOOK_UPDATE_TIME", Long.parseLong(updateTime));
                    }
                    fragment.setArguments(bundle);
                }

                fragments.add(fragment);
            }
            this.notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        /**
         * POSITION_NONE makes the pager drop every current page on notifyDataSetChanged and ask
         * getItem again, so the freshly built fragments replace the old ones.
         */
        @Override
        public int getItemPosition(Object object){
            return POSITION_NONE;
        }
    }

    private BroadcastReceiver stateReceiver;
    RalveRixConnectPresenter connectPresenter;
    SwipeRefreshLayout refreshLayout;
    LinearLayout emptyView;
    private ProgressDialog progressDialog;
    NotebookNameGenerator notebookHelper;

    /**
     * The notebook count of the last server list shown. The success path compares against it to
     * decide whether to reset to the first tab, and the failure path reads it to decide on the
     * empty view.
     */
    int notebookCount = 0;

    /**
     * Set for the pen firmware check to follow the next notebook list load (NotebookUiConsumer): a
     * non-empty list runs checkOtaUpdate, an empty one clears the flag.
     */
    static boolean defaultOtaFlag = false;

    /**
     * The firmware check and upgrade are on the pen detail screen: clears the flag and opens that
     * screen when a pen is bound, as the pen status menu item does.
     */
    final void checkOtaUpdate() {
        defaultOtaFlag = false;
        if (connectPresenter != null && connectPresenter.hasBindPen()) {
            mActivity.startActivity(new Intent(mActivity, RalveRixDetailActivity.class));
        }
    }

    /**
     * The firmware dialog's confirm button (DialogClickListener2 kind 1): dismisses the dialog and
     * takes the firmware path, checkOtaUpdate.
     */
    /** Shows the given notebooks in the tabs, as the consumer of the cached notebook list does. */
    @SuppressWarnings("unchecked")
    public static void updateNotebooks(RalveRixNotebookSelectorFragment fragment, ArrayList<?> notebooks) {
        // The cast is unchecked. Elements that are not RalveRixNoteBookBean fail later in the sort
        // comparator with ClassCastException. tabAdapter exists only after onCreateView.
        fragment.tabAdapter.setNotebooks((ArrayList<RalveRixNoteBookBean>) notebooks);
    }

    /**
     * The dialog is dismissed first. checkOtaUpdate always clears the flag but opens the detail
     * screen only when initData has created a presenter and it reports a bound pen.
     */
    public static void startFirmwareDownload(RalveRixNotebookSelectorFragment fragment, DialogInterface dialog, int which) {
        dialog.dismiss();
        fragment.checkOtaUpdate();
    }

    /** The connected pen's name, shown as the pen status item's title; null until the pen reports it. */
    private String penName;

    /** The pen reported its (new) name: the toolbar's pen status item takes it. */
    public void onPenNameChanged(String name) {
        penName = name;
        refreshToolbarState();
    }

    /** A posted load timeout: stops waiting for the pen's notebooks (progress dialog and refresh spinner). */
    public static void onScanTimeout(RalveRixNotebookSelectorFragment fragment) {
        // Both steps are null-tolerant: dismissProgress checks the dialog, and the spinner is
        // skipped when the view was never created.
        fragment.dismissProgress();
        if (fragment.refreshLayout != null) {
            fragment.refreshLayout.setRefreshing(false);
        }
    }

    /** After the pen connected (FragmentActionRunner's callback): the notebooks are loaded again, from the cache and the server. */
    public static void refreshAfterConnect(RalveRixNotebookSelectorFragment fragment) {
        fragment.initData();
    }

    /** The connect click: lets the presenter connect the scanned pen again, as onResume does. */
    public static void onConnectClick(RalveRixNotebookSelectorFragment fragment, View view) {
        if (fragment.connectPresenter != null) {
            fragment.connectPresenter.setAutoConnect(true);
            fragment.connectPresenter.tryAutoConnectScannedPen(false);
        }
    }

    /**
     * "New smart notebook" (a favorite, as on RalveRixNewNotebookFragment's favorite tab): creates
     * one with the next free default name and reloads the list. createNewFavorite itself toasts a
     * failure.
     */
    public static void onSmartNotebookClick(RalveRixNotebookSelectorFragment fragment, View view) {
        // The Kotlin callbacks must return Unit.INSTANCE. Success records the new favorite's guid
        // and reloads the list through initData. The second callback only returns.
        FavoriteActions.INSTANCE.createNewFavorite(guid -> {
            FavoriteActions.INSTANCE.trackFavoritesCabinet("new_favorite", guid);
            fragment.initData();
            return Unit.INSTANCE;
        }, () -> Unit.INSTANCE);
    }

    /**
     * Posted once the screen is laid out (DeferredActionRunnable kind 1), when the app bar has its
     * behavior: the pen-details header then collapses only with the notebook list's scrolling, not
     * by dragging the header itself.
     */
    public void setupAppBarDrag() {
        // This returns early when the view is not yet created or the app bar's layout params are
        // not CoordinatorLayout's, since only those carry a Behavior.
        if (rootView == null) {
            return;
        }
        AppBarLayout appBarLayout = rootView.findViewById(R.id.mAppBarLayout);
        if (appBarLayout == null || !(appBarLayout.getLayoutParams() instanceof CoordinatorLayout.LayoutParams)) {
            return;
        }
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        // The app bar's existing AppBarLayout.Behavior is reused when present, otherwise a new one
        // is made. canDrag returning false refuses every drag that starts on the app bar, and
        // setBehavior reinstalls the behavior so a newly made one takes effect.
        AppBarLayout.Behavior behavior = params.getBehavior() instanceof AppBarLayout.Behavior
                ? (AppBarLayout.Behavior) params.getBehavior() : new AppBarLayout.Behavior();
        behavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
            @Override
            public boolean canDrag(AppBarLayout appBar) {
                return false;
            }
        });
        params.setBehavior(behavior);
    }
}
