/*
 * Drives joining a shared note from a profile/joinGroup link. It parses the link, asks the sharing
 * service for the note's privilege, and reacts to the results through RxBus subscriber methods,
 * turning each one into a presenter call. The link's guid, shardId, ownerId and channel are kept
 * in fields, so handleJoinUrl must run before the handlers that read them. A privilege result
 * either shows a dialog, opens the note, or sends a join request, and that request's result may
 * insert a local record before the note opens. The presenter starts permission requests itself,
 * and only their result is handled here.
 */
package com.obnevio.profile.join

import android.net.Uri
import androidx.annotation.Keep
import applyjoin.ApplyJoinContract
import com.obnevio.rxbus.RxBus
import com.evernote.MiscUtils
import com.evernote.client.MessageSyncService
import com.evernote.client.tracker.Tracker
import com.evernote.util.AccountUtils
import com.obnevio.profile.bean.FetchSharedPublicLinkPrivilege
import com.obnevio.profile.bean.JoinSharedNote
import com.obnevio.profile.bean.SendNotification
import com.obnevio.profile.db.ProfileDbMaintenance
import com.obnevio.rxbus.RxBusSubscribe
import logging2.Logger2 as Logger
import sharing.SharingService
import java.net.HttpURLConnection

/**
 * The presenter is nullable. Most calls use ?., but the calls that show or hide a loading view use
 * !! and throw if it is null.
 */
class ApplyJoinController(private val presenter: ApplyJoinContract?) {

    companion object {
        protected val LOGGER = Logger.forClass(ApplyJoinController::class.java)
    }

    /**
     * These fields hold the query parameters of the last accepted link. Each valid link overwrites
     * them, and the response handlers read them later.
     */
    private var guid: String? = null
    private var channel: String? = null
    private var ownerId: String? = null
    private var shardId: String? = null


    /**
     * Registers for RxBus events before any check, so even a null or unrelated URL leaves the
     * controller subscribed. Only a logged-in China account gets past the checks. For example, a
     * logged-in non-China account gets the account dialog and no request is sent.
     */
    fun handleJoinUrl(url: String?) {
        RxBus.getDefault().register(this)
        if (url == null) {
            return
        }
        if (!url.contains("profile/joinGroup")) {
            return
        }
        if (!AccountUtils.accountManager().isLoggedIn()) {
            presenter?.showLoginDialog()
        } else {
            if (AccountUtils.accountManager().getAccount().getAccountInfo().isChinaAccount()) {
                val uri = Uri.parse(url)
                MiscUtils.appendAndLog(StringBuilder("Scheme"), url, LOGGER, null)
                if (uri != null) {
                    guid = uri.getQueryParameter("guid")
                    shardId = uri.getQueryParameter("shardId")
                    ownerId = uri.getQueryParameter("ownerId")
                    channel = uri.getQueryParameter("channel")
                    MiscUtils.appendAndLog(StringBuilder("mShareId"), shardId.toString(), LOGGER, null)
                    // Opens the fetch loading view, which onResponseSharedPublicLinkPrivilege
                    // closes later through hideLoadingView.
                    presenter!!.showProgress()
                    // A missing guid is sent as an empty string, and the other two arguments are
                    // always empty here.
                    getSharingService().fetchSharedLinkPrivilege(guid.orEmpty(), "", "")
                }
            } else {
                presenter?.showEnAccountDialog()
            }
        }
    }

    /**
     * Handles the result of a permission request and first hides the join loading view that
     * requestPermission opened. Success needs a transport status of 200 and a body code that
     * matches "200" when compared as text. For example, httpCode 200 with code "4011" shows the
     * failure dialog.
     */
    @RxBusSubscribe
    @Keep
    fun onResponseFromSendNotification(event: SendNotification?) {
        presenter!!.hideProgress()
        if (event == null) {
            presenter?.showRequestFailedDialog()
            return
        }
        if (event.httpCode != HttpURLConnection.HTTP_OK) {
            presenter?.showRequestFailedDialog()
        } else {
            if (HttpURLConnection.HTTP_OK.toString() == event.code) {
                presenter?.showSendNotificationSuccess()
            } else {
                presenter?.showRequestFailedDialog()
            }
        }
    }

