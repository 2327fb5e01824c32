package com.evernote.client;

import android.content.Context;

import app.notification.ChannelSetup;
import com.evernote.messaging.MessagingManager;
import com.evernote.storage.StorageHelper2;
import com.evernote.util.AuthCookieHelper;
import com.evernote.util.CredentialStore;
import settings.AppSettings;

/**
 * Builds {@link AccountManager2} instances from the injected dependencies.
 */
public final class ClientFactory implements nr.b_2 {

    private final ss.a_2<Context> contextProvider;
    private final ss.a_2<MessagingManager> messagingProvider;
    private final ss.a_2<StorageHelper2> accountStorageProvider;
    private final ss.a_2<AppSettings> settingsProvider;
    private final ss.a_2<ChannelSetup> cacheProvider;
    private final ss.a_2<CredentialStore> threadProvider;
    private final ss.a_2<AuthCookieHelper> prefsProvider;

    /**
     * Stores the providers only; nothing is resolved until get() is called.
     */
    public ClientFactory(ss.a_2<Context> contextProv,
                         ss.a_2<MessagingManager> messagingProv,
                         ss.a_2<StorageHelper2> accountStorageProv,
                         ss.a_2<AppSettings> settingsProv,
                         ss.a_2<ChannelSetup> cacheProv,
                         ss.a_2<CredentialStore> threadProv,
                         ss.a_2<AuthCookieHelper> prefsProv) {
        contextProvider = contextProv;
        messagingProvider = messagingProv;
        accountStorageProvider = accountStorageProv;
        settingsProvider = settingsProv;
        cacheProvider = cacheProv;
        threadProvider = threadProv;
        prefsProvider = prefsProv;
    }

    /**
     * Every call asks each provider again and builds a new AccountManager2. Arguments follow the
     * constructor's parameter order, which must be kept if either side changes.
     */
    @Override
    public Object get() {
        return new AccountManager2(
                contextProvider.get(),
                messagingProvider.get(),
                accountStorageProvider.get(),
                settingsProvider.get(),
                cacheProvider.get(),
                threadProvider.get(),
                prefsProvider.get()
        );
    }
}
