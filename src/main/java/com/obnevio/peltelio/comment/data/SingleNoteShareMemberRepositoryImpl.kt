/*
 * Reads and saves the members a single note is shared with, through two service endpoints. Both
 * suspend functions first resolve the note's attachment through fillNoteAttachment to get its
 * shardId and owner. They then add the shared-notebook token when the note is linked and run the
 * request through executeHttp, which suspends on ShareMemberCallback. The JSON reply is parsed
 * with Gson, and a false success flag is rethrown as an Exception carrying the server's msg.
 */
package com.obnevio.peltelio.comment.data

import android.app.Application
import com.evernote.Evernote
import com.evernote.client.Account2
import com.evernote.client.EvernoteService
import com.evernote.client.MessageSyncService
import com.evernote.sharing.NewSharingPresenter
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.AccountUtils
import com.google.gson.Gson
import com.obnevio.profile.bean.FetchValidSharedPrivilegeList
import com.obnevio.profile.bean.SaveSharedPrivilege
import com.obnevio.peltelio.comment.domain.entity.AttentionNoteMember
import device.DeviceInfo
import interceptor.AppEventBusHolder
import httprequest.ApiRequest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging3.Timber as Logger
import app.share.source.ShareSource as MemberSource
import messaging.AttachmentType
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import repository.SingleNoteShareMemberRepository
import kotlin.coroutines.suspendCoroutine

