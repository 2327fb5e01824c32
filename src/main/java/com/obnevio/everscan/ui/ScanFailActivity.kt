/*
 * Shows the screen reached when no scanner was found, logging that event on open. onCreate reads
 * the scanner type from the intent and swaps in the Pro illustration for Pro and Pro Plus. It then
 * sets up the toolbar with a back icon and pulls the title closer to its neighbours outside
 * Chinese locales. The rescan button is handled by a FragmentActionListener.
 */
package com.obnevio.everscan.ui

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import app.helper.CommonUtils
import com.evernote.client.tracker.Tracker
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.FragmentActionListener
import com.evernote.util.StatusBarUtils
import com.obnevio.R
import com.obnevio.everscan.device.EverScanType
import com.obnevio.everscan.device.isProOrProPlus
import java.util.Locale

class ScanFailActivity : EvernoteFragmentActivity() {

    /**
     * Screen name returned by getGAName.
     */
    private val GA_NAME = "ScanFailActivity"

    val viewCache = LinkedHashMap<Int, View>()

    lateinit var scanType: EverScanType

    override fun getGAName(): String {
        return GA_NAME
    }

    /**
     * The screen is excluded from the PIN lock.
     */
    override fun isPinLockable(): Boolean {
        return false
    }

    override fun onActionBarHomeIconClicked() {
        finish()
    }

    /**
     * Back returns RESULT_OK. The toolbar home icon calls finish() without setting a result; the
     * rescan button opens ScanningActivity again for the same type and finishes.
     */
    override fun onBackPressed() {
        setResult(Activity.RESULT_OK)
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setStatusBarColor(this, this.resources.getColor(R.color.yxcommon_day_ffffff))

        Tracker.trackEvent("EverSCAN", "connect_page","no_device",null)

        setContentView(R.layout.everscan_scan_fail_fragment)

        // The "type" extra must be a serialized EverScanType; a missing or other value makes the
        // cast throw.
        val deviceType = this.intent.getSerializableExtra("type")
        scanType = deviceType as EverScanType

        if (scanType.isProOrProPlus()) {
            // getOrPut stores the image view by id, so a later lookup reuses it.
            viewCache.getOrPut(R.id.everscan_scan_failed_img) { this.findViewById(R.id.everscan_scan_failed_img) }
                .let {
                    (it as ImageView).setImageResource(R.drawable.everscan_scan_fail_pro)
                }
        }

        mToolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(mToolbar)

        supportActionBar?.run {
            this.setDisplayHomeAsUpEnabled(true)
            this.setDisplayShowHomeEnabled(true)
            this.setDisplayShowTitleEnabled(true)
            this.setTitle(R.string.everscan_connect)
        }
        // Zero elevation removes the toolbar's shadow.
        ViewCompat.setElevation(mToolbar, 0f)
        mToolbar.setNavigationIcon(R.drawable.ic_back_green)
        val languageCode = Locale.getDefault().language
        // Language codes not starting with "zh" get 15dp less top and bottom margin on the title.
        // For example, if 15dp is 30px, a 40px top margin becomes 10px.
        if (!languageCode.startsWith("zh")) {
            val padding = CommonUtils.dpToPx(this, 15f)
            val scanFailedTitleTv = findViewById<TextView>(R.id.everscan_scan_failed_title)
            val scanFailedTitleTvLayoutParams = scanFailedTitleTv.layoutParams as ViewGroup.MarginLayoutParams
            scanFailedTitleTvLayoutParams.setMargins(
                scanFailedTitleTvLayoutParams.leftMargin,
                scanFailedTitleTvLayoutParams.topMargin - padding,
                scanFailedTitleTvLayoutParams.rightMargin,
                scanFailedTitleTvLayoutParams.bottomMargin - padding
            )
            scanFailedTitleTv.requestLayout()
        }
        this.findViewById<TextView>(R.id.everscan_rescan)?.setOnClickListener(FragmentActionListener(this, 5))
    }


    companion object {
        const val DEFAULT_ID = 0
    }
}
