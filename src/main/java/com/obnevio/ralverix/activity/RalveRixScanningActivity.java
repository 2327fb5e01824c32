/*
 * Screen that hosts the pen-scanning fragment and checks nearby-device permission, an enabled
 * Bluetooth adapter and network access before scanning or binding a pen. onCreate gets the connect
 * presenter from RalveRixConnectPresenter.getInstance, and the other methods use it. Some methods
 * dereference presenter without a null check, so they need onCreate to have run first. A denied
 * permission result leads to a settings prompt. A missing or disabled adapter leads to dialog
 * 6457, which either opens Bluetooth settings or closes the screen.
 */
package com.obnevio.ralverix.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.evernote.android.permission.PermissionHelper;
import com.evernote.android.permission.Permission;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.util.StatusBarUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.R;
import com.obnevio.ralverix.connect.RalveRixConnectPresenter;
import com.obnevio.ralverix.connect.RalveRixScanningFragment;

import java.util.Objects;

public class RalveRixScanningActivity extends EvernoteFragmentActivity {
   /**
    * Created on the first createFragment call and reused after that; while it is still null,
    * onBackPressed has no scan to stop.
    */
   private RalveRixScanningFragment scanningFragment;
   RalveRixConnectPresenter presenter;
   public static final int requestCode = 0;

   /**
    * Returns true only when the hasNearbyPermission() check passes and a default adapter exists and is enabled.
    * Every other path starts a prompt and returns false, so callers must not scan on false.
    */
   public boolean ensureBluetoothReady() {
      if (!com.clj.fastble.utils.EvernoteUtils.hasNearbyPermission()) {
         // When a rationale is due, the explanation dialog is shown instead of a direct permission
         // request.
         if (com.clj.fastble.utils.EvernoteUtils.shouldShowPermissionRationale(this)) {
            com.clj.fastble.utils.EvernoteUtils.showPermissionDialog(this);
         } else if (Build.VERSION.SDK_INT < 31) {
            PermissionHelper.getInstance().requestPermission(Permission.LOCATION, this);
         } else {
            com.clj.fastble.utils.EvernoteUtils.requestNearbyPermission(this);
         }

         return false;
      } else if (BluetoothAdapter.getDefaultAdapter() != null && BluetoothAdapter.getDefaultAdapter().isEnabled()) {
         return true;
      } else {
         // 6457 is the one id that buildDialog answers with the Bluetooth tip dialog; every other
         // id goes to the base class.
         betterShowDialog(6457);
         return false;
      }
   }

   /**
    * Returns false after a toast, without binding, when the network is unreachable. Otherwise it
    * asks the presenter to bind deviceId, passing false as the second argument, and returns true.
    * True means only that the bind was requested, not that it succeeded.
    */
   public boolean connectDevice(String deviceId) {
      if (DisplayUtils.isNetworkUnreachable(this)) {
         ToastUtils.show(R.string.generic_communications_error);
         return false;
      } else {
         presenter.bindPen(deviceId, false);
         return true;
      }
   }

   public void assertPresenter() {
      Objects.requireNonNull(this.presenter);
   }

   /**
    * Does nothing while presenter is null. setPresenterScanning and onPause do not make this check
    * and dereference presenter directly.
    */
   public void attachPresenter() {
      if (this.presenter != null) {
         this.presenter.bindBleService();
      }
   }

   /**
    * A presenter that is still null counts as not connected.
    */
   public boolean isPresenterConnected() {
      if (this.presenter == null) {
         return false;
      } else {
         return presenter.isServiceConnected();
      }
   }
   public void setPresenterScanning(boolean connectFailPending) {
      presenter.setConnectFailFlag(connectFailPending);
   }

   @Override
   public Dialog buildDialog(int id) {
      if (id != 6457) {
         return super.buildDialog(id);
      } else {
         return new ENAlertDialogBuilder(this)
               .setMessage(R.string.ralverix_bluetooth_tip)
                 .setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                 @Override
                 public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // The dialog is dismissed before system Bluetooth settings open; the scanning
                    // activity itself stays open underneath.
                    RalveRixScanningActivity.this.startActivity(new Intent("android.settings.BLUETOOTH_SETTINGS"));
                 }
              }
           )
           .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
   @Override
   public void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
      // Cancel closes the scanning screen as well as the dialog.
      RalveRixScanningActivity.this.finish();
   }
}
           )
           .create();
      }

   }

   @Override
   public EvernoteFragment createFragment() {
      if (this.scanningFragment == null) {
         this.scanningFragment = new RalveRixScanningFragment();
      }

      return this.scanningFragment;
   }

   @Override
   public void onBackPressed() {
      super.onBackPressed();
      if (this.scanningFragment != null) {
         this.scanningFragment.stopScanning();
      }
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      StatusBarUtils.setStatusBarColor(this, this.getResources().getColor(R.color.yxcommon_day_ffffff));
      this.presenter = RalveRixConnectPresenter.getInstance(this);
   }

   @Override
   public void onPause() {
      super.onPause();
      // Each pause resets the connect-fail flag to false, whatever setPresenterScanning last set
      // it to.
      presenter.setConnectFailFlag(false);
   }
   @Override
   public boolean isPinLockable() {
      return false;
   }
   @Override
   public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      // When isPermissionDenied holds, below API 31 the user is offered the app settings page. From API 31
      // showPermissionDialog runs instead.
      if (com.clj.fastble.utils.EvernoteUtils.isPermissionDenied(permissions, grantResults)) {
         if (Build.VERSION.SDK_INT < 31) {
            (new AlertDialog.Builder(this))
                  .setMessage(R.string.ralverix_location_goto_setting)
                  .setPositiveButton(R.string.yes, new AppSettingsClickListener(this))
                  .setNegativeButton(R.string.cancel, ScanningDismissListener.instance)
				    .create().show();
         } else {
            com.clj.fastble.utils.EvernoteUtils.showPermissionDialog(this);
         }
      }
   }


   @Override
   public void onResume() {
      super.onResume();
   }
}
