/*
 * Gathers helpers used across the app: log wrappers, hex and matrix checks, building the intent
 * for the tier carousel screen, the nearby-device permission flow, a GPS check and closing a
 * resource. The permission helpers switch on API level 31. Below it they work with location, and
 * from it with Bluetooth permissions, so the check, request, rationale and result handling agree
 * on one device. requestNearbyPermission first asks shouldShowPermissionRationale and, if that is
 * true, shows showPermissionDialog instead of requesting. The only mutable shared state is
 * debugLogEnabled, which gates the plain Log helpers.
 */
package com.clj.fastble.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Build
import android.util.Log
import android.view.LayoutInflater
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import app.functional.NullaryFunction
import app.image.ServiceLevel
import app.ui.dialog.DialogClickListener
import com.evernote.Evernote
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionHelper
import com.evernote.client.Account2
import com.evernote.ui.DialogClickHandler
import com.evernote.ui.NewTierCarouselActivity
import com.obnevio.R
import com.obnevio.utils.CallbackClickListener
import com.obnevio.utils.CancelClickListener
import com.obnevio.utils.DismissClickListener
import com.obnevio.utils.OpenSettingsClickListener
import logging3.Timber as LogDispatcher
import logformat.LogFormat as ThrowableLogger
import org.ejml.data.FMatrixD1 as FloatMatrix
import resource.ResourceProvider
import java.io.Closeable
import java.util.HashMap

public object EvernoteUtils : ResourceProvider {

  /**
   * A mutable global switch that gates only logError, logWarning and logInfo. logDebug and
   * logErrorMessage ignore it and ask the dispatcher instead.
   */
  @JvmField
  public var debugLogEnabled: Boolean = true

  @JvmStatic
  public fun String.logDebug() {
    // Priority 3 is Android's debug level. The check comes first so the message is not built and
    // dispatched when debug logging is off.
    if (LogDispatcher.isLoggable(3, null)) {
      logging3.Timber.log(3, null, null, "【CyriLin】【Setting】 ${this}")
    }
  }

  // The throwable and the mask are accepted but not logged.
  @JvmStatic
  public fun logErrorMessage(message: String, error: Throwable?, mask: Int) {
    // Priority 6 is the error level, the same gate used by the rationale check's exception
    // logging.
    if (LogDispatcher.isLoggable(6, null)) {
      logging3.Timber.log(6, null, null, "【CyriLin】【Setting】 ${message}")
    }
  }


  // region Logging utilities
  @JvmStatic
  public fun logError(message: String?) {
    if (debugLogEnabled) {
      // The tag is empty and the message may be null, which is passed through to Log unchanged.
      Log.e("", message)
    }
  }

  @JvmStatic
  public fun logWarning(message: String?) {
    if (debugLogEnabled) {
      Log.w("", message)
    }
  }

  @JvmStatic
  public fun logInfo(message: String?) {
    // Unlike logError and logWarning, this one also skips a null message.
    if (debugLogEnabled && message != null) {
      Log.i("", message)
    }
  }

  @JvmStatic
  public fun StringBuilder.appendMapAsJson(map: HashMap<String, String>) {
    append("{")
    // Tracks the first entry so a comma is written only between entries, never before the first or
    // after the last.
    var first = true
    // Entries follow HashMap iteration order, which is unspecified, so the output order can differ
    // between maps with the same content.
    map.keys.forEach { key ->
      if (!first) append(",") else first = false
      val value = map[key]
      append("").append(key).append("")
      // A missing or null value is written as the bare word null.
      if (value == null) append("null")
      else append("").append(value).append("")
    }
    append("}")
  }

  /** Lower-case hex string of the bytes, two digits per byte. */
  @JvmStatic
  public fun bytesToHex(bytes: ByteArray): String {
    val builder = StringBuilder()
    for (b in bytes) {
      // Masking makes the byte unsigned: byte -1 becomes 255 and gives "ff", while byte 10 gives
      // "a", which the padding below turns into "0a".
      val value = b.toInt() and 0xff
      if (value < 16) {
        builder.append('0')
      }
      builder.append(Integer.toHexString(value))
    }
    return builder.toString()
  }

  @JvmStatic
  public fun FloatMatrix.hasNonFiniteElements(): Boolean {
    for (i in 0 until this@hasNonFiniteElements.getNumElements()) {
      val v = this@hasNonFiniteElements.get(i)
      // Returns at the first NaN or positive or negative infinity, and an empty matrix yields
      // false.
      if (v.isNaN() || v.isInfinite()) return true
    }
    return false
  }


  // endregion

  // region Service level utilities
  @JvmStatic
  public val defaultTier: ServiceLevel
    get() = if (com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().isChinaAccount()) ServiceLevel.PRO else ServiceLevel.PREMIUM

