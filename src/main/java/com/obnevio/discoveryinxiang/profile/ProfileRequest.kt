/*
 * Sends authenticated POST requests to the account's profile service endpoints and publishes the
 * results on the default RxBus as ZYNetBaseBean events. requestProfile checks the endpoint name
 * and login, then builds the request on the calling thread. It gets a session token on a
 * background thread with doAsync, and adds parameters and executes on the UI thread. Successes and
 * errors alike go out as a bean carrying an HTTP code, with postErrorCode building the error
 * beans.
 */
package com.obnevio.discoveryinxiang.profile

import android.text.TextUtils
import interceptor.AppEventBusHolder as HttpRequest
import app.net.callback.ResponseHandler
import com.evernote.client.EvernoteService
import com.evernote.util.AccountUtils
import com.google.gson.Gson
import com.google.gson.internal.Primitives
import com.obnevio.discoveryinxiang.net.bean.ZYNetBaseBean
import com.obnevio.discoveryinxiang.net.bean.ZYNetQueryBean
import com.obnevio.discoveryinxiang.net.bean.ZYNetUpdateBean
import com.obnevio.rxbus.RxBus
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class ProfileRequest : ProfileApi {

    init {
        // Registers at construction on the default RxBus, the same bus that receives every result
        // bean.
        RxBus.getDefault().register(this)
    }

    /**
     * The lock only covers the setup on the calling thread, because the doAsync and uiThread
     * blocks run after this method returns.
     */
    @Synchronized
    fun requestProfile(baseUrl: String, vararg args: Any?) {
        // An empty endpoint name posts code 404 and returns before any request is built.
        if (TextUtils.isEmpty(baseUrl)) {
            postErrorCode(baseUrl, 404)
            return
        }

        val account = AccountUtils.accountManager().account
        // A logged-out account posts code 500 and sends no request.
        if (!account.isLoggedIn()) {
            postErrorCode(baseUrl, 500)
            return
        }
        val posBuilder = HttpRequest.getInstance()
                .post()
            .tag(this)

        // Example: baseUrl updateSpecialNotebook gives
        // serviceUrl/third/profile/updateSpecialNotebook.
        val url = "${account.info().getServiceUrl()}/third/profile/$baseUrl"
        posBuilder.url(url)


        doAsync {


            // Assigned inside doAsync, so the session and user store calls run on a background
            // thread.
            var token: String
            try {
                val info = EvernoteService.getSession(account)
                val authenticationToken = info.getAuthenticationToken()
                val session = EvernoteService.getSession(account)
                val userStoreClient = session.getUserStoreClient()

                try {
                    token = userStoreClient.createSessionAuthenticationToken(authenticationToken)
                } catch (e: Exception) {
                    // fall back to the account's own token
                    token = authenticationToken
                    e.printStackTrace()
                }
            } catch (e: Exception) {
                // Failing to get the session or its token posts 404 from the background thread and
                // skips the request; only token creation has the fallback.
                e.printStackTrace()
                return@doAsync postErrorCode(baseUrl, 404)
            }


            // Parameters are added and the request executed back on the UI thread, once token is
            // known.
            uiThread {

                posBuilder.addParam("userId", "${account.getUserId()}")
                // Callers must pass at least one extra argument; it is sent as type, and a null
                // becomes the text "null".
                posBuilder.addParam("type", "${args[0]}")
                posBuilder.addParam("token", token)
                // Only updateSpecialNotebook reads a second argument, sent as notebookGuid.
                if (baseUrl == "updateSpecialNotebook") {
                    posBuilder.addParam("notebookGuid", "${args[1]}")
                }
                posBuilder.execute(object : ResponseHandler() {
                    override fun onSuccess(code: Int, body: String?) {
                        // Only code 200 is parsed; any other code reaching onSuccess is posted as
                        // an error with that code.
                        when (code) {
                            200 -> {
                                // The endpoint name picks the bean: the fetch endpoint gives
                                // ZYNetQueryBean, update and delete give ZYNetUpdateBean, and any
                                // other name gives a bare ZYNetBaseBean.
                                val resultData: ZYNetBaseBean = when (baseUrl) {
                                    "fetchSpecialNotebookByUserIdAndType" -> try {
                                        // A body that fails to parse falls back to an empty bean
                                        // of the same type, so a 200 still posts a result.
                                        Primitives.wrap(ZYNetQueryBean::class.java).cast(Gson().fromJson(body, ZYNetQueryBean::class.java))
                                    } catch (e: Exception) {
                                        ZYNetQueryBean()
                                    }
                                    "updateSpecialNotebook" -> try {
                                        Primitives.wrap(ZYNetUpdateBean::class.java).cast(Gson().fromJson(body, ZYNetUpdateBean::class.java))
                                    } catch (e: Exception) {
                                        ZYNetUpdateBean()
                                    }
                                    "deleteSpecialNotebookByType" -> try {
                                        Primitives.wrap(ZYNetUpdateBean::class.java).cast(Gson().fromJson(body, ZYNetUpdateBean::class.java))
                                    } catch (e: Exception) {
                                        ZYNetUpdateBean()
                                    }

                                    else -> ZYNetBaseBean()
                                }
                                // Subscribers read the outcome from this code: 200 here, and the
                                // failing code in beans from postErrorCode.
                                resultData.setHttpCode(code)
                                RxBus.getDefault().post(resultData)
                            }

                            else -> postErrorCode(baseUrl, code)
                        }
                    }

                    override fun onFailure(code: Int, body: String?) {
                        // Failures post whatever code the handler reports.
                        postErrorCode(baseUrl, code)
                    }

                })
            }
        }


    }

    fun postErrorCode(baseUrl: String, code: Int) {
        // The when has only an else branch, so every endpoint gets a bare ZYNetBaseBean here.
        val resultData: ZYNetBaseBean = when (baseUrl) {
            else -> ZYNetBaseBean()
        }

        resultData.setHttpCode(code)

        // Errors go out on the same bus as successes, so subscribers get both as ZYNetBaseBean
        // events.
        RxBus.getDefault().post(resultData)
    }


}
