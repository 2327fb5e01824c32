/*
 * Handles taps on the widget buttons: the receiver checks the stored privacy-policy agreement and
 * hands the tapped action either to MiuiWidgetUtils.launchWidgetAction or to launchHomeWithAction.
 * The action string is passed through unchanged on both paths.
 */
package com.evernote.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evernote.util.AccountUtils;
import com.obnevio.utils.GlobalPrefs;
import logging2.Logger2;

/**
 * 小部件点击接收器
 */
public class EvernoteMIUIWidgetClickReceiver extends BroadcastReceiver {
    protected static final Logger2 logger = Logger2.forClass(EvernoteMIUIWidgetClickReceiver.class);

    /* 接收小部件点击的intent，已同意隐私政策时直接执行操作，否则先进入首页 */
    @Override
    public void onReceive(Context context, Intent intent) {
        // getAction may be null; it is only logged and forwarded as is.
        String action = intent.getAction();
        logger.info("onReceive action=" + action, null);
        boolean isAgree;
        // Which privacy pref key is checked depends on the account type and isChinaAccount().
        if (AccountUtils.accountManager().hasActiveAccount()) {
            isAgree = com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().isChinaAccount() ? GlobalPrefs.getBoolean(context, "sp_privacy_policy_is_agree", false) : GlobalPrefs.getBoolean(context, "sp_privacy_policy_is_agree_en", false);
        } else {
            // With no active account only sp_privacy_policy_is_agree is read, defaulting to false,
            // so a user who never answered is sent down the home path.
            isAgree = GlobalPrefs.getBoolean(context, "sp_privacy_policy_is_agree", false);
        }

        if (isAgree) {
            MiuiWidgetUtils.launchWidgetAction(context, action);
        } else {
            MiuiWidgetUtils.launchHomeWithAction(context, action);
        }

    }
}
