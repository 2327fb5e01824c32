package com.evernote.messaging;

import android.content.Context;
import android.text.TextUtils;

import com.evernote.client.Account2;
import com.evernote.util.AccountUtils;

/**
 * Where work chat (sharing with people through messages) is hosted. It is off when no account is signed in, or when
 * the signed-in account has no message store to send through.
 */
public final class ShareHostActivity {
    private ShareHostActivity() {
    }

    /** True when work chat cannot be used on this device now. */
    public static boolean isDisabled(Context context) {
        Account2 account = AccountUtils.accountManager().getAccount();
        if (account == null || !account.isLoggedIn()) {
            return true;
        }
        return TextUtils.isEmpty(account.info().getMessageStoreUrl());
    }
}
