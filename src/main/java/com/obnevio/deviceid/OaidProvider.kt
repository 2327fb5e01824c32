/*
 * Fetches the OAID through MdidSdkHelper and hands it to queued callbacks. getOaid retries
 * InitCert until it has once returned true, queues the callback, then calls InitSdk with this
 * object as the listener. Codes 1008610 and 1008614 are only logged, which leaves delivery to
 * onSupport. Any other code, or an exception (treated as code 1), sends an empty string to all
 * waiting callbacks. Whichever dispatch runs first drains the queue, so a later one finds it
 * empty.
 */
package com.obnevio.deviceid

import com.bun.miitmdid.core.MdidSdkHelper
import com.bun.miitmdid.interfaces.IIdentifierListener
import com.bun.miitmdid.interfaces.IdSupplier
import com.obnevio.deviceid.util.DeviceIdManager
import logging3.Timber as Logger
import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean

class OaidProvider : IIdentifierListener {

    /**
     * Becomes true only when InitCert returns true; after an exception or a false return, the next
     * getOaid call tries again.
     */
    private val initialized = AtomicBoolean(false)

    /**
     * 结果回调，可以同时接收多个回调
     */
    private val onGetCallbacks by lazy {
        Collections.synchronizedList(mutableListOf<(String) -> Unit>())
    }

    @Synchronized
    private fun dispatchResult(value: String?) {
        val result = value ?: ""
        // Loops until the list is empty, so a callback queued while draining gets this same
        // result; a null value is passed on as an empty string.
        while (onGetCallbacks.isNotEmpty()) {
            val callback = onGetCallbacks.removeFirstOrNull()
            // 回调总会被执行并且只会被执行一次
            callback?.invoke(result)
        }
    }

    /**
     * 获取oaid
     */
    fun getOaid(callback: (String) -> Unit) {
        // 初始化设置证书
        if (initialized.get().not()) {
            // 错误结果切面，容错处理
            kotlin.runCatching {
                // 初始化证书
                initialized.set(
                    MdidSdkHelper.InitCert(
                        DeviceIdManager.getInstance().context,
                        DeviceIdManager.getInstance().certificate
                    )
                )
            }.exceptionOrNull()?.let {
                if (Logger.isLoggable(5, null)) {
                    Logger.log(5, null, it, "【设备唯一标识】 证书初始化异常")
                }
            }
            // 二次确认证书是否初始化成功
            if (initialized.get().not()) {
                if (Logger.isLoggable(5, null)) {
                    Logger.log(5, null, null, "【设备唯一标识】 证书初始化失败")
                }
            }
        }
        // 先监听
        onGetCallbacks.add(callback)
        // 错误结果切面，容错处理
        val result = kotlin.runCatching {
            // 初始化获取oaid的时候需要判断是否调用异常，种种原因可能导致调用Api的时候出现意外
            MdidSdkHelper.InitSdk(
                DeviceIdManager.getInstance().context,
                false,
                true,
                false,
                false,
                this
            )
        }
        // An InitSdk exception is only logged; the call then goes on with code 1, which lands in
        // the else branch below as unknown and so counts as a failure.
        result.exceptionOrNull()?.let {
            if (Logger.isLoggable(5, null)) {
                Logger.log(5, null, it, "【设备唯一标识】 初始化sdk异常")
            }
        }
        // 调用异常时按结果码1处理
        (result.getOrNull() ?: 1).let {
            //【1008610】：获取接口是同步的
            //【1008611】：不支持的设备厂商
            //【1008612】：不支持的设备
            //【1008613】：加载配置文件出错
            //【1008614】：获取接口是同步的
            //【1008615】：sdk调用出错
            //【1008616】：证书未初始化或证书无效

            val resultCode = it
            when (resultCode) {
                1008610 -> "获取接口是同步的"
                1008611 -> "不支持的设备厂商"
                1008612 -> "不支持的设备"
                1008613 -> "加载配置文件出错"
                1008614 -> "获取接口是同步的"
                1008615 -> "sdk调用出错"
                1008616 -> "证书未初始化或证书无效"
                else -> "未知的结果码:$resultCode"
            }.also {
                // Success only logs and waits for onSupport; every other code goes to
                // logInitFailure, which answers all pending callbacks with an empty string.
                when (resultCode) {
                    1008610 -> logInitSuccess(it)
                    1008614 -> logInitSuccess(it)
                    else -> logInitFailure(it)
                }
            }
        }
    }

    override fun onSupport(supplier: IdSupplier?) {
        // A null supplier counts as a failure, so queued callbacks still get an answer.
        if (supplier == null) {
            logInitFailure("supplier为null")
        } else {
            dispatchResult(supplier.oaid)
            logInitSuccess("oaid:${supplier.oaid}")
        }
    }

    private fun logInitFailure(value: String) {
        "【初始化sdk失败】$value".let {
            if (Logger.isLoggable(5, null)) {
                Logger.log(5, null, null, "【设备唯一标识】 $it")
            }
            dispatchResult("")
        }
    }

    private fun logInitSuccess(value: String) {
        "【初始化sdk成功】$value".let {
            if (Logger.isLoggable(5, null)) {
                Logger.log(5, null, null, "【设备唯一标识】 $it")
            }
        }
    }
}
