/*
 * Entry screen for the Plus pen, showing a background image, purchase buttons and a connect entry.
 * onViewCreated caps the background's height to the screen and loads an image URL taken from
 * config. It then uses EverRecApolloHelper to choose which of two buy views to show. Every
 * purchase click ends in openPurchasePage, which tracks the event and opens a configured URL in
 * WebActivity.
 */
package com.obnevio.calrazo.ui

import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.evernote.android.multishotcamera.magic.fragment.FragmentActionClickListener
import com.evernote.client.tracker.Tracker
import com.evernote.help.SpotlightView
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.WebActivity
import com.obnevio.R
import com.obnevio.calrazo.helper.EverRecApolloHelper
import app.config2.ConfigManager
import kotlinx.android.synthetic.main.everpin_plus_entrance_fragment.*
import logging3.Timber as Logger
import org.json.JSONObject

class CalraZoPlusEntranceFragment : EvernoteFragment() {

    override fun getFragmentName() = CalraZoPlusEntranceFragment::class.java.name

    override fun getScreenName() = "CalraZoPlusEntranceFragment"

    override fun getDialogId() = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.calrazo_plus_entrance_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Example: a 2400 px screen with a 168 px toolbar and a 126 px navigation bar lets the
        // background be at most 2106 px tall.
        val showableFlagToolBarHeight =
            mActivity.resources.getDimensionPixelSize(R.dimen.standard_toolbar_height)

        val bottomNavigationBarHeight = SpotlightView.getNavigationBarHeight(mActivity)
        val layoutParams: ConstraintLayout.LayoutParams = calrazo_home_bg.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.matchConstraintMaxHeight =
            requireActivity().resources.displayMetrics.heightPixels - showableFlagToolBarHeight - bottomNavigationBarHeight
        calrazo_home_bg.layoutParams = layoutParams

        // The config value is a JSON string; the image URL sits at background, then 3x, then
        // light, then phone_x.
        val bgUrl = ConfigManager.getInstance().getValue("everrec_plus_pen_guide_background", "")
        var bgPhoneX = ""
        if (!TextUtils.isEmpty(bgUrl)) {
            try {
                val background = JSONObject(bgUrl).optJSONObject("background")
                // A missing level makes a !! throw, and the catch also takes malformed JSON;
                // either way bgPhoneX stays empty and no image is loaded.
                bgPhoneX = background!!.optJSONObject("3x")!!.optJSONObject("light")!!.optString("phone_x")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        if (!TextUtils.isEmpty(bgPhoneX)) {
            Glide.with(calrazo_home_bg).load(bgPhoneX)
                .into(calrazo_home_bg)
        }

        // When the button is hidden, both buy views are gone.
        if (EverRecApolloHelper.isPlusPurchaseButtonHidden()) {
            calrazo_entrance_buy.visibility = View.GONE
            calrazo_entrance_buy_config.visibility =
                View.GONE
        } else {
            // An empty icon URL shows the plain buy button; a non-empty one shows the config image
            // view loaded from that URL instead, so exactly one buy view is visible and clickable.
            val iconUrl = EverRecApolloHelper.getPlusPenGuidePurchaseIcon()
            calrazo_entrance_buy.visibility =
                if (iconUrl.isEmpty()) View.VISIBLE else View.GONE
            calrazo_entrance_buy_config.visibility =
                if (iconUrl.isEmpty()) View.GONE else View.VISIBLE
            if (iconUrl.isEmpty()) {
                calrazo_entrance_buy?.setOnClickListener {
                    openPurchasePage()
                }
            } else {
                Glide.with(calrazo_entrance_buy_config)
                    .load(iconUrl)
                    .into(calrazo_entrance_buy_config)
                calrazo_entrance_buy_config?.setOnClickListener {
                    openPurchasePage()
                }
            }
        }

        // The connect entry goes through FragmentActionClickListener with action 10, not through
        // openPurchasePage.
        calrazo_entrance_connect?.setOnClickListener(FragmentActionClickListener(this, 10))
    }

    private fun openPurchasePage() {
        Tracker.trackEvent("calrazo", "initial_page", "purchase", null)

        // Falls back to the built-in store URL when config has no value.
        val purchaseUrl = ConfigManager.getInstance().getValue("everrec_plus_purchase_url", "https://store.example/everrec-plus")
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "[SCAN_PEN] - everscan purchaseUrl = $purchaseUrl")
        }
        startActivity(
            WebActivity.createPromoIntent(
                context,
                Uri.parse(purchaseUrl),
                null
            )
        )
    }

    /**
     * Static entry points that reach the private openPurchasePage from outside the class; both do
     * the same thing.
     */
    companion object {
        /** The buy views' click: opens the purchase page. */
        @JvmStatic
        fun onPurchaseClick(fragment: CalraZoPlusEntranceFragment, view: View) {
            fragment.openPurchasePage()
        }

        /** What the calrazo_entrance_connect entry's own listener does: opens the purchase page. */
        @JvmStatic
        fun onConnectClick(fragment: CalraZoPlusEntranceFragment, view: View) {
            fragment.openPurchasePage()
        }
    }
}
