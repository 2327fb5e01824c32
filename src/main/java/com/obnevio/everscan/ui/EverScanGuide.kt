/*
 * Shows the guide dialog once per account for each device family. Pro and Pro Plus types share one
 * flag, and other types use another. On the first call for a family, the flag is stored and the
 * guide URL is read from ConfigManager with a built-in fallback. The dialog's positive button then
 * opens that URL.
 */
package com.obnevio.everscan.ui

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.evernote.util.AccountUtils
import com.obnevio.R
import com.obnevio.everscan.device.EverScanType
import com.obnevio.everscan.device.isProOrProPlus
import app.config2.ConfigManager
import kotlin.jvm.internal.Ref

object EverScanGuide {

  @JvmStatic
  fun showGuideDialog(context: Context, type: EverScanType) {
    // This holder is passed to the click listener, which reads element only when the button is
    // pressed.
    val guideUrl = Ref.ObjectRef<String>()
    if (type.isProOrProPlus()) {
      if (getGuidePreferences(context).getBoolean("ever_scan_first_connected_pro", false)) {
        return
      }
      getGuidePreferences(context).edit().apply {
        putBoolean("ever_scan_first_connected_pro", true)
        // commit writes synchronously, so the flag is stored before the dialog is shown.
        commit()
      }
      guideUrl.element = ConfigManager.getInstance()
          .getValue("scan_pen_pro_strategy_url", "https://shop.example/everscan/pro-guide")
    } else {
      if (getGuidePreferences(context).getBoolean("ever_scan_first_connected_std", false)) {
        return
      }
      getGuidePreferences(context).edit().apply {
        putBoolean("ever_scan_first_connected_std", true)
        commit()
      }
      guideUrl.element = ConfigManager.getInstance()
          .getValue("scan_pen_strategy_url", "https://shop.example/everscan/guide")
    }
    AlertDialog.Builder(context)
        .setMessage(R.string.everscan_guide_dialog_message)
        .setPositiveButton(R.string.everscan_guide_dialog_positive_text, GuideDialogClickListener(guideUrl, context))
        .create()
        .show()
  }

  /**
   * The file name ends with the current account ID, so each account keeps its own flags.
   */
  private fun getGuidePreferences(context: Context) = context.getSharedPreferences(
      StringBuilder("ever_scan_guide_dialog_")
          .append(AccountUtils.accountManager().currentAccount().accountId()).toString(),
      Context.MODE_PRIVATE
  )

}