class SingleNoteShareMemberRepositoryImpl(
    val account: Account2,
    private val application: Application
) : SingleNoteShareMemberRepository {

    override suspend fun getMembers(guid: String?): List<AttentionNoteMember>? {
        // A missing guid is not an error here: it is logged and returns null, so callers must
        // handle null as well as an exception.
        if (guid == null) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(
                    4, null, null,
                    "\u3010SingleNoteShareMemberRepositoryImpl\u3011\u3010getMembers\u3011: guid null!!"
                )
            }
            return null
        }
        // The offline check runs before any IO, so an unreachable network fails fast with an
        // exception instead of waiting on a request.
        if (DisplayUtils.isNetworkUnreachable(application)) throw Exception("get members offline !!")

        return withContext(Dispatchers.IO) {
            val attachment = MessageSyncService.PermissionException().apply {
                this.guid = guid
                type = AttachmentType.NOTE
            }
            // Filling the attachment is what supplies shardId for the request below; it must run
            // before the params are added.
            account.messageUtil.fillNoteAttachment(attachment, guid)

            val apiRequest: ApiRequest = AppEventBusHolder.getInstance().newRequest()
            apiRequest.tag(this)
            apiRequest.url("${account.accountInfo.serviceUrl()}" + "/third/privilege/fetchValidSharedPrivilegeList")
            apiRequest.addParam("token", AccountUtils.accountManager().currentAccount().accountInfo.authToken())
            apiRequest.addParam("userAgent", DeviceInfo.getUserAgent())
            apiRequest.addParam("userId", account.userId().toString())
            apiRequest.addParam("guid", guid)
            apiRequest.addParam("shardId", attachment.shardId)

            // The token param is added only when getSharedNotebookToken finds a linked note and a
            // session token; otherwise the request goes without it.
            getSharedNotebookToken(account, guid)?.let {
                apiRequest.addParam("sharedNotebookToken", it)
                Unit
            }
            val returnValue = executeHttp(apiRequest)
            val fetchValidSharedPrivilegeList =
                Gson().fromJson(returnValue, FetchValidSharedPrivilegeList::class.java)

            // A parsed reply with success false becomes an exception whose message is the server's
            // msg, so callers see server-side refusals as failures.
            if (!fetchValidSharedPrivilegeList.success) {
                throw Exception(fetchValidSharedPrivilegeList.msg)
            }

            // Each membership keeps its recipientUserId and is given UNSHARE as a starting
            // privilege; null data or memberships yields null.
            fetchValidSharedPrivilegeList.data?.memberships?.map {
                AttentionNoteMember(
                    it.displayName.orEmpty(),
                    it.email.orEmpty(),
                    it.recipientUserId,
                    it.photoUrl,
                    MemberSource.SINGLE_SHARE_NOTE,
                    NewSharingPresenter.SharingPrivilege.UNSHARE
                )
            }
        }
    }

    override suspend fun saveSharedPrivilege(
        guid: String?,
        attentionNoteMembers: List<AttentionNoteMember>?
    ): Boolean {
        // Either argument being null short-circuits to false without any request, while server
        // failures below throw instead of returning false.
        if (guid == null || attentionNoteMembers == null) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(
                    4, null, null,
                    "\u3010SingleNoteShareMemberRepositoryImpl\u3011\u3010saveSharedPrivilege\u3011: null return : noteGuid : $guid members : $attentionNoteMembers"
                )
            }
            return false
        }

        return withContext(Dispatchers.IO) {
            val attachment = MessageSyncService.PermissionException().apply {
                this.guid = guid
                type = AttachmentType.NOTE
            }
            account.messageUtil.fillNoteAttachment(attachment, guid)

            val apiRequest: ApiRequest = AppEventBusHolder.getInstance().newRequest()
            apiRequest.tag(this)
            apiRequest.url("${account.accountInfo.serviceUrl()}" + "/third/privilege/saveSharedPrivilege")
            apiRequest.addParam("token", AccountUtils.accountManager().currentAccount().accountInfo.authToken())
            apiRequest.addParam("userAgent", DeviceInfo.getUserAgent())
            apiRequest.addParam("userId", account.userId().toString())
            // ownerId is the note owner's id taken from the filled attachment, which may differ
            // from the signed-in userId sent above.
            apiRequest.addParam("ownerId", attachment.userId.toString())
            apiRequest.addParam("shardId", attachment.shardId)
            apiRequest.addParam("guid", guid)

            val saveData = JSONObject()
            val recipientList = JSONArray()
            // If a JSONException occurs, it is only printed, and saveData may go out without a
            // recipientList.
            try {
                attentionNoteMembers.forEach {
                    JSONObject().apply {
                        put("userId", it.userId)
                        // The privilege travels as the enum's ordinal, so reordering
                        // SharingPrivilege changes the numbers the server receives.
                        put("privilege", it.privilege.ordinal)
                    }.let {
                        //it:   {"privilege":1,"userId":<id>}
                        recipientList.put(it)
                    }
                }
                saveData.put("recipientList", recipientList)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            val data = saveData.toString()
            apiRequest.addParam("saveData", data)

            getSharedNotebookToken(account, guid)?.let {
                apiRequest.addParam("sharedNotebookToken", it)
                Unit
            }

            val returnValue = executeHttp(apiRequest)
            val saveSharedPrivilege =
                Gson().fromJson(returnValue, SaveSharedPrivilege::class.java)

            // true is returned only after the server confirms success; every other outcome after
            // the null check is an exception.
            if (!saveSharedPrivilege.success) {
                throw Exception(saveSharedPrivilege.msg)
            }
            return@withContext true
        }
    }

    /**
     * Returns null for notes that are not linked and for any exception while getting the session.
     * A token is returned only when a linked notebook session with the note is found.
     */
    private fun getSharedNotebookToken(account: Account2, guid: String): String? {
        var token: String? = null

        return try {
            val uiHelper = AccountUtils.accountManager().currentAccount().uiHelper

            // The linked-note check uses the current account's uiHelper, while the session is
            // taken from the account passed in.
            if (uiHelper.isLinkedNote(guid)) {
                val session = EvernoteService.getSession(Evernote.getAppContext(), account.accountInfo)
                token = session.getLinkedNotebookSessionWithNote(Evernote.getAppContext(), guid)
                    ?.authenticationToken
                token
            } else token
        } catch (e: Exception) {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, e, "getSharedNBToken failed !")
            }
            token
        }
    }

    /**
     * The call suspends until ShareMemberCallback resumes it with the response body or throws on
     * HTTP failure.
     */
    private suspend fun executeHttp(apiRequest: ApiRequest): String? = suspendCoroutine {
        apiRequest.execute(ShareMemberCallback(it))
    }
}
