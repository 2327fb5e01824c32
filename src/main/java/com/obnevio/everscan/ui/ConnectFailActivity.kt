/*
 * Shown after a scanner connection attempt fails: it logs the failure, picks the failure image and
 * title spacing by scanner type and locale, and sends every exit path (rescan text, toolbar up,
 * back) through rescan. rescan starts the next screen and finishes this one. If the type has a
 * stored device with an equipment id, it connects directly in EverScanActivity; otherwise it
 * starts a new scan in ScanningActivity. The type comes in as an intent extra written by start and
 * read in onCreate, and rescan depends on it.
 */
package com.obnevio.everscan.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.ViewCompat
import com.evernote.client.tracker.Tracker
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.util.StatusBarUtils
import com.obnevio.R
import com.obnevio.everscan.device.EverScanDeviceManager
import com.obnevio.everscan.device.EverScanType
import com.obnevio.everscan.device.isProOrProPlus
import app.helper.CommonUtils
import java.util.Locale

class ConnectFailActivity : EvernoteFragmentActivity() {

    private val gaName = "ConnectFailActivity"

    companion object {
        /** The rescan button's click, as the button's own listener does. */
        @JvmStatic
        fun onButtonClick(activity: ConnectFailActivity, view: android.view.View) = activity.rescan()

        /**
         * Puts the type in as a Serializable extra under "type", the key onCreate reads back.
         * FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing instance instead of
         * stacking another copy.
         */
        @JvmStatic
        fun start(context: Context, type: EverScanType) {
            val intent = Intent(context, ConnectFailActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.putExtra("type", type)
            context.startActivity(intent)
        }
    }

    /**
     * Assigned only in onCreate. If rescan ran before onCreate, reading this would throw an
     * uninitialized-property exception.
     */
    lateinit var everScanType: EverScanType

    override fun getGAName(): String {
        return gaName
    }

    override fun isPinLockable(): Boolean {
        return false
    }

    override fun onActionBarHomeIconClicked() {
        rescan()
    }

    /**
     * super finishes this activity, and rescan then starts the next screen. Back therefore leads
     * to a rescan screen rather than just closing.
     */
    override fun onBackPressed() {
        setResult(Activity.RESULT_OK)
        super.onBackPressed()
        rescan()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setStatusBarColor(this, resources.getColor(R.color.yxcommon_day_ffffff))
        Tracker.trackEvent("EverSCAN", "connect_page", "connect_fail", null)
        setContentView(R.layout.everscan_connect_fail_fragment)

        // The cast throws if the "type" extra is missing or is not an EverScanType, so every
        // launch has to go through start or supply the same extra.
        everScanType = intent.getSerializableExtra("type") as EverScanType

        // Pro and ProPlus share one failure image. Any other type keeps the layout's default
        // image.
        if (everScanType.isProOrProPlus()) {
            // 修改ui
            val failedImg = findViewById<ImageView>(R.id.everscan_connect_failed_img)

            failedImg.setImageResource(R.drawable.telmero_connect_fail_pro)
        }

        mToolbar = findViewById(R.id.toolbar)
        setSupportActionBar(mToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(true)
        supportActionBar?.setTitle(R.string.everscan_connect)
        ViewCompat.setElevation(mToolbar, 0f)
        mToolbar.setNavigationIcon(R.drawable.ic_back_green)

        val locale = Locale.getDefault()
        val language = locale.language
        // Outside Chinese locales, the title moves up and its bottom margin shrinks by the same
        // 15dp. For example, with an offset of 30 px, top and bottom margins of 40 px both become
        // 10 px.
        if (!language.startsWith("zh")) {
            val offset = CommonUtils.dpToPx(this, 15f)
            val view = findViewById<TextView>(R.id.everscan_connect_failed_title)
            val marginLayoutParams = view.layoutParams as ViewGroup.MarginLayoutParams
            marginLayoutParams.setMargins(marginLayoutParams.leftMargin,
                    marginLayoutParams.topMargin - offset,
                    marginLayoutParams.rightMargin,
                    marginLayoutParams.bottomMargin - offset)
            view.requestLayout()
        }
        // The safe call attaches the listener only when the layout has this view.
        findViewById<TextView>(R.id.everscan_rescan)?.setOnClickListener { rescan() }
    }

    /**
     * The branch depends on whether the device manager has a record for this type with a non-empty
     * equipmentId. Both branches finish this activity after starting the next one.
     */
    private fun rescan() {
        Tracker.trackEvent("EverSCAN", "connect_page", "rescan", null)
        val device = EverScanDeviceManager.getDeviceByType(everScanType)
        // A missing device and a null id both give "", which routes to the scan branch.
        val address = device?.equipmentId ?: ""
        if (address.isNotEmpty()) {
            //直接连接
            if (everScanType.isProOrProPlus()) {
                val intent = Intent(this, EverScanActivity::class.java)
                intent.putExtra("type", "PRO")
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(intent)
            } else {
                val intent = Intent(this, EverScanActivity::class.java)
                intent.putExtra("type", "STD")
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(intent)
            }
            finish()
        } else {
            //扫描连接
            val type = this.everScanType
            // ScanningActivity receives the enum itself, so it can tell ProPlus apart from Pro.
            val intent = Intent(this, ScanningActivity::class.java)
            intent.putExtra("type", type)
            startActivity(intent)
            finish()
        }
    }
}
