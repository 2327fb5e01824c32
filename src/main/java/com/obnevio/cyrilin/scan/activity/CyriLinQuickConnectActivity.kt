/*
 * Screen that connects to one marker whose MAC arrives in the intent, while a circle spins.
 * onResume checks the MAC. If that marker is already ready it goes home; otherwise it starts
 * listening for a successful connect result. It then walks through the nearby-permission,
 * Bluetooth and location checks before asking the marker controller to connect. When permission
 * has to be requested, the flow continues in onRequestPermissionsResult, which either sends the
 * user to app settings or starts the same connect. Both paths check and set
 * isTriggeredConnectAction, so a connect starts at most once per activity instance.
 */
package com.obnevio.cyrilin.scan.activity

import android.animation.ObjectAnimator
import android.app.Dialog
import android.bluetooth.BluetoothAdapter
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import com.clj.fastble.utils.EvernoteUtils
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionHelper
import com.evernote.ui.BetterFragmentActivity
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.util.AccountUtils
import com.evernote.util.FeatureGate
import com.evernote.util.StatusBarUtils
import com.obnevio.R
import com.obnevio.cyrilin.home.activity.CyriLinHomeActivity
import com.obnevio.cyrilin.scan.vm.MarkerStatusControllerComponent
import app.ble.BleConnectState
import com.obnevio.cyrilin.utils.BluetoothDialogHelper
import cyrilin.model.BleConnectionState
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import logging3.Timber as Logger
import com.clj.fastble.utils.EvernoteUtils.shouldShowPermissionRationale
import com.clj.fastble.utils.EvernoteUtils.showPermissionDialogWithCallbacks

class CyriLinQuickConnectActivity : BetterFragmentActivity() {

  /**
   * Read again from the "evermaker_mac" extra on every onResume, and null until the first
   * onResume.
   */
  private var macFromIntent: String? = null

  // 能确保连接流程只发起一次
  private var isTriggeredConnectAction = false

  /**
   * Collector of connect results. It is cancelled and replaced on each onResume, so at most one
   * collector runs at a time.
   */
  private var connectResultJob: Job? = null
  /**
   * Set once a settings prompt has been shown after a denial, so that later denial results do not
   * open a second prompt. It is cleared only when the user picks the settings button.
   */
  private var isSettingsDialogShown = false

  companion object {

    const val NO_REQUEST = 0
  }

  /**
   * Opens this app's system details page. If the page cannot be started, the error is only logged,
   * and the dialog is dismissed in both cases.
   */
  private fun openAppDetailSettings(dialog: DialogInterface, i: Int) {
    try {
      val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
      intent.data = Uri.fromParts("package", applicationContext.packageName, null)
      startActivity(intent)
    } catch (e: Exception) {
      if (Logger.isLoggable(Log.ERROR, null)) {
        Logger.log(Log.ERROR, null, e, "goAppDetailSettingPage error: $e")
      }
    }
    dialog.dismiss()
    isSettingsDialogShown = false
  }

  /**
   * Builds dialogs by id for betterShowDialog. In 7276 and 7280, cancel finishes the screen and
   * the other button opens the matching system settings page. Any other id goes to the base class.
   */
  override fun buildDialog(i: Int): Dialog {
    return when (i) {
      // prompt to turn on bluetooth
      7276 -> ENAlertDialogBuilder(
        this,
        R.style.ThemeOverlay_Evernote_Dialog_Alert_Marker
      )
        .setView(R.layout.cyrilin_open_ble_force_light_text)
        .setCancelable(false)
        .setPositiveButton(R.string.settings) { _, _ ->
          startActivity(Intent(Settings.ACTION_BLUETOOTH_SETTINGS))
        }
        .setNegativeButton(R.string.cancel) { _, _ ->
          finish()
        }
        .create()

      // prompt to turn on location service
      7280 -> {
        // The location dialog uses its own layout with two text views acting as buttons, so click
        // listeners are attached to those views. The dialog is created first so that those
        // listeners can dismiss it.
        val view = LayoutInflater.from(this)
          .inflate(R.layout.cyrilin_enable_gps_dialog, null, false)
        val dialog = ENAlertDialogBuilder(this)
          .setView(view)
          .setCancelable(false)
          .create()
        view.findViewById<TextView>(R.id.everscan_open_gps_tv).setOnClickListener {
          dialog.dismiss()
          startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
        }
        view.findViewById<TextView>(R.id.everscan_cancel_tv).setOnClickListener {
          dialog.dismiss()
          finish()
        }
        dialog
      }

      else -> super.buildDialog(i)
    }
  }