  @JvmStatic
  @JvmOverloads
  public fun buildTierCarouselIntent(
    account: Account2,
    context: Activity,
    tier: ServiceLevel?,
    requestCode: String,
    newScreen: Boolean = true
  ): Intent {
    // A null tier falls back to defaultTier, which is read fresh on each call from the current
    // account.
    var tierSelect = tier ?: this.defaultTier
    val accountInfo = account.getAccountInfo()
    // When the new carousel is enabled, newScreen chooses between the newOpaqueIntent and
    // createOpaqueIntent factories, and the tier passes through unchanged.
    return if (accountInfo.isNewTierCarouselEnabled()) {
      if (newScreen) {
        NewTierCarouselActivity.newOpaqueIntent(account, context, true, tierSelect, requestCode)
      } else {
        NewTierCarouselActivity.createOpaqueIntent(account, context, true, tierSelect, requestCode)
      }
    } else {
      // On the other path PRO is replaced by PREMIUM, so newIntent never receives PRO from here.
      // @JvmOverloads also gives Java an overload without newScreen, which then defaults to true.
      if (tierSelect == ServiceLevel.PRO) tierSelect = ServiceLevel.PREMIUM
      NewTierCarouselActivity.newIntent(account, context, true, tierSelect, requestCode)
    }
  }

  @JvmStatic
  public fun buildTierCarouselIntentWithSku(
    account: Account2,
    context: Activity,
    tier: ServiceLevel?,
    requestCode: String,
    buySkuId: String,
    newScreen: Boolean
  ): Intent {
    val tierSelect = tier ?: this.defaultTier
    val accountInfo = account.getAccountInfo()
    // buySkuId reaches only the new-carousel, newScreen branch. The other two branches drop it and
    // build the same intents as buildTierCarouselIntent.
    return if (accountInfo.isNewTierCarouselEnabled()) {
      if (newScreen) {
        NewTierCarouselActivity.createOpaqueIntentWithPromoCode(account, context, true, tierSelect, requestCode, buySkuId)
      } else {
        NewTierCarouselActivity.createOpaqueIntent(account, context, true, tierSelect, requestCode)
      }
    } else {
      val processedTier = if (tierSelect == ServiceLevel.PRO) ServiceLevel.PREMIUM else tierSelect
      NewTierCarouselActivity.newIntent(account, context, true, processedTier, requestCode)
    }
  }

  // endregion

  // region Permission utilities
  @JvmStatic
  public fun isPermissionDenied(permissions: Array<out String>, grantResults: IntArray): Boolean {
    val result = getPermissionResult(permissions, grantResults)
    // Only DENIED counts, and every other result from getPermissionResult gives false.
    return result == PermissionHelper.PermissionResult.DENIED
  }

  @JvmStatic
  public fun hasNearbyPermission(): Boolean {
    // API 31 is where the check moves from location to BLUETOOTH_SCAN, and only that one
    // permission is checked at 31 and above.
    return if (Build.VERSION.SDK_INT < 31) {
      PermissionHelper.instance().hasPermission(Permission.LOCATION)
    } else {
      PermissionHelper.instance().hasPermission(Permission.BLUETOOTH_SCAN)
    }
  }

  @JvmStatic
  public fun requestNearbyPermission(activity: Activity) {
    // When the system says a rationale is due, the dialog is shown and no request is made on this
    // call.
    if (activity.shouldShowPermissionRationale()) {
      activity.showPermissionDialog()
      return
    }
    if (Build.VERSION.SDK_INT < 31) {
      PermissionHelper.instance().requestPermission(Permission.LOCATION, activity)
    } else {
      PermissionHelper.instance().requestPermission(Permission.BLUETOOTH_SCAN, activity)
    }
  }

  @JvmStatic
  public fun Activity.shouldShowPermissionRationale(): Boolean {
    try {
      val permissions = mutableListOf<String>()
      // Below 31 the location group name is checked, while from 31 both BLUETOOTH_SCAN and
      // BLUETOOTH_CONNECT are checked, and one match is enough.
      if (android.os.Build.VERSION.SDK_INT < 31) {
        permissions.add(Manifest.permission_group.LOCATION)
      } else {
        permissions.add(Manifest.permission.BLUETOOTH_SCAN)
        permissions.add(Manifest.permission.BLUETOOTH_CONNECT)
      }
      val target = permissions.asSequence().firstOrNull { ActivityCompat.shouldShowRequestPermissionRationale(this, it) }
      return target != null
    } catch (e: Exception) {
      // Any exception is logged at error priority and the method falls through to false.
      if (LogDispatcher.isLoggable(6, null)) {
        ThrowableLogger.logWithException("shouldShowRequestPermissionRationale error: ", e, 6, null, null)
      }
    }
    return false
  }

