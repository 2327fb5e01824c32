/*
 * Drives joining a cooperation space through a chain of asynchronous callbacks.
 * applyForSpaceAccess checks network, login and account type, then asks getJoinPermission. State 0
 * verifies the invite through verifySpaceKey with a PermissionCallback, whose cancel leads to
 * joinSpace. joinSpace fetches the space list, SpaceLookupCallback confirms the id is present and
 * starts syncSpace, and OpenSpaceCallback opens the space detail screen and requests a sync.
 * ProgressHelper's single spinner is shared state across the chain, and the end paths dismiss it;
 * handleErrorCode maps server error codes to dialogs or toasts.
 */
package com.obnevio.velvitra.util

import android.app.AlertDialog
import android.content.Intent
import android.text.TextUtils
import com.evernote.Evernote
import com.evernote.client.SyncService
import com.evernote.client.tracker.Tracker
import com.evernote.ui.cooperation.CooperationSpaceDetailActivity
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.AccountUtils
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.velvitra.request.VelvitraRequest
import com.obnevio.velvitra.request.SpaceListRequest
import com.obnevio.retrofit.bean.velvitra.SpaceBean
import com.obnevio.retrofit.error.ApiErrors.ApiError
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info
import app.errors.ErrorListener
import app.errors.RetryHandler

class VelviTraManager {
    companion object : AnkoLogger {
        /**
         * Volatile makes a manager stored through setInstance on one thread visible to getInstance
         * on others; passing null clears it.
         */
        @Volatile
        private var instance : VelviTraManager? = null

        fun getInstance() = instance

        fun setInstance(manager: VelviTraManager?) {
            instance = manager
        }

        /**
         * The positive button hands the user, space and invite ids and the manager to
         * SpaceDialogClickListener. The dialog cannot be cancelled, so the user must press a
         * button.
         */
        fun showApplyPermissionDialog(
            manager: VelviTraManager,
            userId: String,
            spaceId: String,
            inviteId: String
        ) {
            AlertDialog.Builder(AccountUtils.visibility().getCurrentActivity(), R.style.Base_Theme_Evernote_Light_Dialog)
                .setPositiveButton(R.string.dialog_apply_permission_btn_ok, SpaceDialogClickListener(userId, spaceId, inviteId, manager))
                .setNegativeButton(R.string.cancel, DismissOkListener.INSTANCE)
                .setTitle(R.string.dialog_apply_permission_btn_ok)
                .setMessage(R.string.co_space_request_permission_content)
                .setCancelable(false).create().show()
        }

        // Every non-zero code counts as handled; 0 means no error.
        fun handleErrorCode(manager: VelviTraManager, errorCode: Int): Boolean {
            // The spinner is dismissed even for code 0, so callers can rely on it being closed
            // after this returns. For example, 11041 shows the maximum-number toast and returns
            // true, while 0 shows nothing and returns false.
            ProgressHelper.dismiss()
            var handled = false
            if (errorCode != 0) {
                when (errorCode) {
                    // These codes show the same locked-space dialog as state 2 of
                    // getJoinPermission.
                    11010, 11018 -> {
                        AlertDialog.Builder(AccountUtils.visibility().getCurrentActivity(), R.style.Base_Theme_Evernote_Light_Dialog)
                            .setPositiveButton(R.string.got_it, DismissNeutralListener.INSTANCE)
                            .setTitle(R.string.co_space_locked)
                            .setMessage(R.string.co_space_no_premission)
                            .setCancelable(false).create().show()
                    }

                    11016, 11037 -> {
                        ToastUtils.show(R.string.co_space_member_reached_limit)
                    }

                    11041 -> {
                        ToastUtils.show(R.string.co_space_reached_maximum_number)
                    }

                    else -> if (!com.caverock.androidsvg.g.d(errorCode)) {
                        // For any other code, the network-error toast appears only when the
                        // external check on the code returns false; either way the code is still
                        // reported as handled.
                        ToastUtils.show(R.string.net_error)
                    }
                }
                handled = true
            }
            return handled
        }
    }

    fun joinSpace(spaceId: String) {
        // The spinner shown here stays up until SpaceLookupCallback finds no match or
        // OpenSpaceCallback finishes.
        ProgressHelper.show()
        if (SpaceListRequest.instance == null) {
            synchronized(SpaceListRequest::class.java) {
                SpaceListRequest.instance
            }
        }
        SpaceListRequest.instance!!.fetchSpaces(SpaceLookupCallback(spaceId))
    }

