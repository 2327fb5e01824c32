package com.obnevio.everscan.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.annotation.Keep
import com.evernote.ui.EvernoteFragmentActivity
import com.obnevio.R
import com.obnevio.everscan.device.EverScanType
import com.obnevio.rxbus.RxBus
import com.obnevio.rxbus.RxBusSubscribe

/**
 * The scanner pen screen: one tab per pen type (PRO, then STD), each an EverScanFragment.
 * Callers pick the tab with the "type" extra (an EverScanType or its name).
 */
class EverScanActivity : EvernoteFragmentActivity() {

    companion object {
        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context, EverScanActivity::class.java)
            if (context !is android.app.Activity) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context.startActivity(intent)
        }
    }

    private val tabs = TabsHolder()

    override fun getGAName(): String = "EverScanActivity"

    /** Like the other pen screens, this one is not locked behind the PIN. */
    override fun isPinLockable(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_everscan)
        setTitle(R.string.everscan)
        TabLayoutInitializer(this).invoke(tabs)
        tabs.viewPager.adapter = EverScanTabAdapter(supportFragmentManager, tabs)
        tabs.tabLayout.setupWithViewPager(tabs.viewPager)
        tabs.tabs.forEachIndexed { index, tab ->
            tabs.tabLayout.getTabAt(index)?.setIcon(tab.iconRes)
        }
        selectTab(intent)
        RxBus.getDefault().register(this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        selectTab(intent)
    }

    override fun onDestroy() {
        RxBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /** MainActivity posts this when a pen sync brought nothing while this screen is in front. */
    @Keep
    @RxBusSubscribe
    fun onSyncFailed(event: ScanUiHelper) {
        AlertDialog.Builder(this)
            .setMessage(R.string.everscan_sync_failed_tip)
            .setPositiveButton(android.R.string.ok, ScanActivityDismissListener.INSTANCE)
            .show()
    }

    private fun selectTab(intent: Intent) {
        val type = when (val extra = intent.getSerializableExtra("type")) {
            is EverScanType -> extra.name
            is String -> extra
            else -> return
        }
        // PRO is the first tab, STD the second (see TabLayoutInitializer)
        tabs.viewPager.currentItem = if (type == EverScanType.STD.name) 1 else 0
    }
}
