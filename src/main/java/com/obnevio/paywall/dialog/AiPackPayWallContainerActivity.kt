/*
 * An activity used only as a host for paywall dialogs. launch starts it with an event label and an
 * optional offer code as extras. onCreate reads the label and opens the matching AiPayWallHelper
 * dialog, passing a callback that finishes this activity.
 */
package com.obnevio.paywall.dialog

import android.app.Activity
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.evernote.task.util.AndroidUtils
import com.obnevio.R

class AiPackPayWallContainerActivity : FragmentActivity() {
    companion object {
        /**
         * Does nothing when the calling activity is null, destroyed or finishing. Both extras may
         * be null.
         */
        fun launch(activity: Activity?, eventLabel: String?, offerCode: String? = null) {
            if (activity != null && !activity.isDestroyed && !activity.isFinishing) {
                activity.startActivity(
                    AndroidUtils.newIntentWithExtras(
                        activity, AiPackPayWallContainerActivity::class.java, Pair(
                            "event_label", eventLabel
                        ), Pair(
                            "offer_code", offerCode
                        )
                    )
                )
            }
        }
    }

            override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.activity_ai_pack_pay_wall_container)
            val entry = intent.getStringExtra("event_label")
            // Only two labels open a dialog; any other label shows just the container layout. Only
            // the doc-search path reads offer_code.
            if (entry == "perm_context_footer_settings") {
                AiPayWallHelper.showSmartContextConcernDismiss(this, supportFragmentManager, {finish()},entry)
            } else if (entry == "ctxt_docsearch_dialog_attach") {
                val offerCode = intent.getStringExtra("offer_code")
                AiPayWallHelper.showDeepSearchConcernDismiss(
                    this, supportFragmentManager, entry, offerCode, null,
                    { finish() }
                    )
            }
        }
}
