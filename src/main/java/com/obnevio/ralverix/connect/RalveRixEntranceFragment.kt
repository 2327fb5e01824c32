/*
 * Entrance screen for the smart pen. onCreateView inflates the layout, styles the toolbar, wires
 * the connect and purchase clicks, and then reads remote config to pick the purchase control and
 * the background. The purchase area has three outcomes: hidden entirely when
 * is_pen_purchase_button_hidden is true, a remote image when the icon config yields a non-empty
 * "3x"."light" string, or else the text button. The background loads
 * background."3x"."light"."phone" when present and otherwise uses the bundled mipmap.
 * openScanIntro starts the scan intro, tracks the click and then finishes this activity.
 */
package com.obnevio.ralverix.connect

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.config2.ConfigManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.evernote.task.ui.fragment.CommonClickListener
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.landing.LandingNavClickListener
import com.obnevio.R
import org.json.JSONObject

/**
 * 智能笔入口页
 */
class RalveRixEntranceFragment : EvernoteFragment() {

    companion object {
        const val defaultDialogId = 0

        /** The connect click: opens the scan intro, tracks it, and closes the entrance screen. */
        @JvmStatic
        fun openScanIntro(fragment: RalveRixEntranceFragment) {
            val activity = fragment.mActivity
            activity.startActivity(android.content.Intent(activity, com.obnevio.ralverix.activity.RalveRixScanIntroActivity::class.java))
            com.evernote.client.tracker.Tracker.trackEvent("yx_pen", "initial_page", "connect", null)
            // Because the activity is finished right after starting the scan intro, going back
            // from that screen does not return here.
            activity.finish()
        }
    }

    override fun getToolbarTitle() = mActivity.getString(R.string.smartpen_entrance)

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    lateinit var rootView: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // rootView is lateinit, so reading it before onCreateView has run throws
        // UninitializedPropertyAccessException.
        rootView = inflater.inflate(R.layout.fragment_ralverix_entrance, container, false)
        setupToolbar(rootView.findViewById<Toolbar>(R.id.toolbar))

        // toolbar!! depends on setupToolbar having set the toolbar; if it has not, this throws
        // NullPointerException.
        toolbar!!.setTitleTextColor(Color.parseColor("#ff2f3134"))
        toolbar!!.setBackgroundColor(Color.parseColor("#fafafc"))
        rootView.findViewById<TextView>(R.id.smart_pen_connect).setOnClickListener(
                CommonClickListener(this, 5)
        )
        val ivNewRalverixPurchase: ImageView = rootView.findViewById(R.id.smart_pen_buy_8th)
        val newTvRalverixPurchase: TextView = rootView.findViewById(R.id.smart_pen_buy)

        newTvRalverixPurchase.setOnClickListener(LandingNavClickListener(this, 6))
        // The as Boolean cast throws ClassCastException if the config returns a value of another
        // type.
        val isPenPurchaseButtonHidden: Boolean = ConfigManager.getInstance().getValue("is_pen_purchase_button_hidden", false) as Boolean
        if (isPenPurchaseButtonHidden) {
            newTvRalverixPurchase.visibility = View.GONE
            ivNewRalverixPurchase.visibility = View.GONE
        } else {
            newTvRalverixPurchase.visibility = View.VISIBLE
            val configStr = ConfigManager.getInstance().getValue("new_ever_pen_guide_purchase_icon", "")
            if (!TextUtils.isEmpty(configStr)) {
                var jsStr: String? = null
                try {
                    // If "3x" is missing, optJSONObject returns null and optString throws
                    // NullPointerException. The generic catch handles that, as it does malformed
                    // JSON, and leaves jsStr null, so the image stays hidden and the text button
                    // stays visible.
                    jsStr = JSONObject(configStr).optJSONObject("3x").optString("light")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                if (!TextUtils.isEmpty(jsStr)) {
                    // A non-empty URL swaps the text button for the image, and the image gets its
                    // own BuyClickListener.
                    newTvRalverixPurchase.visibility = View.GONE
                    ivNewRalverixPurchase.visibility = View.VISIBLE
                    Glide.with(ivNewRalverixPurchase).load(jsStr).into(ivNewRalverixPurchase)
                    ivNewRalverixPurchase.setOnClickListener(BuyClickListener(this))
                } else {
                    ivNewRalverixPurchase.visibility = View.GONE
                }
            } else {
                ivNewRalverixPurchase.visibility = View.GONE
            }
        }
        var jsStr: String? = null
        val configStrBg = ConfigManager.getInstance().getValue("new_ever_pen_guide_background", "")
        if (!TextUtils.isEmpty(configStrBg)) {
            try {
                val json = JSONObject(configStrBg)
                val background = json.optJSONObject("background")
                if (null != background) {
                    // The safe calls turn any missing level into null. optString returns "" when
                    // "phone" is absent, so both cases fall back to the bundled background.
                    jsStr = background.optJSONObject("3x")?.optJSONObject("light")?.optString("phone")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        val ivBg: ImageView = rootView.findViewById(R.id.iv_bg)
        if (!TextUtils.isEmpty(jsStr)) {
            // Int.MIN_VALUE is Glide's original-size value, so the image is not downscaled to the
            // view. PREFER_RGB_565 halves the memory per pixel compared with ARGB_8888, and
            // error() shows the bundled mipmap if the load fails.
            Glide.with(this).load(jsStr).override(Int.MIN_VALUE, Int.MIN_VALUE).format(DecodeFormat.PREFER_RGB_565)
                    .error(R.mipmap.ever_pen_entrance_bg).into(ivBg)
        } else {
            ivBg.setImageResource(R.mipmap.ever_pen_entrance_bg)
        }
        return rootView
    }

    override fun onResume() {
        super.onResume()
    }

    override fun getFragmentName(): String? {
        return null
    }

    override fun getDialogId(): Int {
        return defaultDialogId
    }

}
