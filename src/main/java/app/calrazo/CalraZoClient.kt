/*
 * Asks the account's service which equipment is bound to the signed-in user, updates the shared
 * DeviceStore from the reply, and then asks whether any equipment had been bound. searchEquipments
 * posts to the searchEquipments path. Its reply goes to BindListCallback, whose onSuccess moves
 * the parsing onto an io scheduler through BindListSubscriber. That subscriber stores the first
 * listed device, or marks the stored one recycled when the list is empty. It then sends a
 * hadBindEquipments request that HadBindCallback answers. Both requests take their URL prefix and
 * auth header from serviceUrl and authToken.
 */
package app.calrazo

import android.text.TextUtils
import app.calrazo.store.DeviceStore
import interceptor.AppEventBusHolder as HttpManager
import app.net.callback.ResponseHandler
import com.evernote.Evernote
import com.evernote.util.AccountUtils
import com.obnevio.R
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.schedulers.Schedulers
import logging3.Timber as Logger
import org.json.JSONException
import org.json.JSONObject

object CalraZoClient {

    /**
     * onSuccess does no parsing on the thread that delivers the reply. It wraps the work in an
     * Observable subscribed on Schedulers.io(), so the store writes and the follow-up request run
     * there.
     */
    private class BindListCallback : ResponseHandler() {

        override fun onSuccess(statusCode: Int, response: String?) {
            Observable.create(BindListSubscriber(statusCode, response)).subscribeOn(Schedulers.io()).observeOn(
                Schedulers.io()).subscribe()
        }

        /**
         * A failed request is only logged. The store is not touched and no hadBindEquipments
         * request is sent.
         */
        override fun onFailure(statusCode: Int, response: String?) {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null,
                    "[EVER_PIN] - " + "pull calrazo bind list errorCode:$statusCode errorMsg:$response")
            }
        }

        /**
         * Runs its whole body once when subscribed, using the status and body captured in
         * onSuccess. It never emits to or completes the emitter.
         */
        private class BindListSubscriber(
            val statusCode: Int,
            val response: String?
        ) : ObservableOnSubscribe<Unit> {

            override fun subscribe(emitter: ObservableEmitter<Unit>) {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null,
                        "[EVER_PIN] - " + "pull calrazo list onSuccess statusCode = $statusCode" + ", response = $response" + ", currentThread.name = ${Thread.currentThread().name}")
                }
                try {
                    // This return leaves subscribe entirely, so a non-2xx reply such as 404 skips
                    // both the store update and the follow-up request.
                    if (statusCode !in 200..299) {
                        return
                    }
                    val jsonObject = JSONObject(response)
                    val communsResponse =
                        jsonObject.optJSONObject("commonResponse")
                    // A missing commonResponse makes code null, and null is also != 0, so such a
                    // reply is dropped the same way as a nonzero code.
                    val code = communsResponse?.optInt("code")
                    if (code != 0) {
                        return
                    }
                    val equipmentList = jsonObject.optJSONArray("equipmentList")
                    // A missing equipmentList counts as 0, so it is handled exactly like an empty
                    // list.
                    val bindedPenCount = equipmentList?.length() ?: 0
                    if (Logger.isLoggable(4, null)) {
                        Logger.log(4, null, null, "[EVER_PIN] - " + "pull calrazo list bindedPenCount = $bindedPenCount")
                    }
                    // With nothing bound, the stored device is marked recycled and persisted only
                    // if it has an equipmentId. A store with an empty id is left as it is.
                    if (bindedPenCount <= 0) {
                        deviceStore().apply {
                            if (!TextUtils.isEmpty(getDevice().equipmentId)) {
                                getDevice().recycled = true //设置为已回收
                                persistDevice()
                            }
                        }
                    } else {
                        // Only element 0 is saved, as its JSON text. For a list of three devices,
                        // entries 1 and 2 are ignored.
                        val device = equipmentList?.get(0) as JSONObject
                        deviceStore().saveDevice(device.toString())
                    }
                } catch (ex: JSONException) {
                    if (Logger.isLoggable(6, null)) {
                        Logger.log(6, null, null, "[EVER_PIN] - " + "pull calrazo list ex = $ex")
                    }
                }
                val callback = HadBindCallback()
                // When the account is no longer logged in, HadBindCallback.onFailure is called
                // directly with 404 and a generic message, and that handler only logs.
                if (!AccountUtils.accountManager().isLoggedIn()) {
                    callback.onFailure(
                        404,
                        Evernote.getInstance().getString(R.string.generic_communications_error)
                    )
                } else {
                    if (Logger.isLoggable(4, null)) {
                        Logger.log(4, null, null, "[EVER_PIN] - " + "serviceUrl = ${serviceUrl()}")
                    }
                    val jsonObject = JSONObject()
                    jsonObject.put("type", 2)
                    HttpManager.getInstance().newRequest().apply {
                        url(serviceUrl() + "/third/equipment/hadBindEquipments")
                        addHeader("auth", authToken())
                        body = jsonObject.toString()
                        execute(callback)
                    }
                }
            }
        }
    }

    // Creates the shared DeviceStore on first use (double-checked locking).
    private fun deviceStore(): DeviceStore {
        if (DeviceStore.instance == null) {
            synchronized(DeviceStore::class.java) {
                if (DeviceStore.instance == null) {
                    DeviceStore.instance = DeviceStore()
                }
            }
        }
        return DeviceStore.instance!!
    }

    /**
     * Returns an empty string when logged out or when reading account info throws. In that case
     * the request URL is just the bare path.
     */
    private fun serviceUrl() =
        if (AccountUtils.accountManager().isLoggedIn()) {
            try {
                AccountUtils.accountManager().account.info().serviceUrl
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }
        } else {
            ""
        }

    /**
     * Same fallback as serviceUrl: an empty auth header value when logged out or when account info
     * throws.
     */
    private fun authToken() =
        if (AccountUtils.accountManager().isLoggedIn()) {
            try {
                AccountUtils.accountManager().account.info().authToken
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }
        } else {
            ""
        }

    /**
     * Entry point of the flow. The body is {"type":2}. When logged out, BindListCallback.onFailure
     * is called with 404 and only logs, so nothing later in the chain runs.
     */
    fun searchEquipments() {
        val callback: BindListCallback = BindListCallback()
        if (!AccountUtils.accountManager().isLoggedIn()) {
            callback.onFailure(
                404,
                Evernote.getInstance().getString(R.string.generic_communications_error)
            )
            return
        } else {
            val jsonObject = JSONObject()
            jsonObject.put("type", 2)
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null,
                    "[EVER_PIN] - " + "serviceUrl = ${serviceUrl()}" + ", json = $jsonObject")
            }
            HttpManager.getInstance().newRequest().apply {
                url(serviceUrl() + "/third/equipment/searchEquipments")
                addHeader("auth", authToken())
                body = jsonObject.toString()
                execute(callback)
            }
        }
    }

}
