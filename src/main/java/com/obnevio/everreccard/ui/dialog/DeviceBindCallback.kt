/*
 * Parses the server's bind response for a scanned device and reports the outcome through onResult.
 * Network failure, unparsable JSON and every unrecognised or rejecting code lead to an error on
 * the sheet and onResult(false). Only the SUCCESS and MY_PEN codes store the device under the
 * account preferences and report true.
 */
package com.obnevio.everreccard.ui.dialog

import com.evernote.Evernote
import com.evernote.ui.gallery.GalleryUtils
import com.obnevio.R
import com.obnevio.everreccard.manager.EverRecCardDevice
import com.obnevio.everreccard.manager.ResumeOffsetManager
import com.obnevio.everscan.BindResultCode
import com.obnevio.utils.AccountPrefs
import app.net.callback.ResponseHandler as Callback

import org.json.JSONObject

/**
 * The only path to onResult(true) is a SUCCESS or MY_PEN code in onSuccess.
 */
internal class DeviceBindCallback(
    private val device: EverRecCardDevice,
    private val onResult: (Boolean) -> Unit,
    private val sheet: EverRecCardScanResultBottomSheet,
) : Callback() {

    override fun onFailure(statusCode: Int, error: String?) {
        GalleryUtils.logEverRecCardWarn(
            "EverRecCardScanResultBottomSheet:  绑定接口调用失败 statusCode = $statusCode, error = $error"
        )
        // The status code and error text are only logged; the user sees a generic network error
        // string.
        sheet.showConnectError(sheet.getString(R.string.everreccard_network_error))
        onResult(false)
    }

    override fun onSuccess(statusCode: Int, response: String) {
        GalleryUtils.logEverRecCardInfo(
            "EverRecCardScanResultBottomSheet:  绑定接口返回 statusCode = $statusCode, response = $response"
        )
        try {
            val bindResponse = JSONObject(response)
            val commonResponse = bindResponse.optJSONObject("commonResponse")
            // A missing commonResponse gives code -1 and an empty msg, which reach the else branch
            // unless some BindResultCode id is -1; if commonResponse exists but lacks code, optInt
            // returns 0.
            val code = commonResponse?.optInt("code") ?: -1
            val msg = commonResponse?.optString("msg") ?: ""

            GalleryUtils.logEverRecCardInfo(
                "EverRecCardScanResultBottomSheet:  绑定接口返回 code = $code, msg = $msg"
            )

            when {
                // MY_PEN is handled exactly like SUCCESS: the device is saved and true is
                // reported.
                code == BindResultCode.SUCCESS.id || code == BindResultCode.MY_PEN.id -> {
                        // 绑定成功，继续连接设备
                        GalleryUtils.logEverRecCardInfo("EverRecCardScanResultBottomSheet:  绑定成功")
                        
                        // 保存设备信息
                        val everRecCardDevice = device
                        GalleryUtils.logEverRecCardInfo(
                            "Preferences: 保存设备信息 - name=${everRecCardDevice.name}, address=${everRecCardDevice.address}"
                        )
                        // A failure to save is logged and swallowed, so the bind still reports
                        // success without a stored device.
                        try {
                            val savedDevice = ResumeOffsetManager.SavedDevice(
                                everRecCardDevice.name,
                                everRecCardDevice.address,
                                everRecCardDevice.productType
                            )
                            // Stored under the fixed key everreccard_last_device as a SavedDevice
                            // built from the name, address and product type.
                            AccountPrefs.putSerializable(
                                Evernote.getAppContext(),
                                "everreccard_last_device",
                                savedDevice
                            )
                        } catch (e: Exception) {
                            GalleryUtils.logEverRecCardError("Preferences: 保存设备信息失败", e)
                        }

                        onResult(true)
                    }

                    // Rejected because the device belongs to another account; no device info is
                    // saved.
                    code == BindResultCode.PEN_BINDED.id -> {
                        // 笔已被其他账户绑定
                        GalleryUtils.logEverRecCardInfo("EverRecCardScanResultBottomSheet:  笔已被其他账户绑定")
                        sheet.showConnectError(
                            sheet.getString(R.string.everreccard_device_binded_other_account)
                        )
                        onResult(false)
                    }

                    // Three separate account-side codes share one message.
                    code == BindResultCode.ACCOUNT_BINDED_STD.id
                      || code == BindResultCode.ACCOUNT_BINDED_PRO.id
                      || code == BindResultCode.ACCOUNT_BINDED_PIN.id -> {
                        // 该账户已有绑定其他设备
                        GalleryUtils.logEverRecCardInfo("EverRecCardScanResultBottomSheet:  该账户已有绑定其他设备")
                        sheet.showConnectError(
                            sheet.getString(R.string.everreccard_account_binded_other_device)
                        )
                        onResult(false)
                    }

                    else -> {
                        // 其他错误
                        GalleryUtils.logEverRecCardInfo(
                            "EverRecCardScanResultBottomSheet:  绑定失败，错误码: $code, 错误信息: $msg"
                        )
                        // The server's msg is placed into the string; when commonResponse was
                        // absent it is empty.
                        sheet.showConnectError(
                            sheet.getString(R.string.everreccard_bind_failed, msg)
                        )
                        onResult(false)
                    }
                }
        } catch (e: Exception) {
            // Reached when the response is not a JSON object, or when anything in the branches
            // above throws.
            GalleryUtils.logEverRecCardError(
                "EverRecCardScanResultBottomSheet:  解析绑定响应失败", e
            )
            // 解析失败，提示用户重试
            sheet.showConnectError(sheet.getString(R.string.everreccard_bind_failed_retry))
            onResult(false)
        }
    }
}
