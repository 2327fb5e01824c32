/*
 * Builds an entrance screen whose background, purchase and guide entries are shaped by remote
 * values from ConfigManager. onViewCreated sizes the background to the display width. For each of
 * three image slots, it then reads a JSON config string, extracts a URL and loads it with Glide.
 * When the purchase or guide icon URL is found, the image replaces that text button. Clicks go to
 * router listeners built from this fragment and a numeric code. Parsing failures are only printed,
 * and the default views stay in place.
 */
package com.obnevio.calrazo.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.evernote.task.ui.activity.ActivityClickRouter
import com.evernote.task.ui.activity.ButtonClickRouter
import com.evernote.task.ui.activity.PurchaseClickRouter
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.workspace.create.DispatchingClickListener
import com.obnevio.R
import app.config2.ConfigManager
import org.json.JSONObject

class CalraZoProEntranceFragment: EvernoteFragment() {
    companion object {
        /**
         * This matches the value getDialogId returns.
         */
        const val DEFAULT_DIALOG_ID = 0
    }

    /**
     * This is returned as the screen name.
     */
    private val gaName = "CalraZoProEntranceFragment"
    override fun getScreenName(): String {
        return gaName
    }

    override fun getFragmentName(): String {
        return CalraZoProEntranceFragment::class.java.name
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.calrazo_pro_entrance_fragment, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val params = requireView().findViewById<ImageView>(R.id.calrazo_home_bg).layoutParams
        val width = requireActivity().windowManager.defaultDisplay.width
        params.width = width
        // The height keeps a 36:55 width-to-height ratio, computed with integer division: a 1080
        // px wide display gives 55*1080/36 = 1650 px.
        params.height = 55 * width / 36
        requireView().findViewById<ImageView>(R.id.calrazo_home_bg).layoutParams = params

        // The expected path is background.3x.light.phone_x. A missing level makes optJSONObject
        // return null, and the !! then throws a NullPointerException. The catch handles that the
        // same as malformed JSON, so backgroundUrl stays empty and the default image remains.
        val backgroundJson = ConfigManager.getInstance().getValue("everrec_pen_pro_guide_background", "")
        var backgroundUrl = ""
        if (!TextUtils.isEmpty(backgroundJson)) {
            try {
                backgroundUrl = JSONObject(backgroundJson).optJSONObject("background")!!
                    .optJSONObject("3x")!!.optJSONObject("light")!!.optString("phone_x")
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
        if (!TextUtils.isEmpty(backgroundUrl)) {
            Glide.with(requireView().findViewById<ImageView>(R.id.calrazo_home_bg))
                .load(backgroundUrl).into(requireView().findViewById<ImageView>(R.id.calrazo_home_bg))
        }

        // 购买
        requireView().findViewById<TextView?>(R.id.calrazo_entrance_buy)?.run {
            // The hidden flag defaults to false, so the text button is shown when the config key
            // is absent.
            visibility = if (ConfigManager.getInstance().getValue("is_everrec_pro_purchase_button_hidden", false)) View.GONE else View.VISIBLE
        }
        // The text button and the config image get different router listeners, so which view is
        // visible decides which handler runs.
        requireView().findViewById<TextView?>(R.id.calrazo_entrance_buy)?.setOnClickListener(DispatchingClickListener(this, 7))
        requireView().findViewById<ImageView?>(R.id.calrazo_entrance_buy_config)?.setOnClickListener(PurchaseClickRouter(this, 1))

        val buyIcon = ConfigManager.getInstance().getValue("everrec_pen_pro_guide_purchase_icon", "")
        var buyUrl = ""
        if (!TextUtils.isEmpty(buyIcon)) {
            try {
                // The expected path is 3x.light; a missing 3x object throws and leaves buyUrl
                // empty.
                buyUrl = JSONObject(buyIcon).optJSONObject("3x")!!.optString("light")
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
        if (!TextUtils.isEmpty(buyUrl)) {
            Glide.with(requireView().findViewById<ImageView>(R.id.calrazo_entrance_buy_config))
                .load(buyUrl).into(requireView().findViewById<ImageView>(R.id.calrazo_entrance_buy_config))
            // A present icon URL shows the image even when the hidden flag above has set the text
            // button to GONE.
            requireView().findViewById<ImageView>(R.id.calrazo_entrance_buy_config).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.calrazo_entrance_buy).visibility = View.GONE
        }

        // 连接
        requireView().findViewById<TextView>(R.id.calrazo_entrance_connect).run {
            // The hidden flag defaults to false, so the connect button is shown when the config
            // key is absent.
            visibility = if (ConfigManager.getInstance().getValue("is_everrec_pro_user_guide_button_hidden", false)) View.GONE else View.VISIBLE
        }
        requireView().findViewById<TextView?>(R.id.calrazo_entrance_connect)?.setOnClickListener(ActivityClickRouter(this, 6))
        requireView().findViewById<ImageView?>(R.id.calrazo_entrance_connect_bg)?.setOnClickListener(ButtonClickRouter(this, 8))

        val guideIcon = ConfigManager.getInstance().getValue("everrec_pen_pro_user_guide_icon", "")
        var guideUrl = ""
        if (!TextUtils.isEmpty(guideIcon)) {
            try {
                // The guide icon uses the same 3x.light path as the purchase icon, with the same
                // fallback to an empty URL.
                guideUrl = JSONObject(guideIcon).optJSONObject("3x")!!.optString("light")
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
        if (!TextUtils.isEmpty(guideUrl)) {
            Glide.with(requireView().findViewById<ImageView>(R.id.calrazo_entrance_connect_bg))
                .load(guideUrl).into(requireView().findViewById<ImageView>(R.id.calrazo_entrance_connect_bg))
            // As with the purchase entry, a loaded guide icon replaces the connect text button
            // whatever its hidden flag says.
            requireView().findViewById<ImageView>(R.id.calrazo_entrance_connect_bg).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.calrazo_entrance_connect).visibility = View.GONE
        }
    }

    override fun getDialogId(): Int {
        // This is the same value as DEFAULT_DIALOG_ID.
        return 0
    }
}
