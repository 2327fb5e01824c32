/*
 * Hosts the entrance screen: a toolbar with a back icon over a looping pager whose pages come from
 * CalraZoEntranceAdapter, built for the guide type passed in through start. A type of 0 shows
 * three dot images, which a page listener recolors, and lets the user swipe. Any other type hides
 * the dots and locks the pager. Two dialog ids build prompts from the enable-BLE and enable-GPS
 * layouts on request. A broadcast receiver, registered in onCreate and unregistered in onDestroy,
 * lets other code close the screen, and back or any options item finishes it with RESULT_OK set.
 */
package com.obnevio.calrazo.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.viewpager.widget.ViewPager
import com.clj.fastble.utils.EvernoteUtils
import com.evernote.Evernote
import com.evernote.client.tracker.Tracker
import com.evernote.clipper.LocationSettingsClickListener
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.util.StatusBarUtils
import com.evernote.widget.LoopViewPager
import com.obnevio.R
import com.obnevio.cyrilin.excerpt.fragment.SwitchClickListener
import com.obnevio.calrazo.util.DialogDismissFinishListener
import com.obnevio.calrazo.util.DialogDismissListener
import com.clj.fastble.utils.EvernoteUtils.showPermissionDialogWithCallbacks

class CalraZoEntranceActivity : EvernoteFragmentActivity() {
    companion object {
        /**
         * Swaps the image between the green and gray dot drawables, so each dot's look depends
         * only on the selected flag.
         */
        private fun updateDot(context: CalraZoEntranceActivity, imageView: ImageView, selected: Boolean) {
            imageView.setImageResource(if (selected) R.drawable.ic_select_dot_green else R.drawable.ic_select_dot_gray)
        }

        /**
         * The value is stored under "guide_type", which onCreate reads and compares with 0
         * to choose the guide layout.
         */
        fun start(context: Context, guideType: Int) {
            // An explicit intent aimed at this class; the guide type is the only extra the screen
            // reads.
            val intent = Intent()
            intent.setClass(context, CalraZoEntranceActivity::class.java)
            intent.putExtra("guide_type", guideType)
            context.startActivity(intent)
        }
    }

    override fun isPinLockable(): Boolean = false

    override fun onActionBarHomeIconClicked() {
        finish()
    }

    override fun onBackPressed() {
        // The result is set before super.onBackPressed finishes the activity, because a result set
        // after finishing would not reach the caller.
        setResult(Activity.RESULT_OK)
        super.onBackPressed()
    }

    /**
     * The lint warning is suppressed because both dialog layouts are inflated with no parent: the
     * dialog becomes their container, so there are no parent layout params to apply.
     */
    @SuppressLint("InflateParams")
    override fun buildDialog(id: Int): Dialog? {
        return when (id) {
            // Each case inflates its layout, wraps it in a cancelable dialog and then attaches
            // listeners that receive that dialog, so the dialog has to be created before the
            // listeners are set.
            6676 -> {
                val contentView = LayoutInflater.from(this).inflate(R.layout.calrazo_enable_ble_dialog, null, false)
                val dialog = ENAlertDialogBuilder(this)
                        .setView(contentView)
                        .setCancelable(true)
                        .create()
                contentView.findViewById<TextView>(R.id.calrazo_open_ble_tv).setOnClickListener(SwitchClickListener(dialog, this, 1))
                contentView.findViewById<TextView>(R.id.calrazo_cancel_tv).setOnClickListener(DialogDismissListener(dialog, false, this))
                dialog
            }
            6677 -> {
                val contentView = LayoutInflater.from(this).inflate(R.layout.everscan_enable_gps_dialog, null, false)
                val dialog = ENAlertDialogBuilder(this)
                    .setView(contentView)
                    .setCancelable(true)
                    .create()
                contentView.findViewById<TextView>(R.id.everscan_open_gps_tv).setOnClickListener(LocationSettingsClickListener(dialog, this, 2))
                // Cancel here uses DialogDismissFinishListener, where the BLE prompt's cancel uses
                // DialogDismissListener.
                contentView.findViewById<TextView>(R.id.everscan_cancel_tv).setOnClickListener(DialogDismissFinishListener(dialog, false, this))
                dialog
            }
            else -> super.buildDialog(id)
        }
    }

