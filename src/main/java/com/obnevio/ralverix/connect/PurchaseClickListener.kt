/*
 * Handles the purchase button on the pen entry page by reading the URL under config key
 * pen_purchase_url and opening it in WebActivity from the fragment. It then tracks a yx_pen
 * analytics event.
 */
package com.obnevio.ralverix.connect

import android.net.Uri
import android.view.View
import com.evernote.client.analytics.AnalyticsTracker
import app.config2.ConfigManager as ConfigurationManager
import com.evernote.ui.WebActivity

/**
 * 笔入口页的购买按钮点击监听器（持 RalveRixEntranceFragment 引用）。
 */
internal open class PurchaseClickListener(
    private val fragment: RalveRixEntranceFragment
) : View.OnClickListener {
    override fun onClick(view: View) {
        val url = ConfigurationManager.getInstance().getValue("pen_purchase_url", "") as String
        fragment.startActivity(
            WebActivity.createIntent(fragment.mActivity, Uri.parse(url), null)
        )
        AnalyticsTracker.trackEvent("yx_pen", "initial_page", "purchase", null as String?)
    }
}
