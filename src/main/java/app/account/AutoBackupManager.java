/*
 * Copies the current account's email into a private preferences file, where it is kept as the last
 * user email. The singleton's AccountListener follows the active account. On each change it
 * detaches from the old account's preferences, attaches to the new one if it is active, and copies
 * the backed-up keys. It copies them again whenever one of those keys changes in the account's
 * preferences. Writes go through PrefsEditor, which stages a value only when it differs from the
 * stored one and applies only if something was staged.
 */
package app.account;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.client.Account2;
import com.evernote.client.AppAccountChangedEvent;
import com.evernote.util.AccountUtils;

import java.util.Collections;
import java.util.List;

import logging2.Logger2;

public class AutoBackupManager
{
    /**
     * Keys copied from the account; persistChangedKeys has a case only for "email", so any key
     * added here needs a matching case there.
     */
    protected static final List<String> BACKUP_KEYS;
    private static final Logger2 LOG = Logger2.forClass(AutoBackupManager.class);

    private final Context context = Evernote.getAppContext();
    private final PrefsAccess prefsAccess = new PrefsAccess();
    /**
     * Created with the instance, so the subscription to account changes starts as soon as the
     * singleton is first obtained.
     */
    private final AutoBackupManager.AccountListener accountListener = new AutoBackupManager.AccountListener();

    protected static final String LAST_USER_EMAIL = "LAST_USER_EMAIL";

    static
    {
        BACKUP_KEYS = Collections.unmodifiableList(Collections.singletonList("email"));
    }

    protected AutoBackupManager()
    {
    }

    public static synchronized AutoBackupManager getInstance()
    {
        return AutoBackupManager.InstanceHolder.INSTANCE;
    }

    public PrefsAccess getPrefsAccess()
    {
        return prefsAccess;
    }

    public SharedPreferences getPreferences()
    {
        // Always opens the same private file, which getLastUserEmail and every PrefsEditor read
        // and write through.
        return context.getSharedPreferences("androidAutoBackup", Context.MODE_PRIVATE);
    }

    public void refresh()
    {
        accountListener.persistChangedKeys(BACKUP_KEYS);
    }

    public final class PrefsAccess
    {
        PrefsAccess()
        {
        }

        public String getLastUserEmail()
        {
            return getPreferences().getString(AutoBackupManager.LAST_USER_EMAIL, null);
        }

        public class PrefsEditor
        {
            /**
             * The editor is taken at construction, but nothing reaches the file until commit.
             */
            private final SharedPreferences.Editor editor = getPreferences().edit();
            private boolean dirty;

            @SuppressLint({"CommitPrefEdits"})
            protected PrefsEditor()
            {
            }

            public void commit()
            {
                if (dirty)
                {
                    // apply updates the in-memory preferences at once and writes the file in the
                    // background.
                    editor.apply();
                }
            }

            public PrefsAccess.PrefsEditor setLastUserEmail(String lastUserEmail)
            {
                // Compared against the stored value, so setting the same email twice leaves dirty
                // false and commit writes nothing; TextUtils.equals treats two nulls as equal.
                if (!TextUtils.equals(lastUserEmail, getPreferences().getString(AutoBackupManager.LAST_USER_EMAIL, null)))
                {
                    editor.putString(AutoBackupManager.LAST_USER_EMAIL, lastUserEmail);
                    dirty = true;
                }

                return this;
            }
        }
    }

    private final class AccountListener implements SharedPreferences.OnSharedPreferenceChangeListener
    {
        /**
         * Volatile because the subscriber and preference callbacks read it outside setAccount's
         * lock.
         */
        private volatile Account2 account;

        public AccountListener()
        {
            setAccount(AccountUtils.accountManager().getCurrentAccount());
            AccountUtils.accountManager().getActiveAccountObservable().subscribe(new io.reactivex.functions.Consumer() {
                @Override
                public void accept(Object o) throws Exception {
                    AppAccountChangedEvent event = (AppAccountChangedEvent) o;
                    // The old account's listener is removed before switching, so its preference
                    // changes stop reaching this listener.
                    Account2 a = account;
                    if (a != null) {
                        a.getAccountInfo().removePrefListener(AccountListener.this);
                    }

                    setAccount(event.getCurrentAccount());
                    persistChangedKeys(BACKUP_KEYS);
                }
            }, io.reactivex.internal.functions.Functions.ON_ERROR_MISSING, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer());
        }

        private synchronized void setAccount(@NonNull Account2 account)
        {

            // An inactive account is stored as null and gets no listener, which makes
            // persistChangedKeys a no-op until an active account arrives.
            this.account = !account.isActive() ? null : account;

            if (this.account != null)
            {
                this.account.getAccountInfo().addPrefListener(this);
            }

        }

        protected void persistChangedKeys(List<String> keys)
        {

            // A null or empty key list, or no active account, leaves the preferences untouched.
            if (keys != null && !keys.isEmpty())
            {
                Account2 current = account;
                if (current != null)
                {
                    PrefsAccess prefsAccess = getPrefsAccess();
                    AutoBackupManager.PrefsAccess.PrefsEditor editor = prefsAccess.new PrefsEditor();

                    for (String key : keys)
                    {
                        switch (key)
                        {
                            case "email":
                                String email = current.getAccountInfo().getEmail();
                                // An empty email is not copied, so the last non-empty email stays
                                // stored after switching to an account without one.
                                if (!TextUtils.isEmpty(email))
                                {
                                    editor.setLastUserEmail(email);
                                }
                                break;
                        }
                    }

                    editor.commit();
                }

            }
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
        {
            // Only keys in BACKUP_KEYS trigger a copy, and only the changed key is copied.
            for (int i = 0; i < BACKUP_KEYS.size(); ++i)
            {
                if (BACKUP_KEYS.get(i).equals(key))
                {
                    persistChangedKeys(Collections.singletonList(key));
                }
            }

        }
    }

    /**
     * Holding the instance in a nested class defers building it until getInstance first touches
     * it, and class initialisation makes that creation happen once.
     */
    private static final class InstanceHolder
    {
        @SuppressLint({"StaticFieldLeak"})
        protected static final AutoBackupManager INSTANCE = new AutoBackupManager();

        private InstanceHolder()
        {
        }
    }
}
