package push;

import android.content.Context;

import com.evernote.client.Account2;
import com.evernote.client.AccountInfo2;
import com.evernote.client.AccountManager2;
import com.evernote.util.AccountUtils;

import app.push.PushTagManager;
import logging2.Logger2;

/**
 * Sets up push notifications once a user has signed in (the landing's last step): binds this install to the push
 * service if it is not yet, and tags the device with the signed-in account's service level, pay method and business
 * kind, so that pushes aimed at those groups reach it.
 */
public final class PushNotificationConfigHelper {

    private static final Logger2 LOGGER = Logger2.forClass(PushNotificationConfigHelper.class);

    private PushNotificationConfigHelper() {
    }

    public static void configure(Context context) {
        if (!PushBinder.isBound()) {
            PushBinder.bind();
        }
        AccountManager2 accountManager = AccountUtils.accountManager();
        if (accountManager == null || !accountManager.hasActiveAccount()) {
            LOGGER.debug("configure(): no signed-in account to tag", null);
            return;
        }
        Account2 account = accountManager.getActiveAccountOrDefault();
        AccountInfo2 info = account.getAccountInfo();
        if (info == null) {
            return;
        }
        PushTagManager.updateServiceLevelTag(info.getServiceLevel());
        PushTagManager.updatePayMethodTag(account);
        if (info.isBusinessUser()) {
            PushTagManager.updateBusinessTag(account);
        }
    }
}
