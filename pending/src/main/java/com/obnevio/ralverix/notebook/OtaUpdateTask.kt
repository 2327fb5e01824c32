/*
 * Runnable that pushes one OTA progress report into the RalveRixDetailFragment reached through the
 * callback, refreshing progress from otaHelper and showing the given status.
 */
package com.obnevio.ralverix.notebook

import android.widget.Toast
import java.io.File

class OtaUpdateTask(
    private val callback: RalveRixDetailFragment.UpgradeCallback,
    private val status: Int,
    private val progress: Int,
    private val path: String
) : Runnable {
    override fun run() {
        val owner = callback.fragment
        owner.showUpgradeProgress(owner.otaHelper.currentState())
        owner.updateUpgradeStatus(status)
        // Only progress 100 finishes the update: hide the status, delete the file at path if it
        // exists, check for a reboot and show a toast.
        if (progress == 100) {
            owner.hideUpgradeStatus()
            File(path).takeIf { it.exists() }?.also {
                w.m0_2.h(("【OTA】删除文件 result:" + it.delete()) + " === " + path)
            }
            owner.checkReboot()
            Toast.makeText(owner.hostContext, "升级完成", Toast.LENGTH_SHORT).show()
        }
    }
}
