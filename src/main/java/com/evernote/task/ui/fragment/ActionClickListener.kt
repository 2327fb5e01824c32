/*
 * Routes a click to one of several owners, chosen by the requestCode fixed at construction. Each
 * branch casts thisRef to the type that its code expects, so a mismatched pair fails with a
 * ClassCastException only when the click happens. Code 0 hands off to TaskHomePaywallCallback.
 * Code 3 resets the offline sync state and may start a new sync. Any code not listed finishes a
 * FloatingMenuActivity as cancelled.
 */
package com.evernote.task.ui.fragment

import android.app.Activity
import android.content.Intent
import android.view.View
import com.evernote.Evernote
import com.evernote.client.tracker.Tracker
import com.evernote.task.paywall.PayWallChecker
import com.evernote.ui.dialog.PaymentRetainDialog
import com.obnevio.cyrilin.excerpt.fragment.EMExcerptSyncFragment
import com.obnevio.ralverix.RalveRixCardManager.CardViews
import com.obnevio.ralverix.offlinesync.RalveRixOfflineController
import com.obnevio.ralverix.util.OfflineFileStore
import com.obnevio.ralverix.view.adapter.RalveRixViewHelper
import com.obnevio.calrazo.CalraZoDeviceInfo
import com.obnevio.calrazo.ui.CalraZoCoreActivity
import com.obnevio.calrazo.ui.CalraZoEntranceFragment
import com.obnevio.main.activity.MainActivity
import com.obnevio.note.codeblock.CodeBlockMenuDialog
import com.obnevio.paywall.dialog.OcrPayWallDialog
import com.obnevio.privatelock.widget.LockTitle
import com.obnevio.peltelio.note.PelteLioFragment
import com.obnevio.task.calendar.FloatingMenuActivity
import com.obnevio.utils.AccountPrefs
import filesort.FileNameComparator
import filesort.ModifiedTimeComparator
import logging3.Timber as Logger

/**
 * thisRef has no static type, so the caller must pair it with the code whose branch casts it
 * correctly.
 */
class ActionClickListener(private val thisRef: Any, private val requestCode: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (requestCode) {
            0 -> {
                val fragment = thisRef as TaskHomeFragment
                // The message is written only when level 3 is loggable; the tracker event below is
                // sent either way.
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "trackTaskHomeClick eventLabel:list_new")
                }
                Tracker.trackEvent("task", "task_homepage", "list_new", null)
                // TaskHomePaywallCallback opens the list editor only if the check reports the
                // limit is not hit.
                PayWallChecker.getInstance().checkReminderHitPayWall(fragment.mActivity, TaskHomePaywallCallback(fragment))
            }
            1 -> PaymentRetainDialog.onExitClick(thisRef as PaymentRetainDialog, view)
            2 -> (thisRef as EMExcerptSyncFragment).trySync(view)
            3 -> {
                val card = thisRef as CardViews
                val controller = RalveRixOfflineController
                // The cache marker is reset to "NONE" with an empty name and the view model state
                // is cleared first, so no old sync marker remains if no files are found.
                controller.saveCacheInfo("NONE", "")
                controller.viewModel.clearCurrentState()
                val collection = OfflineFileStore.listOfflineFiles().sortedWith(ModifiedTimeComparator())
                // With an empty list, no sync starts and the marker stays "NONE".
                if (!collection.isEmpty()) {
                    // The file picked is the first one in FileNameComparator order, and its name
                    // is saved with the start marker before the sync begins.
                    val name = collection.sortedWith(FileNameComparator()).first().name
                    controller.saveCacheInfo("SYNC_DOT_TO_SERVER_START", name)
                    controller.startDotSync()
                }
                // The cards are hidden whether or not a sync was started.
                card.hideCards()
                Tracker.trackEvent("yx_pen", "homepage_page", "submit_success_close", null)
            }
            4 -> {
                val fragment = thisRef as CalraZoEntranceFragment
                Tracker.trackEvent("calrazo", "initial_page", "connect", null)
                // The instance is obtained or created before isMetaInfoValid is read below.
                CalraZoDeviceInfo.getInstanceOrCreate()
                // Both the stored bind flag, which reads false when unset, and valid meta info are
                // needed to skip scanning. Otherwise the BLE check and scan flow runs.
                if (AccountPrefs.getBoolean(Evernote.getAppContext(), "had_bind_calrazo", false) && CalraZoDeviceInfo.isMetaInfoValid()) {
                    fragment.startActivity(Intent(fragment.requireContext(), CalraZoCoreActivity::class.java))
                    // The host activity is finished so the entrance screen does not stay behind
                    // the core screen. If the fragment is detached, the activity is null and
                    // nothing is finished.
                    fragment.activity?.finish()
                } else {
                    RalveRixViewHelper.checkBleAndOpenScan(fragment)
                }
            }
            5 -> MainActivity.onHidePrivacyMaskClick(thisRef as MainActivity, view)
            6 -> CodeBlockMenuDialog.onDeleteClick(thisRef as CodeBlockMenuDialog, view)
            7 -> (thisRef as OcrPayWallDialog).onAcceptClicked(view)
            8 -> LockTitle.onBackClick(thisRef as LockTitle, view)
            9 -> (thisRef as PelteLioFragment).onInsertPhotoClick()
            // Here thisRef is a no-argument function, and it is invoked directly.
            10 -> (thisRef as () -> Unit).invoke()
            else -> {
                // This branch catches every code not matched above, including negative ones.
                val ins = thisRef as FloatingMenuActivity
                ins.setResult(Activity.RESULT_CANCELED)
                ins.finish()
            }
        }
    }
}
