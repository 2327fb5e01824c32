/*
 * Entry screen for the earbuds feature. It shows buy and connect buttons, can swap the buy button
 * for a remotely configured image, and sends the connect tap through nearby-permission handling to
 * the scan intro. onCreate sets up the toolbar, buttons and config values and registers
 * finishReceiver, which onDestroy unregisters. onConnectClick lives in the companion and takes the
 * activity as a parameter, reading its account and private permissionDialog. Permission denials
 * reported to onRequestPermissionsResult show the same dialogs as the rationale path.
 */
package com.obnevio.everheadset.ui

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.ViewCompat
import com.bumptech.glide.Glide
import com.clj.fastble.utils.EvernoteUtils
import com.evernote.client.tracker.Tracker
import com.evernote.engine.gnome.GnomeClickHandler
import com.evernote.engine.gnome.NavigationClickListener
import com.evernote.task.paywall.PaywallClickListener
import com.evernote.ui.BetterFragmentActivity
import com.evernote.ui.note.nativehistory.NativeHistoryHelper
import com.evernote.util.StatusBarUtils
import com.obnevio.R
import com.obnevio.everheadset.ui.scan.SoldeLioScanIntroActivity
import app.config2.ConfigManager
import logging3.Timber as Logger
import org.json.JSONObject
import com.clj.fastble.utils.EvernoteUtils.shouldShowPermissionRationale
import com.clj.fastble.utils.EvernoteUtils.showPermissionDialog

class SoldeLioEntranceActivity : BetterFragmentActivity() {

