/*
 * Dagger factory whose get() builds a fresh AccountManager2 on every call, pulling one value from
 * each of seven providers. Whether those values are shared or new each time is decided by the
 * providers, not by this class.
 */
package com.evernote.client;

import android.content.Context;

import app.notification.ChannelSetup;
import com.evernote.messaging.NotificationManager;
import com.evernote.storage.StorageHelper2;
import com.evernote.util.AuthCookieHelper;
import com.evernote.util.CredentialStore;

/**
 * Builds {@link AccountManager2} instances from the injected dependencies.
 */
public final class ClientFactory implements dagger.internal.Factory {

    /**
     * Fields pair with the AccountManager2 constructor arguments by position, not by name:
     * messagingProvider, for example, supplies the NotificationManager.
     */
    private final javax.inject.Provider<Context> contextProvider;
    private final javax.inject.Provider<NotificationManager> messagingProvider;
    private final javax.inject.Provider<StorageHelper2> accountStorageProvider;
    private final javax.inject.Provider<account.AccountManager2> settingsProvider;
    private final javax.inject.Provider<ChannelSetup> cacheProvider;
    private final javax.inject.Provider<CredentialStore> threadProvider;
    private final javax.inject.Provider<AuthCookieHelper> prefsProvider;

    public ClientFactory(javax.inject.Provider<Context> contextProv,
                         javax.inject.Provider<NotificationManager> messagingProv,
                         javax.inject.Provider<StorageHelper2> accountStorageProv,
                         javax.inject.Provider<account.AccountManager2> settingsProv,
                         javax.inject.Provider<ChannelSetup> cacheProv,
                         javax.inject.Provider<CredentialStore> threadProv,
                         javax.inject.Provider<AuthCookieHelper> prefsProv) {
        contextProvider = contextProv;
        messagingProvider = messagingProv;
        accountStorageProvider = accountStorageProv;
        settingsProvider = settingsProv;
        cacheProvider = cacheProv;
        threadProvider = threadProv;
        prefsProvider = prefsProv;
    }

    @Override
    public Object get() {
        // Argument order must stay in step with the AccountManager2 constructor; Java evaluates
        // the arguments left to right, so the providers are called in this order on each get().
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
