/*
 * Parses the bound-device list response and keeps the first listed device in account preferences
 * when subscribed. It checks the HTTP status, then the body, then commonResponse.code. It then
 * either saves the first entry of equipmentList as a ResumeOffsetManager.SavedDevice under
 * "everreccard_last_device" or removes that key when the list is missing or empty. Every path that
 * finishes normally or through a JSONException calls onCompleted once. The emitter is never
 * signalled, so callers learn of the outcome only through onCompleted.
 */
package com.obnevio.everreccard.helper

import android.text.TextUtils
import com.evernote.Evernote
import com.evernote.ui.gallery.GalleryUtils
import com.obnevio.everreccard.manager.EverRecCardDevice
import com.obnevio.utils.AccountPrefs
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import org.json.JSONException
import org.json.JSONObject

/**
 * 解析绑定设备列表并保存设备信息
 */
class EquipmentListParser(
    val statusCode: Int,
    val onCompleted: () -> Unit,
    val responseBody: String?
) : ObservableOnSubscribe<Any> {
    override fun subscribe(emitter: ObservableEmitter<Any>) {
        GalleryUtils.logEverRecCardDebug("pull everreccard list onSuccess statusCode = $statusCode")
        try {
            // A status outside 200..299, such as 404, ends here with no preference change.
            if (statusCode !in 200..299) {
                onCompleted()
            } else {
                val logMsg: String? = responseBody
                // A null or "" body also leaves the stored device untouched.
                if (logMsg.isNullOrEmpty()) {
                    onCompleted()
                } else {
                    val json = JSONObject(logMsg)
                    // 验证响应状态
                    val responseCode = json.optJSONObject("commonResponse")?.optInt("code")
                    // A missing commonResponse gives null and is treated as an error.
                    // {"commonResponse":{}} gives optInt's default of 0 and counts as success.
                    if (responseCode != 0) {
                        GalleryUtils.logEverRecCardInfo("pull everreccard list: responseCode错误:$responseCode")
                        onCompleted()
                    } else {
                        // 解析绑定设备列表
                        val equipmentList = json.optJSONArray("equipmentList")
                        // Only this branch saves. A missing or zero-length equipmentList goes to
                        // the clear branch instead.
                        if (equipmentList != null && equipmentList.length() > 0) {
                            // 获取第一个设备
                            val firstDevice = equipmentList.get(0) as JSONObject
                            // Only the first element is read and later entries are ignored. The
                            // cast above throws ClassCastException for a non-object entry, which
                            // the JSONException handler does not catch, so onCompleted is not
                            // reached on that path.
                            val address = firstDevice.optString("equipmentId", "")
                            val name = firstDevice.optString("equipmentName", "")
                            // 获取设备类型，如果没有则默认为空字符串
                            val productType = firstDevice.optString("type", "")
                            // Both id and name must be non-empty, while productType may be "". If
                            // either is empty, the stored device is neither replaced nor cleared.
                            if (!TextUtils.isEmpty(address) && !TextUtils.isEmpty(name)) {
                                // 创建 EverRecCardDevice 对象
                                val device = EverRecCardDevice(
                                    name = name,
                                    address = address,
                                    productType = productType
                                )
                                // 保存设备信息到 Preferences
                                GalleryUtils.logEverRecCardInfo("Preferences: 保存设备信息 - name=${device.name}, address=${device.address}")
                                try {
                                    // Writing under "everreccard_last_device" replaces any earlier
                                    // device. The clear branch removes the same key.
                                    val savedDevice = com.obnevio.everreccard.manager.ResumeOffsetManager.SavedDevice(
                                        name = device.name,
                                        address = device.address,
                                        productType = device.productType
                                    )
                                    AccountPrefs.putSerializable(
                                        Evernote.getAppContext(),
                                        "everreccard_last_device",
                                        savedDevice
                                    )
                                } catch (e: Exception) {
                                    // A failed save is only logged, and control still reaches
                                    // onCompleted below.
                                    GalleryUtils.logEverRecCardError("Preferences: 保存设备信息失败", e)
                                }
                                GalleryUtils.logEverRecCardInfo("pull everreccard list: 保存设备信息成功 - name=$name, address=$address")
                            } else {
                                onCompleted()
                                // Returning here keeps onCompleted from running a second time at
                                // the shared call below.
                                return
                            }
                        } else {
                            // 没有绑定设备，清除本地保存的设备信息
                            try {
                                AccountPrefs.remove(Evernote.getAppContext(), "everreccard_last_device")
                                GalleryUtils.logEverRecCardDebug("Preferences: 设备信息已清除")
                            } catch (e: Exception) {
                                GalleryUtils.logEverRecCardError("Preferences: 清除设备信息失败", e)
                            }
                            GalleryUtils.logEverRecCardInfo("pull everreccard list: 无绑定设备，清除本地信息")
                        }
                        // Reached after either the save or the clear branch.
                        onCompleted()
                    }
                }
            }
        } catch (e: JSONException) {
            // A malformed body such as "abc" fails in the JSONObject constructor and lands here
            // before any preference write.
            onCompleted()
            GalleryUtils.logEverRecCardError("pull everreccard list error", e)
        }
    }
}
