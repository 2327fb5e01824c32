/*
 * Runs a fixed connection check: wait 300 ms, request the device version, and poll every 100 ms
 * for up to 2 s until the connection is confirmed. It then confirms anyway, waits 300 ms and
 * finishes verification for the device. Errors still finish verification, and the verification job
 * reference is cleared on every exit.
 */
package com.obnevio.everreccard.manager

import com.evernote.ui.gallery.GalleryUtils
import kotlinx.coroutines.delay
import java.util.concurrent.CancellationException

/**
 * 验证连接（固定流程：初始化延迟 -> 发送验证 -> 等待确认 -> 收尾延迟 -> 完成）
 */
internal suspend fun EverRecCardManager.verifyConnection(connectingDevice: EverRecCardDevice) {
    try {
        GalleryUtils.logEverRecCardInfo("Manager 开始连接验证流程，等待蓝牙初始化...")
        
        // 步骤 1: 初始化延迟
        delay(300)
        
        // 步骤 2: 发送验证命令
        GalleryUtils.logEverRecCardInfo("Manager 发送验证命令（请求设备版本）...")
        requestDeviceVersion()
        
        // 步骤 3: 等待验证回调
        val startTime = System.currentTimeMillis()
        val timeout = 2000L
        
        // The loop exits once the flag is set or 2000 ms have passed since the request. For
        // example, a flag set at 450 ms ends it after about 500 ms.
        while (!isConnectionConfirmed() && System.currentTimeMillis() - startTime < timeout) {
            delay(100)
        }
        
        // 步骤 4: 直接确认连接成功
        confirmConnection()
        
        // 步骤 5: 收尾延迟
        delay(300)
        
        // 步骤 6: 完成验证
        finishConnectionVerification(connectingDevice)
        
        // This only picks the log message. The elapsed time here also includes the 300 ms tail
        // delay.
        if (System.currentTimeMillis() - startTime < timeout) {
            GalleryUtils.logEverRecCardInfo("Manager 设备连接验证成功 - name=${connectingDevice.name}, address=${connectingDevice.address}")
        } else {
            GalleryUtils.logEverRecCardInfo("Manager 设备连接验证超时，但已确认连接 - name=${connectingDevice.name}, address=${connectingDevice.address}")
        }
    } catch (e: Exception) {
        if (e !is CancellationException) {
            GalleryUtils.logEverRecCardError("Manager 连接验证流程异常", e)
        }
        // 异常情况下也完成验证
        finishConnectionVerification(connectingDevice)
        GalleryUtils.logEverRecCardInfo("Manager 连接验证异常，但已确认连接 - name=${connectingDevice.name}, address=${connectingDevice.address}")
    } finally {
        setVerificationJob(null)
    }
}
