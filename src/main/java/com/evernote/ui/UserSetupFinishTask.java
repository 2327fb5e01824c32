/*
 * Ends user setup: hides the progress bar, sends the desktop install email when it was requested
 * and not yet sent, then finishes with RESULT_OK (-1).
 */
package com.evernote.ui;

import com.evernote.util.DesktopUtil;

class UserSetupFinishTask implements Runnable {
    final UserSetupActivity activity;

    UserSetupFinishTask(UserSetupActivity userSetupActivity) {
        this.activity = userSetupActivity;
    }

    @Override
    public void run() {
        this.activity.setSmoothProgressBarVisibility(false);
        UserSetupActivity userSetupActivity = this.activity;
        // A negative getDesktopInstallEmailSent value counts as not sent; zero or more skips the
        // email.
        if (userSetupActivity.sendDesktopEmail && userSetupActivity.getAccount().getAccountInfo().getDesktopInstallEmailSent() < 0) {
            EvernoteActivity eNActivity = this.activity;
            DesktopUtil.sendDesktopEmail(eNActivity, eNActivity.getAccount(), false);
        }
        this.activity.setResult(-1);
        this.activity.finish();
    }
}