    /**
     * Handles the join request sent for privilege 2. Body code 200 tracks the channel, starts a
     * message sync and then opens the note. Code 4011 shows its own dialog, and any other code
     * shows the generic failure dialog. No loading view is hidden here.
     */
    @RxBusSubscribe
    @Keep
    fun onResponseFromJoinSharedNote(event: JoinSharedNote?) {
        if (event == null) {
            presenter?.showRequestFailedDialog()
            return
        }

        if (event.httpCode != HttpURLConnection.HTTP_OK) {
            presenter?.showRequestFailedDialog()
            return
        }


        when (event.code) {
            HttpURLConnection.HTTP_OK -> {
                Tracker.trackEvent("SHARING_NOTE", "Member_from", channel, null)
                MessageSyncService.startSync(AccountUtils.accountManager().getAccount())
                // A missing or non-numeric ownerId skips the local insert and opens the note
                // directly.
                val owner = ownerId?.toIntOrNull()
                if (owner == null) {
                    presenter?.openJoinedNote(guid, shardId)
                } else {
                    insertAttachments(owner, guid, shardId)
                }
            }
            4011 -> {
                presenter?.showUnableJoinDialog()
            }
            else -> {
                presenter?.showRequestFailedDialog()
            }
        }
    }

    /**
     * Inserts a local record for the joined note and opens the note only after the database calls
     * finish.
     */
    private fun insertAttachments(ownerId: Int, guid: String?, shareId: String?) {
        ProfileDbMaintenance.insertAttachment(guid.orEmpty(), shareId.orEmpty(), ownerId, object : ProfileDbMaintenance.FinishCallback {
            override fun finish() {
                // Reads the current fields when the insert completes
                presenter?.openJoinedNote(this@ApplyJoinController.guid, this@ApplyJoinController.shardId)
            }
        })
    }


    /**
     * Handles the privilege lookup started by handleJoinUrl. For userRole 0 the privilege decides:
     * 0 shows the no-permission dialog, 1 offers to apply, and 2 joins at once. Roles 1 and 2 open
     * the note through two different presenter calls. For example, role 0 with privilege 2 sends
     * joinSharedNote, and the flow continues in onResponseFromJoinSharedNote.
     */
    @RxBusSubscribe
    @Keep
    fun onResponseSharedPublicLinkPrivilege(event: FetchSharedPublicLinkPrivilege?) {
        presenter!!.hideLoadingView()
        // A null event closes the screen without a dialog, unlike in the other handlers.
        if (event == null) {
            presenter?.finishActivity()
            return
        }
        if (event.httpCode != HttpURLConnection.HTTP_OK) {
            presenter?.showRequestFailedDialog()
            return
        }
        when (event.code) {
            HttpURLConnection.HTTP_OK -> {
                val data = event.data
                if (data == null) {
                    presenter?.finishActivity()
                } else {
                    val userRole = data.userRole
                    val privilege = data.privilege
                    // The dialogs and the join request use the guid from the response, which
                    // shadows the field, while shardId still comes from the link.
                    val guid = data.guid
                    when (userRole) {
                        // A privilege value outside 0 to 2 matches no branch, so nothing happens
                        // and the screen stays open.
                        0 -> when (privilege) {
                            0 -> {
                                presenter!!.showNoPermissionDialog(guid)
                            }
                            1 -> {
                                presenter!!.showApplyPermissionDialog(guid, channel)
                            }
                            2 -> {
                                val userId = AccountUtils.accountManager().getAccount().getInfo().getUserId().toString()
                                getSharingService().joinSharedNote(guid, userId)
                            }
                        }
                        1 -> {
                            presenter?.openJoinedNote(guid, shardId)
                        }
                        2 -> {
                            presenter?.openNoteForRole(guid, shardId)
                        }
                        else -> {
                            presenter?.finishActivity()
                        }
                    }
                }
            }
            // Body code 500 shows the failure dialog, and any other code except 200 just finishes
            // the activity.
            500 -> {
                presenter?.showRequestFailedDialog()
            }
            else -> {
                presenter?.finishActivity()
            }
        }
    }


    /**
     * Creates the shared SharingService instance on first use and returns the stored one after
     * that.
     */
    private fun getSharingService(): SharingService {
        if (SharingService.instance == null) {
            synchronized(SharingService::class.java) {
                SharingService.instance = SharingService()
            }
        }
        return SharingService.instance!!
    }
}
