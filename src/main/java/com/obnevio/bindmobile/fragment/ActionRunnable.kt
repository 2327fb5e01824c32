package com.obnevio.bindmobile.fragment

import com.obnevio.R
import com.obnevio.everheadset.ui.SoldeLioSettingActivity
import logging3.Timber as Logger
import java.io.File

// Runs one of several actions with an argument, selected by type
class ActionRunnable(val target: Any, val argument: Any, val type: Int): Runnable {
    override fun run() {
        val target = target
        val argument = argument
        // Type 0 expects a BindMobileFragment and a String, 1 an SoldeLioSettingActivity and a
        // File; other types do nothing.
        when(type) {
            0 -> {
                target as BindMobileFragment
                argument as String
                target.binding?.mTVSendCode?.text = target.pluralsService.format(R.string.format_tip_resend, "N", argument)
            }
            1 -> {
                target as SoldeLioSettingActivity
                argument as File
                // The message is only built when level 5 logging is enabled.
                if (Logger.isLoggable(5, null)) {
                    val message = "蓝牙固件下载地址 ${SoldeLioSettingActivity.getFirmwareDirPathOf(target)}"
                    Logger.log(5, null, null, "[EVER_PIN] - $message")
                }
                SoldeLioSettingActivity.startOtaUpgrade(target, argument.path)
            }
        }
    }
}
