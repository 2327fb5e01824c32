/*
 * Sends the blog-note "exists" and "unpublish" requests to the current account's service URL and
 * passes the replies to the callers' lambdas. Each request carries a sign-in token in an "auth"
 * header and the note GUID as the "noteGuid" parameter. ExistsCallback parses the reply, while
 * UnpublishCallback passes it straight on. The two interface methods only choose a token and
 * delegate to checkBlogNoteExists and unpublishBlogNote.
 */
package com.obnevio.peltelio.note.presenter

import com.evernote.util.AccountUtils
import com.evernote.util.StringUtils2
import app.net.callback.ResponseHandler as Callback
import interceptor.AppEventBusHolder
import httprequest.ApiRequest as ApiQuery
import httprequest.ApiRequest
import org.json.JSONException
import org.json.JSONObject

class BlogNoteRepositoryImpl : BlogNoteRepository {
    fun checkBlogNoteExists(bn: String, callback: (Boolean) -> String?) {
        // If reading the current account's token throws, the token is left empty and the request
        // is still sent.
        val token = try {
            AccountUtils.accountManager().getAccount().getInfo().getAuthToken()
        } catch (_: Exception) {
            ""
        }
        // An empty GUID answers false at once, and no request is made.
        if (StringUtils2.isEmpty(bn)) {
            callback.invoke(false)
            return
        }
        val query: ApiQuery = AppEventBusHolder.getInstance().get()
        query.addHeader("auth", token)
        query.addParam("noteGuid", bn)
        query.url(AccountUtils.accountManager().getAccount().getInfo().getServiceUrl() + "/third/discovery/client/restful/public/blog-note/exists")
        query.execute(ExistsCallback(callback))
    }

    fun unpublishBlogNote(
        token: String,
        bn: String,
        onSuccess: () -> String,
        onFailure: (String?) -> String?
    ) {
        val request: ApiRequest = AppEventBusHolder.getInstance().newRequest()
        request.addHeader("auth", token)
        request.addParam("noteGuid", bn)
        // The URL always comes from the current account, even when unpublish took the token from
        // another account.
        request.url(AccountUtils.accountManager().getAccount().getInfo().getServiceUrl() + "/third/discovery/client/restful/public/blog-note/unpublish")
        request.execute(UnpublishCallback(onSuccess, onFailure))
    }

    override fun checkBlogExists(noteGuid: String, callback: (Boolean) -> String?) = checkBlogNoteExists(noteGuid, callback)

    override fun unpublish(accountId: String?, noteGuid: String, onSuccess: () -> String, onFailure: (String?) -> String?) {
        val manager = AccountUtils.accountManager()
        // The accountId is compared with each account's user id as text, so "42" picks the account
        // whose getUserId() gives 42. A null or unmatched id falls back to the current account.
        val account = manager.getAccounts().firstOrNull { it.getUserId().toString() == accountId } ?: manager.getAccount()
        val token = try {
            account.getInfo().getAuthToken()
        } catch (_: Exception) {
            ""
        }
        // A null token is sent as an empty string.
        unpublishBlogNote(token ?: "", noteGuid, onSuccess, onFailure)
    }

    class ExistsCallback(private val mCallback: (Boolean) -> String?) :
        Callback() {
        override fun onSuccess(statusCode: Int, response: String) {
            // 成功
            val jsonObject = try {
                JSONObject(response)
            } catch (e: JSONException) {
                e.printStackTrace()
                // An unparseable reply returns without invoking mCallback, so the caller gets no
                // answer.
                return
            }
            // optBoolean gives false when the "exists" field is missing or is not a boolean.
            val ex = jsonObject.optBoolean("exists")
            mCallback.invoke(ex)
        }

        override fun onFailure(statusCode: Int, message: String?) {
            // Any failed request is reported as "not published".
            mCallback.invoke(false)
        }
    }

    class UnpublishCallback(
        private val onSuccess: () -> String,
        private val onFailure: (String?) -> String?
    ) : Callback() {
        override fun onSuccess(statusCode: Int, response: String) {
            onSuccess.invoke()
        }

        override fun onFailure(statusCode: Int, message: String?) {
            // A null message reaches onFailure as an empty string.
            onFailure.invoke(message.orEmpty())
        }
    }
}
