/*
 * Is a second shared click listener built the same way: the kind given at construction picks one
 * of fourteen branches, and the untyped target is cast to the class that branch needs. A
 * mismatched pairing fails with ClassCastException on click. Branches either delegate to the
 * target's own handler or close something directly: they pop a back stack, dismiss a popup or
 * dialog, or finish an activity. One branch opens a configured purchase page and records an
 * analytics event. Kinds outside 0 to 12 go to RepeatCheckActivity.handleClick.
 */
package com.evernote.ui.landing

import android.net.Uri
import android.view.View
import android.widget.PopupWindow
import com.evernote.client.tracker.Tracker
import com.evernote.ui.WebActivity
import com.evernote.ui.long_image.watermark.EditorWatermarkFragment
import com.obnevio.everheadset.ui.SoldeLioCoreActivity
import com.obnevio.cyrilin.home.fragment.CyriLinHomeFragment
import com.obnevio.cyrilin.note.dialog.InnerDialog
import com.obnevio.ralverix.connect.RalveRixEntranceFragment
import com.obnevio.everscan.ui.EverScanActivity
import com.obnevio.library.SuggestLibraryFragment
import com.obnevio.main.view.MainTabView
import com.obnevio.peltelio.ai.view.AiComposer
import com.obnevio.peltelio.views.FormulaInputDialog
import com.obnevio.peltelio.views.SmartTableAlignView
import com.obnevio.task.task.RepeatCheckActivity
import app.config2.ConfigManager

/**
 * Shared click listener; [kind] selects which handler of [target] runs.
 */
class LandingNavClickListener(@JvmField val target: Any, @JvmField val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                LoginAuthorizeActivity.onLoginClick(target as LoginAuthorizeActivity, v)
            }
            // Pops the watermark fragment's parent back stack rather than finishing the activity.
            1 -> {
                (target as EditorWatermarkFragment).parentFragmentManager.popBackStack()
            }
            2 -> {
                (target as PopupWindow).dismiss()
            }
            3 -> {
                SoldeLioCoreActivity.onGuideCloseClick(target as SoldeLioCoreActivity, v)
            }
            4 -> {
                CyriLinHomeFragment.openMarkerSettingPage(target as CyriLinHomeFragment, v)
            }
            5 -> {
                (target as InnerDialog).dismissAllowingStateLoss()
            }
            6 -> {
                val fragment = target as RalveRixEntranceFragment
                // The URL is read from remote configuration under the key pen_purchase_url at
                // click time, so a config change takes effect without rebuilding the listener.
                val url = ConfigManager.getInstance().getValue("pen_purchase_url", "") as String
                fragment.startActivity(WebActivity.createPromoIntent(fragment.mActivity, Uri.parse(url), null))
                // The event is tracked after startActivity returns, so it records the attempt to
                // open the page.
                Tracker.trackEvent("yx_pen", "initial_page", "purchase", null)
            }
            7 -> {
                (target as EverScanActivity).finish()
            }
            8 -> {
                SuggestLibraryFragment.onSuggestClick(target as SuggestLibraryFragment, v)
            }
            9 -> {
                MainTabView.dismissGuide(target as MainTabView, v)
            }
            10 -> {
                AiComposer.onPaywallClick(target as AiComposer, v)
            }
            11 -> {
                (target as FormulaInputDialog).onCancel()
            }
            12 -> {
                SmartTableAlignView.alignRight(target as SmartTableAlignView, v)
            }
            else -> {
                RepeatCheckActivity.handleClick(target as RepeatCheckActivity, v)
            }
        }
    }
}
