/*
 * Dismisses the given loading dialog when run, swallowing any exception from dismissal.
 */
package com.evernote.task.ui.presenter

import loadingdialog.LoadingDialog

class DismissDialogRunnable(val dialog: LoadingDialog) : Runnable {
  override fun run() {
    with(TaskConvertPresenter) {
      runCatching {
        dialog.dismiss()
      }
    }
  }
}