    companion object {
        /**
         * Connect flow. When hasNearbyPermission() fails, shouldShowPermissionRationale decides: if true, Android 12+ calls showPermissionDialog and
         * older versions show permissionDialog; otherwise requestNearbyPermission is called. When it passes, the
         * scan intro opens and this screen finishes so back does not return here.
         */
        @JvmStatic
        @SuppressLint("MissingPermission")
        fun onConnectClick(activity: SoldeLioEntranceActivity, view: View?) {
            //埋点
            Tracker.trackEvent("soldelio", "initial_page", "connect", null)
            // isNotBasic is evaluated only to build this log line, so it runs only when INFO
            // logging is on.
            if (Logger.isLoggable(Log.INFO, null)) {
                val isPayingUser = NativeHistoryHelper.isNotBasic(activity.account)
                Logger.log(Log.INFO, null, null, "[EVER_BUDS] - calrazo isPayingUser = $isPayingUser")
            }
            if (!EvernoteUtils.hasNearbyPermission()) {
                //没有正确权限
                if (activity.shouldShowPermissionRationale()) {
                    // VERSION_CODES.S is API 31 (Android 12).
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        activity.showPermissionDialog()
                    } else {
                        activity.permissionDialog.show()
                    }
                } else {
                    //申请权限
                    EvernoteUtils.requestNearbyPermission(activity)
                }
            } else {
                // The scan intro is started before finish is called, so the new screen replaces
                // this one.
                activity.startActivity(Intent(activity, SoldeLioScanIntroActivity::class.java))
                activity.finish()
            }
        }
    }

    /**
     * Lets another component close this screen by broadcasting
     * "finish_everbuds_entrance_activity". The IntentFilter registered in onCreate already limits
     * delivery to that action, and the equals check repeats it.
     */
    private val finishReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (TextUtils.equals("finish_everbuds_entrance_activity", intent.action)) {
                finish()
            }
        }
    }
    private val gaName = SoldeLioEntranceActivity::class.java.simpleName
    override fun getGAName() = gaName

    /**
     * Holds an AlertDialog.Builder, not a dialog. Builder.show() creates and shows a new dialog on
     * every call, and the builder is built only when first used.
     */
    private val permissionDialog by lazy {
        AlertDialog.Builder(this)
            .setTitle(R.string.ever_gps_title)
            .setMessage(R.string.ever_gps_content)
            .setPositiveButton(R.string.ever_gps_setting, AppSettingsClickListener(this))
            .setNegativeButton(R.string.cancel, DismissClickListener.INSTANCE)
    }

    override fun isPinLockable(): Boolean {
        return false
    }

    override fun onActionBarHomeIconClicked() {
        finish()
    }

    /**
     * The result is set before super, because the default back handling finishes the activity and
     * a result set after finish would not be delivered.
     */
    override fun onBackPressed() {
        setResult(RESULT_OK)
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setStatusBarColor(this, resources.getColor(R.color.yxcommon_day_fafafc))
        setContentView(R.layout.soldelio_entrance_activity)
        mToolbar = findViewById(R.id.toolbar)
        setSupportActionBar(mToolbar)
        // The toolbar is set as the support action bar before its options are set; otherwise
        // supportActionBar is null and these safe calls do nothing.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(true)
        supportActionBar?.setTitle(R.string.ever_pods)
        ViewCompat.setElevation(mToolbar, 0.0F)
        mToolbar.setNavigationIcon(R.drawable.ic_back_gray)

        // findViewById may return null if the layout lacks the button, so every use is guarded
        // with ?.
        val buyBtn = findViewById<View>(R.id.soldelio_entrance_buy)
        buyBtn?.let {
            val buttonHidden = ConfigManager.getInstance()
                .getValue("is_everbuds_purchase_button_hidden", false)
            // The config value is cast to Boolean, and the default false keeps the button visible.
            it.visibility = if (buttonHidden as Boolean) View.GONE else View.VISIBLE
        }
        buyBtn?.setOnClickListener(GnomeClickHandler(this, 9))

        val configBuyBtn = findViewById<ImageView>(R.id.soldelio_entrance_buy_config)
        configBuyBtn?.setOnClickListener(NavigationClickListener(this, 7))
        // The expected config shape is {"3x":{"light":"<url>"}}. A missing "3x" object makes !!
        // throw, which is caught, so imageUrl stays "" and the text buy button remains.
        var imageUrl = ""
        val json = ConfigManager.getInstance()
            .getValue("scan_pods_guide_purchase_icon", "")
        if (!TextUtils.isEmpty(json)) {
            try {
                val info = JSONObject(json)
                imageUrl = info.optJSONObject("3x")!!.optString("light")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // A non-empty URL shows the config image and hides the text buy button, overriding the
        // visibility chosen from is_everbuds_purchase_button_hidden above.
        if (!TextUtils.isEmpty(imageUrl)) {
            Glide.with(findViewById<ImageView>(R.id.soldelio_entrance_buy_config)).load(imageUrl)
                .into(findViewById<ImageView>(R.id.soldelio_entrance_buy_config))
            findViewById<ImageView>(R.id.soldelio_entrance_buy_config).visibility = View.VISIBLE
            //隐藏原来的立即购买按钮
            findViewById<TextView>(R.id.soldelio_entrance_buy).visibility = View.GONE
        }
        val connectButton = findViewById<TextView>(R.id.soldelio_entrance_connect)
        // The connect button goes through PaywallClickListener with code 3, not directly to
        // onConnectClick.
        connectButton?.setOnClickListener(PaywallClickListener(this, 3))
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        registerReceiver(finishReceiver, IntentFilter("finish_everbuds_entrance_activity"))
        //埋点
        Tracker.trackEvent("soldelio", "initial_page", "initial_page", null)
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(finishReceiver)
    }

    /**
     * Every menu item, not only home, goes through onBackPressed, so RESULT_OK is set. The
     * home-icon override instead finishes without setting a result.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        onBackPressed()
        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // On a true result from isPermissionDenied this takes the same Android 12+ or older branch as
        // onConnectClick.
        if (EvernoteUtils.isPermissionDenied(permissions, grantResults)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                this.showPermissionDialog()
            } else {
                permissionDialog.show()
            }
        }
    }
}
