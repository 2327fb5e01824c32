/*
 * Screen shown after a marker connection fails. The companion start method puts three flags into
 * the launch intent. onCreate reads two of them back into fields, and the hosted fragment can
 * query those fields through the two getters. Pressing back reopens the scanning screen and closes
 * this one.
 */
package com.obnevio.cyrilin.scan.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.util.StatusBarUtils
import com.obnevio.R
import com.obnevio.cyrilin.scan.fragment.CyriLinConnectFailFragment

class CyriLinConnectFailedActivity : EvernoteFragmentActivity() {

  companion object {

    /**
     * Each flag is stored under its own string key, and onCreate must read it back under that same
     * key; a flag missing from the intent is read as false.
     */
    fun start(
      context: Context,
      isFromQuicklyScan: Boolean? = false,
      markerWasBoundWithOtherAccount: Boolean? = false,
      accountWasBoundWithOtherMarker: Boolean? = false
    ) {
      val intent = Intent(context, CyriLinConnectFailedActivity::class.java)
      intent.putExtra("isFromQuicklyScan", isFromQuicklyScan)
      intent.putExtra("marker_was_bound_with_other_account", markerWasBoundWithOtherAccount)
      intent.putExtra("account_was_bound_with_other_marker", accountWasBoundWithOtherMarker)
      context.startActivity(intent)
    }
  }

  private var markerWasBoundWithOtherAccount = false
  private var accountWasBoundWithOtherMarker = false

  /**
   * These return the values copied from the intent in onCreate, and both are false before onCreate
   * has run.
   */
  fun getAccountWasBoundWithOtherMarker() = accountWasBoundWithOtherMarker

  fun getMarkerWasBoundWithOtherAccount() = markerWasBoundWithOtherAccount

  override fun isPinLockable(): Boolean {
    return false
  }

  override fun createFragment(): EvernoteFragment {
    return CyriLinConnectFailFragment()
  }

  /**
   * Back always leads to the scanning screen rather than to whatever screen sits below this one,
   * and this screen is then finished.
   */
  override fun onBackPressed() {
    super.onBackPressed()
    startActivity(Intent(this, CyriLinScanningActivity::class.java))
    finish()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    StatusBarUtils.setStatusBarColor(this, resources.getColor(R.color.yxcommon_day_ffffff))
    val isFromQuicklyScan = intent.getBooleanExtra("isFromQuicklyScan", false)
    markerWasBoundWithOtherAccount = intent.getBooleanExtra("marker_was_bound_with_other_account", false)
    accountWasBoundWithOtherMarker = intent.getBooleanExtra("account_was_bound_with_other_marker", false)
  }
  
}
