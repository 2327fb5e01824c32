/*
 * Hosts the pen notebook screens, starting with RalveRixNotebookSelectorFragment, and passes pen
 * connection broadcasts to the main fragment. onCreate gets the shared connect presenter, requests
 * the nearby permission if it is missing, and clears autoConnect on the binding manager. onResume
 * binds the BLE service and registers the receiver, and onPause unregisters the receiver.
 * onDestroy unbinds the service and starts dot cleanup and the page-link check. A Back press goes
 * first to a fragment that handles it, then to the fragment back stack, then to the activity.
 */
package com.obnevio.ralverix.connect;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.view.MenuItem;

import com.clj.fastble.utils.EvernoteUtils;
import com.evernote.android.multishotcamera.magic.fragment.BackPressFragment;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.obnevio.R;
import com.obnevio.ralverix.RalveRixCallback;
import com.obnevio.ralverix.connect.guide.RalveRixSplashFragment;
import com.obnevio.ralverix.notebook.RalveRixNotebookSelectorFragment;
import com.obnevio.ralverix.notebook.PenBindingManager;
import com.obnevio.ralverix.notebook.paper.util.EverBoardPagesLinkChecker;
import com.obnevio.ralverix.util.DotCleaner;
import com.obnevio.ralverix.util.ProgressDialogHelper;

/**
 * hosts the pen content fragments and listens for pen connection broadcasts while resumed
 */
public class RalveRixContentActivity extends EvernoteFragmentActivity {

    /**
     * Set in onCreate before onResume or onDestroy use it to bind and unbind the BLE service.
     */
    private RalveRixConnectPresenter presenter;
    /**
     * onPause checks this flag so it unregisters only a receiver that onResume registered;
     * unregistering one that was never registered throws IllegalArgumentException.
     */
    private boolean receiverRegistered;
    private BroadcastReceiver penStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Actions are compared case-insensitively, and every branch falls through to the
            // progress dialog dismissal at the end.
            if (intent.getAction().equalsIgnoreCase("ACTION_PEN_STATUS_CHANGE")) {
                // a status change only dismisses the progress dialog
            } else if (intent.getAction()
                    .equalsIgnoreCase("ACTION_PEN_CONNECTED")) {
                // Connected and failed notify the main fragment the same way, and only if it
                // implements RalveRixCallback; otherwise the broadcast just closes the dialog.
                if (mMainFragment instanceof RalveRixCallback) {
                    RalveRixCallback callback = (RalveRixCallback) mMainFragment;
                    callback.onCallbackDone();
                }
            } else if (intent.getAction()
                    .equalsIgnoreCase("ACTION_PEN_CONNCT_FAILED")) {
                if (mMainFragment instanceof RalveRixCallback) {
                    RalveRixCallback callback = (RalveRixCallback) mMainFragment;
                    callback.onCallbackDone();
                }
            }
            ProgressDialogHelper.INSTANCE.dismissProgressDialog();
        }
    };

    @Override
    public Dialog buildDialog(int dialogId) {
        switch (dialogId) {
            // Dialog id 6457 builds the Bluetooth prompt: Settings opens the system Bluetooth
            // settings screen and Cancel only closes the dialog. Other ids go to the superclass.
            case 6457:
                return new ENAlertDialogBuilder(this)
                        .setMessage(R.string.ralverix_bluetooth_tip)
                        .setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                            }
                        }).create();
            default:
                return super.buildDialog(dialogId);
        }
    }

    @Override
    public EvernoteFragment createFragment() {
        return new RalveRixNotebookSelectorFragment();
    }

    @Override
    public void onBackPressed() {
        EvernoteFragment f = mMainFragment;
        // A null main fragment or the splash fragment skips all fragment handling and uses the
        // default Back behaviour.
        if (f == null || f instanceof RalveRixSplashFragment) {
            super.onBackPressed();
        } else if (f instanceof BackPressFragment) {
            // The fragment returns true when it consumed the press. Only on false does Back pop
            // the fragment back stack, or use the default behaviour if the stack is empty. With
            // one back-stack entry and a false result, that entry is popped and the activity stays
            // open.
            final boolean b = ((BackPressFragment) f).onBackPressed();
            if (!b) {
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getSupportFragmentManager().popBackStack();
                } else {
                    super.onBackPressed();
                }
            }
        } else {
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = RalveRixConnectPresenter.getInstance(this);
        if (!EvernoteUtils.hasNearbyPermission()) {
            EvernoteUtils.requestNearbyPermission(this);
        }
        // autoConnect is cleared on the shared binding manager each time this activity is created;
        // nothing here sets it back.
        PenBindingManager.getInstance().autoConnect =false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.unbindBleService();
        DotCleaner.INSTANCE.startCleanup();
        EverBoardPagesLinkChecker.INSTANCE.check();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Any menu id outside these seven pen actions is treated as a request to go back and is
        // routed through onBackPressed.
        boolean isFinish = id != R.id.ralverix_pen_status &&
                id != R.id.ralverix_content_sync &&
                id != R.id.ralverix_change_to_bound &&
                id != R.id.ralverix_change_notebook_name &&
                id != R.id.ralverix_remove_notebook &&
                id != R.id.ralverix_pen_upgrade &&
                id != R.id.ralverix_pen_delete;
        if (isFinish) {
            onBackPressed();
        }
        // Always returns false, so the item is never reported as consumed here, even when it
        // caused a back press.
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (receiverRegistered) {
            unregisterReceiver(penStatusReceiver);
            receiverRegistered = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Binding repeats on every resume, and the only unbind is in onDestroy.
        presenter.bindBleService();
        IntentFilter filter = new IntentFilter("ACTION_PEN_STATUS_CHANGE");
        filter.addAction("ACTION_PEN_CONNECTED");
        filter.addAction("ACTION_PEN_CONNCT_FAILED");
        // The receiver is registered only while the activity is resumed, so broadcasts sent while
        // it is paused never reach the main fragment.
        registerReceiver(penStatusReceiver, filter);
        receiverRegistered = true;
    }

}
