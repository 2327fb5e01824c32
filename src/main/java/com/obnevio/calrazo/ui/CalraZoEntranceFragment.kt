/*
 * Shows an entrance page with a full-width background image, purchase buttons and a connect
 * button. onViewCreated sizes the background to the display width at a 36:55 ratio and may replace
 * its picture from a JSON config value. It then shows the text buy button, the image buy button or
 * neither, depending on two helper checks. Every purchase click ends in openPurchasePage, which
 * records a tracking event and opens the configured URL in a web activity, while the connect
 * button and onOpenRecentClick both hand off to ActionClickListener with 4.
 */
package com.obnevio.calrazo.ui

import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.evernote.client.tracker.Tracker
import com.evernote.task.ui.fragment.ActionClickListener
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.WebActivity
import com.obnevio.R
import com.obnevio.calrazo.helper.EverRecApolloHelper
import app.config2.ConfigManager
import logging3.Timber as Logger
import org.json.JSONObject

class CalraZoEntranceFragment : EvernoteFragment() {
    override fun getScreenName(): String {
        // gaName is declared further down but is initialized at construction, so it is set before
        // any lifecycle call reads it.
        return gaName
    }

    override fun getFragmentName(): String? {
        return CalraZoEntranceFragment::class.java.name
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.calrazo_entrance_fragment, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        const val DIALOG_ID = 0
        @JvmStatic
        fun onBuyClick(fragment: CalraZoEntranceFragment, view: View) {
            fragment.openPurchasePage()
        }

        @JvmStatic
        fun onBuyConfigClick(fragment: CalraZoEntranceFragment, view: View) {
            fragment.openPurchasePage()
        }

        /**
         * The open-recent click: opens the pen last bound on this device, or starts binding one
         * when none is, as the connect button does.
         */
        @JvmStatic
        fun onOpenRecentClick(fragment: CalraZoEntranceFragment, view: View) =
            com.evernote.task.ui.fragment.ActionClickListener(fragment, 4).onClick(view)

        /** The free trial's click: the purchase page, where the pen is got. */
        @JvmStatic
        fun onFreeTrialClick(fragment: CalraZoEntranceFragment, view: View) {
            fragment.openPurchasePage()
        }
    }
    override fun getDialogId(): Int {
        return DIALOG_ID
    }
    private val gaName : String =  "CalraZoEntranceFragment"
    private fun openPurchasePage(){
        // Each purchase click records a tracking event first, then reads the URL from config,
        // using the second argument as the default.
        Tracker.trackEvent("calrazo", "initial_page", "purchase", null)
        val purchaseUrl: String = ConfigManager.getInstance().getValue("everrec_purchase_url", "https://shop.example/goods/detail")
        // The message string is built only when isLoggable allows level 4.
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "[SCAN_PEN] - everscan purchaseUrl = $purchaseUrl")
        }
        // Uri.parse does not validate its input, so whatever string the config returns is passed
        // to the promo intent as it is.
        startActivity(WebActivity.createPromoIntent(context, Uri.parse(purchaseUrl), null))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val imageView = requireView().findViewById<ImageView>(R.id.calrazo_home_bg)
        val layoutParams = imageView.layoutParams
        layoutParams.width = requireActivity().windowManager.defaultDisplay.width
        // The height is width * 55 / 36 in integer math, so a 1080 px display gives 1650 px, and
        // 1081 px gives 1651 (1651.5 truncated).
        layoutParams.height = layoutParams.width * 55 / 36
        // Assigning the params back makes the view lay out again at the new size.
        requireView().findViewById<ImageView>(R.id.calrazo_home_bg).layoutParams = layoutParams
        val imageUrl = ConfigManager.getInstance().getValue("everrec_pen_guide_background", "")
        var imageUrlFor3X = ""
        if (!TextUtils.isEmpty(imageUrl)) {
            try {
                // Reads background.3x.light.phone_x. A missing level makes !! throw and malformed
                // JSON throws JSONException; both are caught, which leaves imageUrlFor3X empty. A
                // missing phone_x gives an empty string from optString.
                imageUrlFor3X = JSONObject(imageUrl).optJSONObject("background")!!.optJSONObject("3x")!!.optJSONObject("light")!!.optString("phone_x")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // With no URL the layout's own image stays in place. Otherwise Glide loads the URL into
        // the same view that was resized above.
        if (!TextUtils.isEmpty(imageUrlFor3X)) {
            Glide.with(requireView().findViewById<ImageView>(R.id.calrazo_home_bg))
                    .load(imageUrlFor3X)
                    .into(requireView().findViewById<ImageView>(R.id.calrazo_home_bg))
        }
        // When purchasing is hidden, both buy views are removed and no buy listener is attached.
        if (EverRecApolloHelper.isPurchaseButtonHidden()) {
            requireView().findViewById<TextView>(R.id.calrazo_entrance_buy).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.calrazo_entrance_buy_config).visibility = View.GONE
        } else {
            EverRecApolloHelper.getPenGuidePurchaseIcon().let { iconUrl ->
                requireView().findViewById<TextView>(R.id.calrazo_entrance_buy).visibility = if (iconUrl.isEmpty()) View.VISIBLE else View.GONE
                requireView().findViewById<ImageView>(R.id.calrazo_entrance_buy_config).visibility = if (iconUrl.isNotEmpty()) View.VISIBLE else View.GONE
                if (iconUrl.isEmpty()) {
                    requireView().findViewById<TextView>(R.id.calrazo_entrance_buy)?.setOnClickListener{onBuyClick(this, it)}
                } else {
                    Glide.with(requireView().findViewById<ImageView>(R.id.calrazo_entrance_buy_config))
                        .load(iconUrl)
                        .into(requireView().findViewById<ImageView>(R.id.calrazo_entrance_buy_config))
                    requireView().findViewById<ImageView>(R.id.calrazo_entrance_buy_config)?.setOnClickListener{onBuyConfigClick(this, it)}
                }
            }
        }
        // The connect button gets the same ActionClickListener with 4 as onOpenRecentClick,
        // whatever the purchase state.
        requireView().findViewById<TextView>(R.id.calrazo_entrance_connect)?.setOnClickListener(ActionClickListener(this, 4))
    }
}
