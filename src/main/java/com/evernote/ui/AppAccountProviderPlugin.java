package com.evernote.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.activity.contextaware.ContextAware;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.savedstate.SavedStateRegistry;
import androidx.savedstate.SavedStateRegistryOwner;

import com.evernote.android.state.StateSaver;
import com.evernote.client.Account2;
import com.evernote.client.AccountManager2;
import com.evernote.util.AccountUtils;

import io.reactivex.disposables.Disposable;

/**
 * Gives a screen or a fragment its account: the one named in its intent (or arguments), else the
 * one of its host screen, else the active account. The account is kept across recreation, is put
 * into every intent the host starts, and, while the host listens, follows the active account when
 * it changes.
 */
public class AppAccountProviderPlugin<T extends AppAccountProviderPlugin.AccountHost> implements DefaultLifecycleObserver {

    private static final String STATE_KEY = "AppAccountProviderPlugin";

    /**
     * A screen or fragment that works on one account.
     */
    public interface AccountHost {

        @NonNull
        Account2 getAccount();

        boolean isListeningToAccountChanges();

        Activity self();

        void onActiveAccountChanged(@NonNull Account2 account);
    }

    Account2 mAccount;
    int mActiveAccountId;
    int mAccountId;

    private final T mHost;
    private Disposable mActiveAccountDisposable;

    public AppAccountProviderPlugin(T host) {
        mHost = host;
        if (host instanceof SavedStateRegistryOwner) {
            ((SavedStateRegistryOwner) host).getSavedStateRegistry().registerSavedStateProvider(STATE_KEY, () -> {
                Bundle state = new Bundle();
                if (mAccount != null) {
                    StateSaver.saveInstanceState(AppAccountProviderPlugin.this, state);
                }
                return state;
            });
        }
        if (host instanceof LifecycleOwner) {
            ((LifecycleOwner) host).getLifecycle().addObserver(this);
        }
        // A screen reads its account in its own onCreate, before the lifecycle's ON_CREATE: the account is worked
        // out as soon as the screen has its intent and restored state.
        if (host instanceof ContextAware) {
            ((ContextAware) host).addOnContextAvailableListener(context -> getAccount());
        }
    }

    /**
     * The account, worked out the first time it is asked for.
     */
    @NonNull
    public Account2 getAccount() {
        if (mAccount == null) {
            restoreOrResolve();
        }
        return mAccount;
    }

    private void restoreOrResolve() {
        if (mHost instanceof SavedStateRegistryOwner) {
            SavedStateRegistry registry = ((SavedStateRegistryOwner) mHost).getSavedStateRegistry();
            if (registry.isRestored()) {
                Bundle state = registry.consumeRestoredStateForKey(STATE_KEY);
                if (state != null && !state.isEmpty()) {
                    StateSaver.restoreInstanceState(this, state);
                }
            }
        }
        if (mAccount == null) {
            mAccount = resolveAccount();
        }
        mAccountId = mAccount.getUserId();
        mActiveAccountId = AccountUtils.accountManager().getActiveAccountOrDefault().getUserId();
    }

    private Account2 resolveAccount() {
        AccountManager2 accountManager = AccountUtils.accountManager();
        Account2 account = null;
        if (mHost instanceof Fragment) {
            Fragment fragment = (Fragment) mHost;
            account = accountManager.getAccountFromBundle(fragment.getArguments());
            if (account == null && fragment.getActivity() instanceof AccountHost) {
                account = ((AccountHost) fragment.getActivity()).getAccount();
            }
        }
        if (account == null) {
            Activity activity = mHost.self();
            account = accountManager.getAccountFromIntentOrActive(activity != null ? activity.getIntent() : null);
        }
        return account;
    }

    @Override
    public void onCreate(@NonNull LifecycleOwner owner) {
        getAccount();
        if (mHost.isListeningToAccountChanges()) {
            mActiveAccountDisposable = AccountUtils.accountManager().getActiveAccountObservable()
                    .subscribe(new AccountProviderConsumer(this));
        }
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        if (mActiveAccountDisposable != null) {
            mActiveAccountDisposable.dispose();
            mActiveAccountDisposable = null;
        }
    }

    /**
     * Puts the account into an intent that names none yet, so the started screen works on it too.
     */
    public void attachAccount(Intent intent) {
        if (intent != null && !intent.hasExtra("EXTRA_ACCOUNT_ID")) {
            AccountUtils.accountManager().putAccountExtra(intent, getAccount());
        }
    }

    /**
     * A new intent that names another account switches the host to it.
     */
    public void handleNewIntent(Intent intent) {
        Account2 account = AccountUtils.accountManager().getAccountFromIntent(intent);
        if (account != null && !account.equals(mAccount)) {
            setAccount(account, false);
        }
    }

    /**
     * Sets the host's account, and with changeActive makes it the active account as well.
     */
    public void setAccount(@NonNull Account2 account, boolean changeActive) {
        boolean changed = !account.equals(mAccount);
        mAccount = account;
        mAccountId = account.getUserId();
        if (changeActive) {
            AccountUtils.accountManager().setActiveAccount(account);
            mActiveAccountId = account.getUserId();
        }
        if (changed) {
            mHost.onActiveAccountChanged(account);
        }
    }

    /**
     * The active account changed: a host that showed the old active account follows it.
     */
    void onAccountChanged(@NonNull Account2 account, boolean shouldRefreshUI) {
        int oldActiveAccountId = mActiveAccountId;
        mActiveAccountId = account.getUserId();
        if (mAccount != null && mAccountId != oldActiveAccountId) {
            return;
        }
        mAccount = account;
        mAccountId = account.getUserId();
        if (shouldRefreshUI) {
            mHost.onActiveAccountChanged(account);
        }
    }
}