  /**
   * Returns true below Android M, when the LOCATION feature is enabled, or when isGpsEnabled holds.
   * Otherwise it shows dialog 7280 and returns false, so the caller does not connect.
   */
  private fun ensureLocationServiceEnabled(): Boolean {
    return if (
      Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
      AccountUtils.features().checkFeatureAccess(FeatureGate.FeatureType.LOCATION, this.account) ||
      EvernoteUtils.isGpsEnabled
    ) {
      true
    } else {
      betterShowDialog(7280)
      false
    }
  }

  override fun isPinLockable(): Boolean {
    return false
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_cyrilin_quick_connect)
    StatusBarUtils.setStatusBarColor(this, resources.getColor(R.color.yxcommon_day_ffffff))

    findViewById<Toolbar>(R.id.cyrilin_toolbar)?.run {
      setTitleTextColor(Color.parseColor("#000000"))
      setBackgroundColor(Color.parseColor("#ffffff"))
      setNavigationIcon(R.drawable.ic_back_green)
      setTitle(R.string.txt_cyrilin)
      setNavigationOnClickListener {
        finish()
      }
      setSupportActionBar(this)
    }
    // The circle makes one full turn per second and restarts forever; a null interpolator makes
    // the rotation linear.
    val animator = ObjectAnimator.ofFloat(
      findViewById<ImageView>(R.id.cyrilin_scanning_circle),
      "rotation",
      0.0f,
      360.0f
    )
    animator.duration = 1000
    animator.repeatCount = ObjectAnimator.INFINITE
    animator.interpolator = null
    animator.repeatMode = ObjectAnimator.RESTART
    animator.start()
  }

  override fun onRequestPermissionsResult(
    requestCode: Int,
    permissions: Array<out String>,
    grantResults: IntArray
  ) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    // The denied branch returns early if a prompt is already up. Below API 31 it builds a dialog
    // that opens app details or finishes the screen; from 31 on it uses
    // showPermissionDialogWithCallbacks, which finishes the screen on cancel.
    when (
      EvernoteUtils.isPermissionDenied(permissions, grantResults)
    ) {
      true -> {
        if (Build.VERSION.SDK_INT < 31) {
          if (isSettingsDialogShown) return
          android.app.AlertDialog.Builder(this)
            .setMessage(R.string.cyrilin_location_goto_setting)
            .setCancelable(false)
            .setPositiveButton(R.string.yes) { dialog, i ->
              openAppDetailSettings(dialog, i)
            }
            .setNegativeButton(R.string.cancel) { _, _ ->
              finish()
            }
            .create()
            .show()
        } else {
          if (isSettingsDialogShown) return
          this.showPermissionDialogWithCallbacks(null) { finish() }
        }
        // Reached only after a prompt has just been shown, because both branches return earlier
        // when one is already up.
        isSettingsDialogShown = true
      }

      else -> {
        // On grant, a connect starts only if the location check passes, the MAC is present and no
        // connect has been triggered yet. A failed location check has already shown dialog 7280.
        if (ensureLocationServiceEnabled()) {
          if (Logger.isLoggable(Log.DEBUG, null)) {
            Logger.log(
              Log.DEBUG, null, null,
              "onRequestPermissionsResult: permission granted for $macFromIntent," +
                  " isTriggeredConnectAction:$isTriggeredConnectAction"
            )
          }

          if (macFromIntent.isNullOrEmpty() || isTriggeredConnectAction) {
            return
          }
          isTriggeredConnectAction = true
          MarkerStatusControllerComponent.safetyConnect(macFromIntent!!, true)
        }
      }
    }
  }

  override fun onResume() {
    super.onResume()
    if (Logger.isLoggable(Log.DEBUG, null)) {
      Logger.log(
        Log.DEBUG, null, null,
        "onResume: macFromIntent is not same as current marker" +
            ",isTriggeredConnectAction:$isTriggeredConnectAction"
      )
    }
    macFromIntent = intent.getStringExtra("evermaker_mac")
    val currentMarker = MarkerStatusControllerComponent.markerStateFlow.value
    if (Logger.isLoggable(Log.DEBUG, null)) {
      Logger.log(
        Log.DEBUG, null, null,
        "macFromIntent: $macFromIntent"
      )
    }
    // Only a 17-character value gets past here, the length of a colon-separated MAC such as
    // AA:BB:CC:DD:EE:FF. Anything else opens the failure screen with isFromQuicklyScan set to
    // true.
    if (macFromIntent.isNullOrEmpty() || macFromIntent!!.length != 17) {
      if (Logger.isLoggable(Log.WARN, null)) {
        Logger.log(
          Log.WARN, null, null,
          "onResume: macFromIntent is null or empty"
        )
      }
      CyriLinConnectFailedActivity.start(this, true)
      finish()
      return
    }
    // The controller already holds this same marker in the ReadyToTalk state, so no connect is
    // needed and the home screen opens directly.
    if (currentMarker is BleConnectionState.ReadyToTalk &&
      currentMarker.bleDevice.getMac() == macFromIntent
    ) {
      if (Logger.isLoggable(Log.DEBUG, null)) {
        Logger.log(
          Log.DEBUG, null, null,
          "onResume: macFromIntent is same as current marker"
        )
      }
      CyriLinHomeActivity.start(this, true)
      finish()
      return
    }
    // Finishes once the marker controller reports a successful connect.
    connectResultJob?.cancel()
    // Launched in lifecycleScope, so the collector also stops when the activity is destroyed, not
    // only when onResume replaces it.
    connectResultJob = lifecycleScope.launch {
      MarkerStatusControllerComponent.connectResultsFlow.collect {
        if (it is BleConnectState.Success) {
          finish()
        }
      }
    }

    if (Logger.isLoggable(Log.DEBUG, null)) {
      Logger.log(
        Log.DEBUG, null, null,
        "onResume: macFromIntent is not same as current marker" +
            ",isTriggeredConnectAction:$isTriggeredConnectAction"
      )
    }
    // This is true only when hasNearbyPermission() holds, a Bluetooth adapter exists and is enabled, and the
    // location check passes. Each false branch has already shown a prompt or requested permission.
    // Below Android S, the permission result comes back through onRequestPermissionsResult.
    val isEnableBluetooth = if (!EvernoteUtils.hasNearbyPermission()) {
      // If a rationale should be shown, the app's own permission dialog appears. Otherwise, below
      // Android S, location permission is requested through PermissionHelper. From S on, the app's
      // own dialog is shown again.
      if (this.shouldShowPermissionRationale()) {
        this.showPermissionDialogWithCallbacks(null) {
          finish()
        }
      } else {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
          PermissionHelper.getInstance().request(Permission.LOCATION, this)
        } else {
          this.showPermissionDialogWithCallbacks(null) {
            finish()
          }
        }
      }
      false
    } else if (BluetoothAdapter.getDefaultAdapter() == null || !BluetoothAdapter.getDefaultAdapter().isEnabled) {
      val dialogBuilder =
        BluetoothDialogHelper.createBluetoothDialog(this, false, null) { finish() } // 弹出开启蓝牙弹窗
      dialogBuilder.show()
      false
    } else {
      // This returns false after showing dialog 7280, and then the connect below is skipped.
      ensureLocationServiceEnabled()
    }

    // onResume runs again each time the user comes back from a dialog or a settings page, so this
    // flag stops a second safetyConnect once one has started.
    if (isEnableBluetooth && !isTriggeredConnectAction) {
      isTriggeredConnectAction = true
      // connect to the marker from the intent
      MarkerStatusControllerComponent.safetyConnect(macFromIntent!!, true)
      return
    }
    // Reached whenever this pass starts no new connect, which includes the case where a connect
    // was already triggered earlier.
    if (Logger.isLoggable(Log.WARN, null)) {
      Logger.log(
        Log.WARN, null, null,
        "onResume: bluetooth is not open"
      )
    }
  }
}
