package com.evernote.task.ui.presenter

import loadingdialog.a_2

class DismissDialogRunnable(val dialog: a_2) : Runnable {
  override fun run() {
    with(TaskConvertPresenter) {
      // Any exception thrown while dismissing is swallowed, so run never throws.
      runCatching {
        dialog.dismiss()
      }
    }
  }
}
