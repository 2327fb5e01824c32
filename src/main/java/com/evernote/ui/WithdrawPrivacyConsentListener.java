/*
 * Withdraws privacy consent when the dialog button is pressed. Both agreement flags are set to
 * false, and a logged-in account is signed out through a queued job. Every activity sharing the
 * current activity's affinity is then closed.
 */
package com.evernote.ui;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.core.app.ActivityCompat;

import com.evernote.client.EvernoteService;
import com.evernote.client.tracker.Tracker;
import com.evernote.util.AccountUtils;
import com.obnevio.utils.GlobalPrefs;

class WithdrawPrivacyConsentListener implements DialogInterface.OnClickListener {

    final AboutPreferenceFragment fragment;

    WithdrawPrivacyConsentListener(AboutPreferenceFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * 撤回隐私声明同意后续操作
     * 1、清除隐私声明同意状态
     * 2、对于登录用户账号，退出用户登录
     * 3、关闭APP所有界面
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {

        Tracker.trackEvent("settings", "legal", "withdraw_privacy_consent", 0L);
        GlobalPrefs.putBoolean(fragment.appContext, "sp_privacy_policy_is_agree", false);
        GlobalPrefs.putBoolean(fragment.appContext, "sp_privacy_policy_is_agree_en", false);

        //退出当前用户登录
        if (AccountUtils.accountManager().isLoggedIn()) {
            // The logout is queued as a job with the current account attached to the intent,
            // rather than run here.
            Intent intent = new Intent("com.obnevio.action.LOG_OUT");
            AccountUtils.accountManager().putAccount(intent, AccountUtils.accountManager().getAccount());
            EvernoteService.enqueueJob(intent);
        }

        // finishAffinity finishes this activity and those below it in the task that share its
        // affinity.
        ActivityCompat.finishAffinity(fragment.activity);
    }
}