    override fun getGAName(): String = "CalraZoEntranceActivity"
    /**
     * Finishes the activity when a broadcast with the action finish_entrance_activity arrives. The
     * action check repeats the filter used at registration, so any other action is ignored even if
     * it is delivered.
     */
    private val finishReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (TextUtils.equals("finish_entrance_activity", intent.action)) {
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setStatusBarColor(this, ContextCompat.getColor(Evernote.getAppContext(), R.color.yxcommon_day_fafafc))
        setContentView(R.layout.calrazo_entrance_activity)
        // mToolbar is a field of the base activity. It must be assigned here, before
        // setSupportActionBar, the elevation call and the navigation icon call use it.
        mToolbar = findViewById(R.id.toolbar)
        setSupportActionBar(mToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayShowTitleEnabled(true)
        supportActionBar?.setTitle(R.string.calrazo)
        ViewCompat.setElevation(mToolbar, 0F)
        mToolbar.setNavigationIcon(R.drawable.ic_back_green)
        // When the extra is missing, the default 0 applies, so a launch without a type gets
        // the dots and swiping.
        val showType = intent.getIntExtra("guide_type", 0)
        // The adapter gets the same type, so the pages and the dot handling below are chosen from
        // one value.
        val adapter = CalraZoEntranceAdapter(supportFragmentManager, showType)
        findViewById<LoopViewPager>(R.id.vp_pin_entrance).adapter = adapter
        // A nonzero type hides all three dots and turns off swiping, so the user stays on the
        // pager's starting page.
        if (showType != 0) {
            findViewById<ImageView>(R.id.iv_ever_pin_pro_guide).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_ever_pin_guide).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_ever_rec_plus_guide).visibility = View.GONE
            findViewById<LoopViewPager>(R.id.vp_pin_entrance).setScrollble(false)
        } else {
            findViewById<ImageView>(R.id.iv_ever_pin_pro_guide).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_ever_pin_guide).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_ever_rec_plus_guide).visibility = View.VISIBLE
            // Starts on the last page with a smooth scroll. With 3 pages that is position 2, which
            // maps to iv_ever_pin_guide in the listener below.
            findViewById<LoopViewPager>(R.id.vp_pin_entrance).setCurrentItem(adapter.count - 1, true)
            findViewById<LoopViewPager>(R.id.vp_pin_entrance).setScrollble(true)
            findViewById<LoopViewPager>(R.id.vp_pin_entrance).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {

                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                override fun onPageSelected(position: Int) {
                    // The position is reduced modulo the page count so that looped positions map
                    // back to pages. With 3 pages, position 4 gives 1 and turns only the pin-pro
                    // dot green. Each call sets one dot, so exactly one dot is green for a
                    // remainder of 0 to 2, and all three stay gray for a remainder of 3 or more.
                    updateDot(this@CalraZoEntranceActivity, findViewById(R.id.iv_ever_rec_plus_guide), position % adapter.count == 0)
                    updateDot(this@CalraZoEntranceActivity, findViewById(R.id.iv_ever_pin_pro_guide), position % adapter.count == 1)
                    updateDot(this@CalraZoEntranceActivity, findViewById(R.id.iv_ever_pin_guide), position % adapter.count == 2)
                }
            })
        }
        // Paired with unregisterReceiver in onDestroy. The two calls must stay matched, because
        // unregistering a receiver that was never registered throws.
        registerReceiver(finishReceiver, IntentFilter("finish_entrance_activity"))
        // Records one initial_page event every time the activity is created, including after a
        // recreation.
        Tracker.trackEvent("calrazo", "initial_page", "initial_page", null)

    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(finishReceiver)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The request code is not checked, so any result for which isPermissionDenied returns true
        // shows the permission dialog with no callbacks, whatever the request was.
        if (EvernoteUtils.isPermissionDenied(permissions, grantResults)) {
            this.showPermissionDialogWithCallbacks(null)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Every item, not only home, is treated as back: onBackPressed sets RESULT_OK and
        // finishes, and then the item is still passed to super, whose value is returned.
        onBackPressed()
        return super.onOptionsItemSelected(item)
    }
}