    fun applyForSpaceAccess(
        userId: String,
        spaceId: String,
        inviteId: String,
        from: String
    ) {
        // The guards run in order: network, login (silent return), non-China account (dialog),
        // business account (toast). The spinner appears only after all of them pass.
        if (DisplayUtils.isNetworkUnreachable(Evernote.getAppContext())) {
            ToastUtils.show(Evernote.getAppContext().resources.getString(R.string.network_is_unreachable), 1)
            return
        }
        if (!AccountUtils.accountManager().isLoggedIn()) {
            return
        }

        if (!com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().isChinaAccount()) {
            AlertDialog.Builder(AccountUtils.visibility().getCurrentActivity(), R.style.Base_Theme_Evernote_Light_Dialog)
                .setPositiveButton(R.string.got_it, DismissClickListener.INSTANCE)
                .setMessage(R.string.dialog_en_account_message_velvitra)
                .setCancelable(false).create().show()
            return
        }
        if (com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().isBusinessAccount()) {
            ToastUtils.show(R.string.dialog_business_account_message_velvitra_toast)
            return
        }

        // The spinner stays up through getJoinPermission and, for state 0, through verifySpaceKey.
        // States 1 and 2 and onError dismiss it.
        ProgressHelper.show()
        // Creates the shared request object on first use so the later calls can dereference it.
        if (VelvitraRequest.instance == null) {
            synchronized(VelvitraRequest::class.java) {
                VelvitraRequest.instance = VelvitraRequest()
            }
        }

        VelvitraRequest.instance!!.getJoinPermission(userId, object : ErrorListener {
            override fun onError(error: ApiError?) {
                ProgressHelper.dismiss()
                // 11017 goes straight to joining the space
                if (error != null && error.code == 11017) {
                    joinSpace(userId)
                } else if (!handleErrorCode(this@VelviTraManager, error!!.code)) {
                    TextUtils.isEmpty(error.message)
                }
            }

            override fun dispatch(vararg anys: Any?) {
                try {
                    // 0: verify the invite, 1: ask to apply for permission, 2: access locked
                    when (anys[0] as Int) {
                        0 -> {
                            if (VelvitraRequest.instance == null) {
                                synchronized(VelvitraRequest::class.java) {
                                    VelvitraRequest.instance = VelvitraRequest()
                                }
                            }
                            // A successful verification arrives as PermissionCallback.cancel,
                            // which continues into joinSpace and records tracking events.
                            VelvitraRequest.instance!!
                                .verifySpaceKey(userId, spaceId, inviteId, PermissionCallback(this@VelviTraManager, userId, from))
                        }

                        1 -> {
                            ProgressHelper.dismiss()
                            showApplyPermissionDialog(this@VelviTraManager, userId, spaceId, inviteId)
                        }

                        2 -> {
                            ProgressHelper.dismiss()
                            AlertDialog.Builder(AccountUtils.visibility().getCurrentActivity(), R.style.Base_Theme_Evernote_Light_Dialog)
                                .setPositiveButton(R.string.got_it, DismissPositiveListener.INSTANCE)
                                .setTitle(R.string.co_space_locked)
                                .setMessage(R.string.co_space_no_premission)
                                .setCancelable(false).create().show()
                        }
                    }
                } catch (ex: Exception) {

                }
            }
        })
    }

    /**
     * Expects the space list as a SpaceBean in the first argument. Each space whose guid equals
     * the target starts a sync, and the loop keeps going after a match. When nothing matches, it
     * closes the spinner and shows the not-exist toast.
     */
    class SpaceLookupCallback(private val spaceId: String) : ErrorListener {
        override fun onError(error: ApiError?) {
            ProgressHelper.dismiss()
            ToastUtils.show(R.string.co_space_not_exist)
        }

        override fun dispatch(vararg anys: Any?) {
            var exist = false
            try {
                // A cast or iteration failure is caught and logged. If it happens before any
                // match, exist stays false and the not-exist toast is shown.
                for (space in (anys[0] as SpaceBean).space) {
                    if (space.guid == spaceId) {
                        exist = true
                        if (SpaceListRequest.instance == null) {
                            synchronized(SpaceListRequest::class.java) {
                                SpaceListRequest.instance
                            }
                        }
                        SpaceListRequest.instance!!.syncSpace(spaceId, OpenSpaceCallback(spaceId))
                    }
                }
            } catch (ex: Exception) {
                VelviTraManager.info { ex.toString() }
            }
            // When a match was found, the spinner is left up for OpenSpaceCallback to close.
            if (!exist) {
                ProgressHelper.dismiss()
                ToastUtils.show(R.string.co_space_not_exist)
            }
        }
    }

    /**
     * The last step of the join flow: it closes the spinner and shows a toast on failure, or opens
     * the space detail screen on success.
     */
    class OpenSpaceCallback(private val spaceId: String) : ErrorListener {

        override fun onError(error: ApiError?) {
            ProgressHelper.dismiss()
            ToastUtils.show(R.string.co_space_cannot_open)
        }

        override fun dispatch(vararg anys: Any?) {
            ProgressHelper.dismiss()
            Intent(Evernote.getAppContext(), CooperationSpaceDetailActivity::class.java).apply {
                putExtra("co_space_id", spaceId)
                putExtra("co_space_hide_skittle", "")
                // The activity is started from the application context rather than an activity, so
                // Android requires FLAG_ACTIVITY_NEW_TASK.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }.also {
                Evernote.getAppContext().startActivity(it)
            }
            // The sync runs after the detail screen is launched; the string only labels the sync
            // request.
            SyncService.requestSync(SyncService.SyncOptions(), "VelviTraMemberRequest.getJoinPermission")
        }
    }

    /**
     * Here cancel is the success path after invite verification. It continues with joinSpace using
     * the stored id and logs two SPACE tracker events, one carrying the source value.
     */
    class PermissionCallback(
        private val mVelvitraManager: VelviTraManager,
        private val mSpaceId: String,
        private val mFrom: String
    ) : RetryHandler {

        override fun cancel() {
            mVelvitraManager.joinSpace(mSpaceId)
            Tracker.trackEvent("SPACE", "Member_from", mFrom, null)
            Tracker.trackEvent("SPACE", "Member_add_by_owner", " ", null)
        }

        override fun onError(e: ApiError) {
            // Neither branch dismisses the spinner directly: joinSpace keeps it shown for the next
            // step, and handleErrorCode closes it.
            if (e.code == 11017) {
                mVelvitraManager.joinSpace(mSpaceId)
            } else {
                handleErrorCode(mVelvitraManager, e.code)
            }
        }
    }
}
