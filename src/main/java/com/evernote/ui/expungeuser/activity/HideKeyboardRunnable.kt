package com.evernote.ui.expungeuser.activity

import app.ui2.KeyboardHelper

class HideKeyboardRunnable(
    private val activity: VerifyExpungeUserActivity
) : Runnable {
    override fun run() {
        // Hides the soft keyboard tied to the input field shown (the code in phone mode, else the password) when run.
        KeyboardHelper.hideKeyboard(activity, activity.bindingOf().let { if (it.etVerifyCode.isShown) it.etVerifyCode else it.etPassword })
    }
}
