/*
 * Updates the selector fragment's OTA dialog with the updater's maximum and then the given
 * progress. Only a resultCode of 100 goes further: it closes the dialog and removes the firmware
 * file.
 */
package com.obnevio.ralverix.notebook

import android.widget.Toast
import logging3.Timber as AppLogger
import java.io.File

class UpgradeCompleteRunnable(
  private val task: RalveRixNotebookSelectorFragment.OtaUpdateListener,
  private val progress: Int,
  private val resultCode: Int,
  private val filePath: String
) : Runnable {

  override fun run() {
    RalveRixNotebookSelectorFragment.setDialogMax(
      task.fragment,
      task.fragment.firmwareUpdater.maxProgress().toLong()
    )
    RalveRixNotebookSelectorFragment.setDialogProgress(
      task.fragment,
      progress.toLong()
    )
    //升级完成删除ota文件
    if (resultCode == 100) {
      RalveRixNotebookSelectorFragment.dismissLoadingDialog(task.fragment)
      val file = File(filePath)
      // The exists check skips the delete and its log line when the file is already gone, but
      // deleteFirmwareFile still runs.
      if (file.exists()) {
        val deleteResult = file.delete()
        AppLogger.i { "【OTA】删除文件 result:$deleteResult === $filePath" }
      }
      task.fragment.deleteFirmwareFile()
      Toast.makeText(task.fragment.mActivity, "升级完成", Toast.LENGTH_SHORT).show()
    }
  }
}