  @JvmStatic
  public fun Activity.showPermissionDialog() {
    val message = if (android.os.Build.VERSION.SDK_INT < 31) {
      R.string.permission_explanation_location_refine_search_message_denied
    } else {
      R.string.permission_explanation_nearby_devices
    }
    // The positive button gets DialogClickListener with code 1, and the negative button dismisses
    // the dialog.
    AlertDialog.Builder(this)
      .setMessage(message)
      .setPositiveButton(
        R.string.go_to_settings,
        DialogClickListener(this, 1)
      )
      .setNegativeButton(R.string.cancel, DismissClickListener.INSTANCE)
      .show()
  }

  @JvmStatic
  public fun Activity.showPermissionDialogLight() {
    // Determine message based on API level
    val message = if (android.os.Build.VERSION.SDK_INT < 31) {
      R.string.permission_explanation_location_refine_search_message_denied
    } else {
      R.string.permission_explanation_nearby_devices
    }

    // Create dialog view
    val inflater = LayoutInflater.from(this)
    // The layout is inflated without a parent, and the message is set only if its root view is a
    // TextView.
    val dialogView = inflater.inflate(R.layout.cyrilin_open_permission_force_light_text, null)

    // Set message text
    val textView = dialogView as? TextView
    textView?.setText(message)

    // Build and show dialog
    AlertDialog.Builder(this, R.style.ThemeOverlay_Evernote_Dialog_Alert_Marker)
      .setView(dialogView)
      .setPositiveButton(R.string.go_to_settings, DialogClickHandler(this, 2))
      .setNegativeButton(R.string.cancel, CancelClickListener.INSTANCE)
      .show()
  }

  /**
   * onPositiveClick is accepted, but the positive button opens settings through
   * OpenSettingsClickListener. The dialog is not cancelable, so it closes only through a button,
   * and cancel runs onCancelClick through CallbackClickListener, which may be null.
   */
  @JvmStatic
  public fun Activity.showPermissionDialogWithCallbacks(
    onPositiveClick: (() -> Unit)?,
    onCancelClick: (() -> Unit)? = null,
  ) {
    // Determine message based on API level
    val message = if (android.os.Build.VERSION.SDK_INT < 31) {
      R.string.permission_explanation_location_refine_search_message_denied
    } else {
      R.string.permission_explanation_nearby_devices
    }

    // Create dialog view
    val inflater = LayoutInflater.from(this)
    val dialogView = inflater.inflate(R.layout.cyrilin_open_permission_force_light_text, null)

    // Set message text
    val textView = dialogView as? TextView
    textView?.setText(message)

    // Build and show dialog with callbacks
    AlertDialog.Builder(this, R.style.ThemeOverlay_Evernote_Dialog_Alert_Marker)
      .setView(dialogView)
      .setPositiveButton(R.string.go_to_settings, OpenSettingsClickListener(null, this))
      .setCancelable(false)
      .setNegativeButton(R.string.cancel, CallbackClickListener(onCancelClick))
      .show()
  }

  @JvmStatic
  public fun getPermissionResult(permissions: Array<out String>, grantResults: IntArray): PermissionHelper.PermissionResult {
    // This uses the same API 31 split as hasNearbyPermission, so the result is read for the
    // permission that was requested.
    return if (android.os.Build.VERSION.SDK_INT < 31) {
      PermissionHelper.instance().handleResult(Permission.LOCATION, permissions, grantResults)
    } else {
      PermissionHelper.instance().handleResult(Permission.BLUETOOTH_SCAN, permissions, grantResults)
    }
  }

  // endregion

  // region GPS utilities
  @JvmStatic
  public val isGpsEnabled: Boolean
    get() {
      // A missing location service yields false instead of throwing.
      val manager = Evernote.getAppContext().getSystemService(Context.LOCATION_SERVICE) as LocationManager?
      return manager?.isProviderEnabled(LocationManager.GPS_PROVIDER) ?: false
    }

  // endregion

  // region Koin utilities
  // Closes the resource; a failure while closing is added as suppressed to the given cause, if any.
  @JvmStatic
  public fun Closeable?.closeQuietly(cause: Throwable?) {
    if (this != null) {
      // With no cause, an exception from close propagates to the caller. With a cause, it is
      // swallowed into that cause, and a null receiver does nothing.
      if (cause == null) {
        this.close()
      } else {
        try {
          this.close()
        } catch (closeException: Throwable) {
          cause.addSuppressed(closeException)
        }
      }
    }
  }


  // endregion
}
