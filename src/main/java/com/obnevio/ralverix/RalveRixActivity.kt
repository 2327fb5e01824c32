/*
 * Hosts the pen notebook selector screen and manages the app-wide hooks around it. On create it
 * sets the status bar colour, adds the notebook selector fragment and may ask for the nearby
 * permission. On resume it starts a pending metadata sync and sets
 * RalveRixOfflineController.isSyncRunning to true. On destroy it sets that flag to false and
 * starts a cleanup of feedback files. Because the flag is only cleared in onDestroy, it stays true
 * while the activity is paused or stopped. A permission result that isPermissionDenied accepts
 * leads the user toward the settings screen.
 */
package com.obnevio.ralverix

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.Menu
import androidx.appcompat.app.AlertDialog
import com.clj.fastble.utils.EvernoteUtils
import com.evernote.client.tracker.Tracker
import com.evernote.util.StatusBarUtils
import com.obnevio.R
import com.obnevio.base.BaseActivity
import com.obnevio.ralverix.connect.RalveRixConnectPresenter
import com.obnevio.ralverix.feedback.RalveRixFeedbackManager
import com.obnevio.ralverix.notebook.RalveRixNotebookSelectorFragment
import com.obnevio.ralverix.notebook.PenBindingManager
import com.obnevio.ralverix.offlinesync.RalveRixOfflineController
import com.obnevio.ralverix.request.syncPendingMeta
import com.clj.fastble.utils.EvernoteUtils.showPermissionDialog

class RalveRixActivity : BaseActivity() {

    companion object {
        /**
         * Static entry point, so Java callers can use RalveRixActivity.start(context); it sets no
         * extras or flags on the intent.
         */
        @JvmStatic
        fun start(context: Context) {
            // Passes this class before launching, so the presenter's binding is checked against
            // RalveRixActivity first.
            RalveRixConnectPresenter.InstanceHolder.unbindIfOtherActivity(RalveRixActivity::class.java)
            val intent = Intent()
            intent.setClass(context, RalveRixActivity::class.java)
            // A context that is not an Activity would need FLAG_ACTIVITY_NEW_TASK here, and none
            // is added.
            context.startActivity(intent)  //打开EverPenActivity
        }
    }

    /**
     * Built lazily on first access and reused afterwards, so it is only created on pre-S devices
     * after a denial. "Yes" opens the app settings through SettingsOnClickListener; "Cancel" uses
     * the shared dismiss listener.
     */
    private val permissionDialog: AlertDialog.Builder by lazy {
        AlertDialog
            .Builder(this)
            .setMessage(R.string.ralverix_location_goto_setting)
            .setPositiveButton(R.string.yes, SettingsOnClickListener(this))
            .setNegativeButton(R.string.cancel, DismissOnClickListener.INSTANCE)
    }

    override fun onActionBarHomeIconClicked() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.setStatusBarColor(
            this,
            resources.getColor(R.color.yxcommon_day_fafafc_2)
        )
        setContentView(R.layout.activity_ralverix)
        addFragment(RalveRixNotebookSelectorFragment())

        //如果没有定位权限，并且之前有绑定过笔的话，主动请求下定位权限
        if (!EvernoteUtils.hasNearbyPermission() &&
            PenBindingManager.getInstance().loadBoundPens().isNotEmpty()
        ) {
            EvernoteUtils.requestNearbyPermission(this)
        }
    }

    /**
     * Creates the feedback manager singleton with double-checked locking if nothing has set it
     * yet, so the non-null assertion below cannot fail.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (RalveRixFeedbackManager.getInstance() == null) {
            synchronized(RalveRixFeedbackManager::class.java) {
                if (RalveRixFeedbackManager.getInstance() == null) {
                    RalveRixFeedbackManager.setInstance(RalveRixFeedbackManager())
                }
            }
        }
        val ralveRixFeedbackManager: RalveRixFeedbackManager =
            RalveRixFeedbackManager.getInstance()!!
        // subscribe() with no arguments starts the cleanup and ignores both its result and its
        // error.
        ralveRixFeedbackManager.cleanUpFiles()
            .subscribe()
        RalveRixOfflineController.isSyncRunning = false
    }

    override fun onMenuOpened(featureId: Int, menu: Menu): Boolean {
        // Records a "more" menu event under the "yx_pen" category each time a menu panel opens,
        // then defers to the default handling.
        Tracker.trackEvent("yx_pen", "new_homepage_page", "more", null)
        return super.onMenuOpened(featureId, menu)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The user is pointed to settings only when isPermissionDenied accepts the result. Below Android 12 (S)
        // the settings dialog is shown; from S on, showPermissionDialog handles it instead.
        if (EvernoteUtils.isPermissionDenied(permissions, grantResults)) {
            val safeSDKInt = Build.VERSION.SDK_INT
            if (safeSDKInt < Build.VERSION_CODES.S) {
                permissionDialog.show()
            } else {
                this.showPermissionDialog()
            }
        }
    }

    /**
     * Runs on every resume, including a return from the settings screen or a paywall, so the
     * pending metadata sync is retried each time the screen comes back.
     */
    override fun onResume() {
        super.onResume()
        syncPendingMeta();
        RalveRixOfflineController.isSyncRunning = true
    }

}
