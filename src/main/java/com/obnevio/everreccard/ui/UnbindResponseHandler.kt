/*
 * Callback for the unbind request. A 2xx reply with a body is parsed as JSON, and its
 * commonResponse.code decides the result: code 0 removes the stored last-device entry, shows
 * success, closes the loading dialog and finishes the activity, while any other outcome closes the
 * loading dialog and shows a failure toast. When the manager reports a bound device, the success
 * steps are deferred through runWhenReady.
 */
package com.obnevio.everreccard.ui

import android.widget.Toast
import com.evernote.Evernote
import com.evernote.ui.gallery.GalleryUtils
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.utils.AccountPrefs
import fragmentdialog.dismissLoading
import app.net.callback.ResponseHandler as Callback
import org.json.JSONObject

/**
 * 解绑响应处理器
 * 处理解绑接口的成功和失败响应
 */
class UnbindResponseHandler(
    private val activity: EverRecCardDeviceActivity
) : Callback() {
    
    override fun onSuccess(statusCode: Int, response: String?) {
        try {
            GalleryUtils.logEverRecCardInfo("EverRecCardDeviceActivity: 解绑接口返回 statusCode = $statusCode, response = $response")
            
            // Example: a 200 with an empty body or a 500 with text both land in the failure branch
            // below, with the retry message rather than the network message.
            if (statusCode in 200..299 && !response.isNullOrEmpty()) {
                handleUnbindResponse(response)
            } else {
                // 请求失败
                activity.dismissLoading()
                GalleryUtils.logEverRecCardError("EverRecCardDeviceActivity: 解绑失败，statusCode = $statusCode")
                ToastUtils.show(activity.getString(R.string.everreccard_unbind_failed_retry), Toast.LENGTH_LONG)
            }
        } catch (e: Throwable) {
            // 关闭等待框
            activity.dismissLoading()
            ToastUtils.show(activity.getString(R.string.everreccard_unbind_failed_retry), Toast.LENGTH_LONG)
            GalleryUtils.logEverRecCardError("EverRecCardDeviceActivity: 解绑失败 onFailure", e)
        }
    }
    
    /**
     * Transport-level failure: unlike the failures in onSuccess, the user sees the network error
     * text.
     */
    override fun onFailure(statusCode: Int, response: String?) {
        // 关闭等待框
        activity.dismissLoading()
        GalleryUtils.logEverRecCardError("EverRecCardDeviceActivity: 解绑接口调用失败 statusCode = $statusCode, error = $response")
        ToastUtils.show(activity.getString(R.string.everreccard_network_error), Toast.LENGTH_LONG)
    }

    /**
     * 解析解绑接口的响应内容
     * @param response 响应内容
     */
    private fun handleUnbindResponse(response: String) {
        val jsonResponse = JSONObject(response)
        // A missing commonResponse gives null, which is not 0, so the reply counts as a failure.
        val responseCode = jsonResponse.optJSONObject("commonResponse")?.optInt("code")

        if (responseCode == 0) {
            GalleryUtils.logEverRecCardInfo("EverRecCardDeviceActivity: 解绑成功")
            
            // 解绑成功，清除设备绑定信息
            if (activity.manager.hasBoundDevice()) {
                
                // The clear, toast and finish happen only when the manager runs this block; any
                // throw inside is swallowed and leaves no log.
                activity.manager.runWhenReady {
                    try {

                        // 清除设备绑定信息
                        try {
                            // Removal errors are logged but do not stop the success toast and
                            // finish.
                            AccountPrefs.remove(Evernote.getAppContext(), "everreccard_last_device")
                            GalleryUtils.logEverRecCardDebug("Preferences: 设备信息已清除")
                        } catch (e: Exception) {
                            GalleryUtils.logEverRecCardError("Preferences: 清除设备信息失败", e)
                        }

                        ToastUtils.show(activity.getString(R.string.everreccard_unbind_success), Toast.LENGTH_LONG)
                        // 关闭等待框
                        activity.dismissLoading()
                        activity.finish()
                    } catch (e: Throwable) {
                        // 忽略异常
                    }
                }
                
            } else {
                // 清除设备信息
                try {
                    // Same steps as the deferred branch, run immediately because no device is
                    // bound.
                    AccountPrefs.remove(Evernote.getAppContext(), "everreccard_last_device")
                    GalleryUtils.logEverRecCardDebug("Preferences: 设备信息已清除")
                } catch (e: Exception) {
                    GalleryUtils.logEverRecCardError("Preferences: 清除设备信息失败", e)
                }

                ToastUtils.show(activity.getString(R.string.everreccard_unbind_success), Toast.LENGTH_LONG)
                // 关闭等待框
                activity.dismissLoading()
                activity.finish()
            }
        } else {
            // 解绑失败，获取错误信息
            val errorMsg = jsonResponse.optJSONObject("commonResponse")?.optString("msg")
            val errorProtoCode = jsonResponse.optJSONObject("commonResponse")?.optString("protoCode")
            GalleryUtils.logEverRecCardError("EverRecCardDeviceActivity: 解绑失败，responseCode = $responseCode, protoCode:$errorProtoCode, msg:$errorMsg")
            // 关闭等待框
            activity.dismissLoading()
            ToastUtils.show(activity.getString(R.string.everreccard_unbind_failed_retry), Toast.LENGTH_LONG)
        }
    }
}
