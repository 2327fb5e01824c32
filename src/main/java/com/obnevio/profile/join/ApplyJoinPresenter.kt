/*
 * Implements the join contract by turning each ApplyJoinController callback into an
 * ApplyJoinActivity action: showing or dismissing a loading view, showing a confirm dialog,
 * finishing, or opening the note. It owns the controller, forwards new URLs to it and sends
 * permission requests itself through the shared SharingService. Call start before use. release
 * unregisters the controller from RxBus and clears both references, and after that every callback
 * that touches the activity or the controller throws.
 */
package com.obnevio.profile.join

import interceptor.AppEventBusHolder
import dialog.AlertDialogs
import applyjoin.ApplyJoinContract
import dialog.DialogHost as ApplyJoinHost
import com.obnevio.rxbus.RxBus
import com.evernote.util.AccountUtils
import com.obnevio.R
import com.obnevio.profile.presenter.ProfilePresenter
import sharing.SharingService
import java.util.Objects

/**
 * The host is typed as a dialog host, but each callback casts it to ApplyJoinActivity, so only
 * that activity works here.
 */
class ApplyJoinPresenter(private var activity: ApplyJoinHost?) : ApplyJoinContract {


    private var controller: ApplyJoinController? = ApplyJoinController(this)

    /**
     * Throws if called after release. It also creates the shared SharingService before the first
     * request and posts the ProfilePresenter class object on RxBus.
     */
    fun start() {
        Objects.requireNonNull(controller)
        getSharingService()
        RxBus.getDefault().post(ProfilePresenter::class.java)
    }

    /**
     * The controller registers itself in handleJoinUrl, so it is unregistered here. A second call
     * throws because the controller is null by then.
     */
    fun release() {
        val controller = controller
        Objects.requireNonNull(controller)
        RxBus.getDefault().unregister(controller!!)
        this.controller = null
        activity = null
    }

    /**
     * Closes the join loading view that requestPermission opens. The fetch view opened by
     * showProgress is closed by hideLoadingView instead.
     */
    override fun hideProgress() {
        (activity as ApplyJoinActivity).dismissJoinDialog()
    }

    override fun hideLoadingView() {
        (activity as ApplyJoinActivity).dismissFetchDialog()
    }

    override fun finishActivity() {
        (activity as ApplyJoinActivity).finish()
    }

    override fun openJoinedNote(guid: String?, shardId: String?) {
        (activity as ApplyJoinActivity).onJoinSuccess(guid, shardId)
    }

    override fun openNoteForRole(guid: String?, shardId: String?) {
        (activity as ApplyJoinActivity).onJoinRedirect(guid, shardId)
    }

    /**
     * Shows the join loading view and then sends the permission request.
     * onResponseFromSendNotification later hides the view through hideProgress. A null guid throws
     * after the loading view is already showing.
     */
    override fun requestPermission(guid: String?) {
        (activity as ApplyJoinActivity).showJoinLoading()
        Objects.requireNonNull(controller)
        val userName = AccountUtils.accountManager().getAccount().getInfo().getUsername()
        getSharingService().sendNotification(null, userName, 6, guid!!, AccountUtils.accountManager().getAccount().getInfo().getUserId().toString())
    }

    /**
     * A two-button dialog: confirming runs ApplyJoinRunnable with the note guid and the link
     * channel, and declining finishes the activity.
     */
    override fun showApplyPermissionDialog(guid: String?, channel: String?) {
        val activity = activity as ApplyJoinActivity
        val yesText = activity.resources.getString(R.string.dialog_apply_permission_btn_ok)
        val noText = activity.resources.getString(R.string.dialog_apply_permission_btn_cancel)
        val yesAction = ApplyJoinRunnable(activity, guid, channel)
        val noAction = FinishActivityRunnable(activity)
        AlertDialogs.createConfirmDialog(
                activity,
                activity.resources.getString(R.string.dialog_apply_permission_title),
                activity.resources.getString(R.string.dialog_apply_permission_message),
                yesText,
                noText,
                activity,
                yesAction,
                noAction
        ).show()
    }

    override fun showSendNotificationSuccess() {
        (activity as ApplyJoinActivity).showApplyTips()
    }

    /**
     * Like the other one-button dialogs, it passes an empty negative label and a null action, and
     * confirming finishes the activity.
     */
    override fun showEnAccountDialog() {
        val activity = activity as ApplyJoinActivity
        val yesText = activity.resources.getString(R.string.dialog_apply_tips_btn_ok)
        val yesAction = FinishActivityRunnable(activity)
        AlertDialogs.createConfirmDialog(
                activity,
                "",
                activity.resources.getString(R.string.dialog_en_account_message),
                yesText,
                "",
                activity,
                yesAction,
                null
        ).show()
    }

    override fun showProgress() {
        (activity as ApplyJoinActivity).showFetchLoading()
    }

    override fun showNoPermissionDialog(guid: String?) {
        val activity = activity as ApplyJoinActivity
        val yesText = activity.resources.getString(R.string.dialog_apply_tips_btn_ok)
        val yesAction = FinishActivityRunnable(activity)
        AlertDialogs.createConfirmDialog(
                activity,
                activity.resources.getString(R.string.dialog_no_permission_title),
                activity.resources.getString(R.string.dialog_no_permission_message),
                yesText,
                "",
                activity,
                yesAction,
                null
        ).show()
    }

    override fun showRequestFailedDialog() {
        val activity = activity as ApplyJoinActivity
        val yesText = activity.resources.getString(R.string.dialog_request_fail_btn_ok)
        val yesAction = FinishActivityRunnable(activity)
        AlertDialogs.createConfirmDialog(
                activity,
                "",
                activity.resources.getString(R.string.dialog_request_fail_message),
                yesText,
                "",
                activity,
                yesAction,
                null
        ).show()
    }

    /**
     * Confirming only closes the screen and does not start a login.
     */
    override fun showLoginDialog() {
        val activity = activity as ApplyJoinActivity
        val yesText = activity.resources.getString(R.string.dialog_apply_tips_btn_ok)
        val yesAction = FinishActivityRunnable(activity)
        AlertDialogs.createConfirmDialog(
                activity,
                "",
                activity.resources.getString(R.string.dialog_please_login_to_join),
                yesText,
                "",
                activity,
                yesAction,
                null
        ).show()
    }

    /**
     * Shown when the join result has body code 4011.
     */
    override fun showUnableJoinDialog() {
        val activity = activity as ApplyJoinActivity
        val yesText = activity.resources.getString(R.string.dialog_apply_tips_btn_ok)
        val yesAction = FinishActivityRunnable(activity)
        AlertDialogs.createConfirmDialog(
                activity,
                "",
                activity.resources.getString(R.string.dialog_unable_join_message),
                yesText,
                "",
                activity,
                yesAction,
                null
        ).show()
    }

    /**
     * Throws after release because the controller reference is cleared.
     */
    override fun onNewUrl(url: String?) {
        controller!!.handleJoinUrl(url)
    }

    private fun getSharingService(): SharingService {
        if (SharingService.instance == null) {
            synchronized(SharingService::class.java) {
                SharingService.instance = SharingService()
            }
        }
        return SharingService.instance!!
    }
}
