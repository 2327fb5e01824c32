/*
 * Sends note-sharing, public-link and contact requests to an account's service and delivers each
 * outcome as an event on the shared message bus. Callers name an operation as a type string and
 * pass its arguments by position, and request() checks the account, resolves tokens on a
 * background thread, fills in the parameters for that type on the UI thread and executes the call.
 * Every outcome, whether success, HTTP failure or local failure, is posted as a ProfileBaseBean
 * subclass chosen by the same type string, carrying an HTTP-style code. Results never return to
 * the caller, so listeners tell answers apart by bean class and code.
 */
package com.obnevio.profile.presenter

import android.text.TextUtils
import android.util.Log
import httprequest.ApiRequest
import app.net.callback.ResponseHandler as Callback
import com.evernote.Evernote
import com.evernote.client.EvernoteService
import com.evernote.util.AccountUtils
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.obnevio.profile.bean.DeleteSharedPrivilege
import com.obnevio.profile.bean.FetchContactedUserByIdList
import com.obnevio.profile.bean.FetchContactedUserList
import com.obnevio.profile.bean.FetchSharedPrivilegeByUserId
import com.obnevio.profile.bean.FetchSharedPublicLinkPrivilege
import com.obnevio.profile.bean.FetchValidSharedPrivilegeList
import com.obnevio.profile.bean.FetchValidSharedUserCount
import com.obnevio.profile.bean.GetPublicLink
import com.obnevio.profile.bean.JoinSharedNote
import com.obnevio.profile.bean.ProfileBaseBean
import com.obnevio.profile.bean.QuitSharing
import com.obnevio.profile.bean.SaveContactedUser
import com.obnevio.profile.bean.SavePublicLinkPrivilege
import com.obnevio.profile.bean.SaveSharedPrivilege
import com.obnevio.profile.bean.SearchContactedUserList
import com.obnevio.profile.bean.SendNotification
import com.obnevio.profile.bean.SendPublicLinkInvitationEmail
import com.obnevio.profile.bean.StopSharing
import com.obnevio.profile.bean.UpdatePublicLinkPrivilege
import com.evernote.client.Account2
import interceptor.AppEventBusHolder
import logging3.Timber as AppLogger
import device.DeviceInfo
import com.obnevio.rxbus.RxBus as MessageBus
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class ProfilePresenter : ProfileContract, AnkoLogger {

    /**
     * Registers this instance with the default bus as soon as it is constructed; beans posted by
     * request() and postBean() go through the same default bus.
     */
    init {
        MessageBus.getDefault().register(this)
    }


    /**
     * Returns the authentication token of the linked-notebook session holding the note with this
     * guid, or null. It gives null when the current account's UI helper does not report the note
     * as linked, when no linked-notebook session is found, or when any step throws. A throw is
     * only logged at ERROR level, so a null result does not say which case occurred. The linked
     * check uses the account manager's current account, while the session comes from the account
     * passed in.
     */
    private fun getSharedNotebookToken(account: Account2, guid: String): String? {
        var sharedNotebookToken: String? = null
        try {
            val uiHelper = AccountUtils.accountManager().account.uiHelper
            if (uiHelper.isLinkedNote(guid)) {
                val session = EvernoteService.getSession(Evernote.getAppContext(),
                        account.accountInfo)
                val linkedNotebookSession = session.getLinkedNotebookSessionWithNote(Evernote.getAppContext(), guid)
                if (linkedNotebookSession != null) {
                    sharedNotebookToken = linkedNotebookSession.authenticationToken
                }
            }
        } catch (e: Exception) {
            if (AppLogger.isLoggable(Log.ERROR, null)) {
                AppLogger.log(Log.ERROR, null, e, "getSharedNBToken failed !")
            }
        }

        return sharedNotebookToken
    }

    /**
     * The lock covers only the synchronous part: validating, choosing the URL and creating the
     * request. The token work and execution in doAsync run after it is released, so calls on
     * several threads can still overlap in flight.
     */
    @Synchronized
    override fun request(type: String, vararg args: Any?) {
        // An empty type matches no case in postBean, so the listener gets a plain ProfileBaseBean
        // with code 404.
        if (TextUtils.isEmpty(type)) {
            postBean(type, 404)
            return
        }

        val account = AccountUtils.accountManager().account
        // An unusable account is reported as code 500 with the bean class for this type, and no
        // request is built.
        if (!account.isUsable()) {
            postBean(type, 500)
            return
        }

        val request: ApiRequest = AppEventBusHolder.getInstance().newRequest()
        // The tag ties the request to this presenter.
        request.tag = this


        // Only the two contact-list types use the profile path; every other type, unknown ones
        // included, goes to the privilege path. For example, "quitSharing" gives
        // <serviceUrl>/third/privilege/quitSharing.
        request.url = if (type == "fetchContactedUserList" || type == "searchContactedUserList")
            account.accountInfo.serviceUrl + "/third/profile/" + type
        else
            account.accountInfo.serviceUrl + "/third/privilege/" + type


        // Token lookups may talk to the service, so they run on a background thread. Building the
        // parameters and executing the request then happen in the uiThread block below.
        doAsync {
            var session: String
            try {

                // Requests on notes in linked notebooks also carry the shared notebook token
                when (type) {
                    "fetchSharedPublicLinkPrivilege",
                    "saveSharedPrivilege",
                    "fetchValidSharedPrivilegeList",
                    "getPublicLink" -> {
                        // For these four types args[0] is the note guid, the same value later sent
                        // as "guid". The extra parameter is added only when a linked-notebook
                        // token is found.
                        val token = getSharedNotebookToken(account, args[0].toString())
                        if (token != null) {
                            request.addParam("sharedNotebookToken", token)
                        }

                    }

                    else -> {
                    }
                }

                // Any exception from here to the end of the outer try skips the request and is
                // reported as 404.
                val authToken = EvernoteService.getSessionForAccount(account).authenticationToken

                // Logs only whether the token is empty, never its value.
                if (Log.isLoggable(loggerTag, Log.INFO)) {
                    Log.i(loggerTag, "authToken --- ${if (authToken.isNullOrEmpty()) "empty" else "<hidden>"}")
                }

                // Tries to exchange the auth token for a session authentication token from the
                // user store. If that throws, the raw auth token is used instead, so a failed
                // exchange does not stop the request.
                try {
                    val temp = EvernoteService.getSessionForAccount(account)
                    session = temp.userStoreClient.createSessionAuthenticationToken(authToken)
                } catch (e: Exception) {
                    session = authToken
                }

                // As above, only emptiness is logged.
                if (Log.isLoggable(loggerTag, Log.INFO)) {
                    Log.i(loggerTag, "session --- ${if (session.isEmpty()) "empty" else "<hidden>"}")
                }

            } catch (e: Exception) {

                // A failure to get the account's session lands here. The listener receives the
                // bean class for this type with code 404, and the network request is never
                // executed.
                e.printStackTrace()

                if (Log.isLoggable(loggerTag, Log.INFO)) {
                    Log.i(loggerTag, "failed url --- $type")
                }

                postBean(type, 404)
                return@doAsync
            }


            uiThread {

                // "token" holds the exchanged session token, or the raw auth token after the
                // fallback.
                request.addParam("token", session)

                // The user agent goes with every type, unknown ones included.
                val deviceInfo = DeviceInfo.getUserAgent()
                request.addParam("userAgent", deviceInfo)


                // Each branch reads args by position, and toString() turns a null argument into
                // the text "null" instead of failing. A type missing here is still sent, but
                // carries only token, userAgent and any sharedNotebookToken.
                when (type) {
                    "fetchContactedUserByIdList" -> {
                        // Expects args = [userIdList, auditNickname]. This is the only branch with
                        // form parameters that does not send the account's userId.
                        request.addParam("userIdList", args[0].toString())
                        request.addParam("auditNickname", args[1].toString())
                    }

                    "searchContactedUserList" -> {
                        // Expects args = [searchKey]. The userId comes from the account, not from
                        // the caller.
                        request.addParam("userId", account.userId.toString())
                        request.addParam("searchKey", args[0].toString())
                    }

                    "saveContactedUser" -> {
                        request.addParam("userId", account.userId.toString())
                        // Expects args = [saveData], sent as its string form.
                        request.addParam("saveData", args[0].toString())
                    }

                    "fetchSharedPublicLinkPrivilege" -> {
                        // Expects args = [guid, shardId, title]. The guid has already been used
                        // above for the linked-notebook token lookup.
                        request.addParam("userId", account.userId.toString())
                        request.addParam("guid", args[0].toString())
                        request.addParam("shardId", args[1].toString())
                        request.addParam("title", args[2].toString())
                    }

                    "fetchContactedUserList" -> {
                        request.addParam("userId", account.userId.toString())
                        // Expects args = [offset, pageSize]; both are sent as text, so for example
                        // 0 and 20 become "0" and "20".
                        request.addParam("offset", args[0].toString())
                        request.addParam("pageSize", args[1].toString())
                    }

                    "savePublicLinkPrivilege" -> {
                        request.addParam("userId", account.userId.toString())
                        // Expects args = [guid, privilege].
                        request.addParam("guid", args[0].toString())
                        request.addParam("privilege", args[1].toString())
                    }

                    "saveSharedPrivilege" -> {
                        request.addParam("userId", account.userId.toString())
                        // Expects args = [guid, ownerId, shardId, title, saveData], so five
                        // positional values in this exact order.
                        request.addParam("guid", args[0].toString())
                        request.addParam("ownerId", args[1].toString())
                        request.addParam("shardId", args[2].toString())
                        request.addParam("title", args[3].toString())
                        request.addParam("saveData", args[4].toString())
                    }

                    "fetchSharedPrivilegeByUserId" -> {
                        request.addParam("userId", account.userId.toString())
                        // Expects args = [guid].
                        request.addParam("guid", args[0].toString())
                    }

                    "fetchValidSharedPrivilegeList" -> {
                        request.addParam("userId", account.userId.toString())
                        // Expects args = [guid, shardId]. This is one of the types that may also
                        // carry sharedNotebookToken.
                        request.addParam("guid", args[0].toString())
                        request.addParam("shardId", args[1].toString())
                    }

                    "quitSharing" -> {
                        request.addParam("userId", account.userId.toString())
                        // Expects args = [guid, shardId].
                        request.addParam("guid", args[0].toString())
                        request.addParam("shardId", args[1].toString())
                    }

                    "fetchValidSharedUserCount" -> {
                        request.addParam("userId", account.userId.toString())
                        // Expects args = [guid].
                        request.addParam("guid", args[0].toString())
                    }

                    "joinSharedNote" -> {
                        request.addParam("userId", account.userId.toString())
                        // Expects args = [guid, email].
                        request.addParam("guid", args[0].toString())
                        request.addParam("email", args[1].toString())
                    }

                    "deleteSharedPrivilege" -> {
                        request.addParam("userId", account.userId.toString())
                        // Expects args = [guid, recipientUserId].
                        request.addParam("guid", args[0].toString())
                        request.addParam("recipientUserId", args[1].toString())
                    }

                    "sendNotification" -> {
                        // Sends a JSON body instead of only form parameters. The body repeats the
                        // session token and userId, while the token and userAgent parameters added
                        // above are still attached. Expects args = [receiver JsonArray,
                        // yxbjAccount, subType, guid, customData].
                        val jsonObj = JsonObject()
                        jsonObj.addProperty("token", session)
                        jsonObj.addProperty("userId", account.userId.toString())
                        // A null receiver list becomes an empty JSON array, so "receiverId" is
                        // always an array.
                        val array = args[0] as JsonArray? ?: JsonArray()
                        jsonObj.add("receiverId", array)
                        jsonObj.addProperty("yxbjAccount", args[1].toString())
                        jsonObj.addProperty("subType", args[2].toString())
                        jsonObj.addProperty("guid", args[3].toString())
                        jsonObj.addProperty("customData", args[4].toString())

                        // The body is a compact JSON string, for example
                        // {"token":"…","userId":"42","receiverId":[],…}.
                        request.body = jsonObj.toString()
                    }

                    "stopSharing" -> {
                        request.addParam("userId", account.userId.toString())
                        // Expects args = [guid].
                        request.addParam("guid", args[0].toString())
                    }

                    "sendPublicLinkInvitationEmail" -> {
                        // Also sends a JSON body. Expects args = [emails JsonArray, publicLink].
                        val jsonObj = JsonObject()
                        jsonObj.addProperty("token", session)
                        jsonObj.addProperty("userId", account.userId.toString())
                        // The cast needs args[0] to be a JsonArray; here no empty-array default is
                        // supplied for null.
                        jsonObj.add("emailList", args[0] as JsonArray)
                        jsonObj.addProperty("publicLink", args[1].toString())
                        request.body = jsonObj.toString()
                    }

                    "updatePublicLinkPrivilege" -> {
                        // Expects args = [guid, prePrivilege, privilege, permission]; both the
                        // previous and the new privilege are sent.
                        request.addParam("userId", account.userId.toString())
                        request.addParam("guid", args[0].toString())
                        request.addParam("prePrivilege", args[1].toString())
                        request.addParam("privilege", args[2].toString())
                        request.addParam("permission", args[3].toString())
                    }

                    "getPublicLink" -> {
                        // Expects seven args in order: guid, shardId, title, privilege, channel,
                        // linkPrivilege, permission. The guid is also used for the
                        // sharedNotebookToken lookup.
                        request.addParam("userId", account.userId.toString())
                        request.addParam("guid", args[0].toString())
                        request.addParam("shardId", args[1].toString())
                        request.addParam("title", args[2].toString())
                        request.addParam("privilege", args[3].toString())
                        request.addParam("channel", args[4].toString())
                        request.addParam("linkPrivilege", args[5].toString())
                        request.addParam("permission", args[6].toString())
                    }

                    else -> {
                    }
                }

                // Both callbacks end by posting exactly one bean. The failure path keeps only the
                // code and drops the error text.
                request.execute(object : Callback() {
                    override fun onFailure(code: Int, error: String) {
                        Log.d("profile", "profile send notification failed:")
                        postBean(type, code)
                    }

                    override fun onSuccess(code: Int, response: String) {
                        // A response that arrives with any code other than 200 counts as a
                        // failure. The listener gets an empty bean of the type's class carrying
                        // that code, for example 403.
                        if (code != 200) {
                            postBean(type, code)
                            Log.d("profile", "profile sharing http failed")
                        } else {

                            Log.d("profile", "profile sharing http success:")
                            // Each known type is parsed into its own bean class. If Gson throws on
                            // a malformed body, an empty instance of the same class is used, so
                            // listeners still receive the expected class.
                            var bean: ProfileBaseBean = when (type) {
                                "fetchContactedUserByIdList" -> {
                                    try {
                                        Gson().fromJson(response, FetchContactedUserByIdList::class.java)
                                    } catch (e: Exception) {
                                        FetchContactedUserByIdList()
                                    }

                                }

                                "searchContactedUserList" -> {

                                    try {
                                        Gson().fromJson(response, SearchContactedUserList::class.java)
                                    } catch (e: Exception) {
                                        SearchContactedUserList()
                                    }
                                }
                                "saveContactedUser" -> {
                                    try {
                                        Gson().fromJson(response, SaveContactedUser::class.java)
                                    } catch (e: Exception) {
                                        SaveContactedUser()
                                    }
                                }

                                "fetchSharedPublicLinkPrivilege" -> {
                                    try {
                                        Gson().fromJson(response, FetchSharedPublicLinkPrivilege::class.java)
                                    } catch (e: Exception) {
                                        FetchSharedPublicLinkPrivilege()
                                    }
                                }

                                "fetchContactedUserList" -> {
                                    try {
                                        Gson().fromJson(response, FetchContactedUserList::class.java)
                                    } catch (e: Exception) {
                                        FetchContactedUserList()
                                    }
                                }

                                "savePublicLinkPrivilege" -> {
                                    try {
                                        Gson().fromJson(response, SavePublicLinkPrivilege::class.java)
                                    } catch (e: Exception) {
                                        SavePublicLinkPrivilege()
                                    }
                                }

                                "saveSharedPrivilege" -> {
                                    try {
                                        Gson().fromJson(response, SaveSharedPrivilege::class.java)
                                    } catch (e: Exception) {
                                        SaveSharedPrivilege()
                                    }

                                }

                                "fetchSharedPrivilegeByUserId" -> {

                                    try {
                                        Gson().fromJson(response, FetchSharedPrivilegeByUserId::class.java)
                                    } catch (e: Exception) {
                                        FetchSharedPrivilegeByUserId()
                                    }
                                }
                                "fetchValidSharedPrivilegeList" -> {

                                    try {
                                        Gson().fromJson(response, FetchValidSharedPrivilegeList::class.java)
                                    } catch (e: Exception) {
                                        FetchValidSharedPrivilegeList()
                                    }

                                }
                                "quitSharing" -> {
                                    try {
                                        Gson().fromJson(response, QuitSharing::class.java)
                                    } catch (e: Exception) {
                                        QuitSharing()
                                    }
                                }
                                "fetchValidSharedUserCount" -> {
                                    try {
                                        Gson().fromJson(response, FetchValidSharedUserCount::class.java)
                                    } catch (e: Exception) {
                                        FetchValidSharedUserCount()
                                    }
                                }
                                "joinSharedNote" -> {
                                    try {
                                        Gson().fromJson(response, JoinSharedNote::class.java)
                                    } catch (e: Exception) {
                                        JoinSharedNote()
                                    }
                                }
                                "deleteSharedPrivilege" -> {
                                    try {
                                        Gson().fromJson(response, DeleteSharedPrivilege::class.java)
                                    } catch (e: Exception) {
                                        DeleteSharedPrivilege()
                                    }
                                }

                                "sendNotification" -> {
                                    try {
                                        Gson().fromJson(response, SendNotification::class.java)
                                    } catch (e: Exception) {
                                        SendNotification()
                                    }
                                }

                                "stopSharing" -> {
                                    try {
                                        Gson().fromJson(response, StopSharing::class.java)
                                    } catch (e: Exception) {
                                        StopSharing()
                                    }
                                }
                                "sendPublicLinkInvitationEmail" -> {
                                    try {
                                        Gson().fromJson(response, SendPublicLinkInvitationEmail::class.java)
                                    } catch (e: Exception) {
                                        SendPublicLinkInvitationEmail()
                                    }
                                }

                                "updatePublicLinkPrivilege" -> {
                                    try {
                                        Gson().fromJson(response, UpdatePublicLinkPrivilege::class.java)
                                    } catch (e: Exception) {
                                        UpdatePublicLinkPrivilege()
                                    }
                                }

                                "getPublicLink" -> {
                                    try {
                                        Gson().fromJson(response, GetPublicLink::class.java)
                                    } catch (e: Exception) {
                                        GetPublicLink()
                                    }
                                }


                                else -> {
                                    // An unknown type that reaches the server and gets 200 is
                                    // reported as a plain ProfileBaseBean.
                                    ProfileBaseBean()
                                }
                            }

                            // The code is set to 200 even when parsing fell back to an empty bean.
                            // A listener can only spot that case from the bean's empty contents.
                            bean.setHttpCode(200)
                            // Success and failure both go through the same bus, so a listener
                            // cannot tell from the post itself which request a bean answers beyond
                            // its class.
                            MessageBus.getDefault().post(bean)
                            return
                        }
                        return
                    }
                })
            }
        }
    }


    /**
     * Builds the failure event for request(): an empty bean of the class that matches the type, or
     * a plain ProfileBaseBean for an empty or unknown type. The code says what went wrong: 404 for
     * an empty type or a failed token lookup, 500 for an unusable account, and otherwise the code
     * from the HTTP callback. For example, postBean("quitSharing", 500) posts an empty QuitSharing
     * with code 500.
     */
    private fun postBean(type: String, code: Int) {
        // This mapping lists the same type strings as the success parser in request(). A type
        // added to one should be added to the other, or its failures and successes will arrive as
        // different classes.
        var bean: ProfileBaseBean = when (type) {
            "fetchContactedUserByIdList" -> {
                FetchContactedUserByIdList()
            }

            "searchContactedUserList" -> {
                SearchContactedUserList()
            }
            "saveContactedUser" -> {
                SaveContactedUser()
            }

            "fetchSharedPublicLinkPrivilege" -> {
                FetchSharedPublicLinkPrivilege()
            }

            "fetchContactedUserList" -> {
                FetchContactedUserList()
            }

            "savePublicLinkPrivilege" -> {
                SavePublicLinkPrivilege()
            }

            "saveSharedPrivilege" -> {
                SaveSharedPrivilege()
            }

            "fetchSharedPrivilegeByUserId" -> {
                FetchSharedPrivilegeByUserId()
            }
            "fetchValidSharedPrivilegeList" -> {
                FetchValidSharedPrivilegeList()
            }
            "quitSharing" -> {
                QuitSharing()
            }
            "fetchValidSharedUserCount" -> {
                FetchValidSharedUserCount()
            }
            "joinSharedNote" -> {
                JoinSharedNote()
            }
            "deleteSharedPrivilege" -> {
                DeleteSharedPrivilege()
            }
            "sendNotification" -> {
                SendNotification()
            }
            "stopSharing" -> {
                StopSharing()
            }
            "sendPublicLinkInvitationEmail" -> {
                SendPublicLinkInvitationEmail()
            }

            "updatePublicLinkPrivilege" -> {
                UpdatePublicLinkPrivilege()
            }

            "getPublicLink" -> {
                GetPublicLink()
            }

            else -> {
                ProfileBaseBean()
            }
        }

        // Unlike the success path, the bean here is always empty and only the code carries
        // information.
        bean.setHttpCode(code)
        MessageBus.getDefault().post(bean)
    }

}
