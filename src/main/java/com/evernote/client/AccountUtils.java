/*
 * Static helpers over the accounts held by the account manager: finding an account related to
 * another by user id, ordering and labelling accounts, and checking email and password input. The
 * lookups walk getAccounts(false) in order and return the first match, so their results follow
 * that order. The static synchronized methods all share the AccountUtils class monitor, so the
 * lookups and closeAllDatabases exclude one another.
 */
package com.evernote.client;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Patterns;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import app.component.ComponentResolver;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralFormatterProvider;
import logging2.Logger2;

public final class AccountUtils {

    protected static final Logger2 LOG = Logger2.forClass(AccountUtils.class);

    private static final Pattern EMAIL_PATTERN = Pattern.compile(
            "[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+(\\.[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+)*@[A-Za-z0-9-"
                    + "]+(\\.[A-Za-z0-9-]+)*\\.([A-Za-z]{2,})");

    /**
     * Throws so the class cannot be instantiated, even through reflection.
     */
    private AccountUtils() {
        throw new UnsupportedOperationException();
    }

    /**
     * Closes each account's database; a failing close is logged and the loop goes on to the next
     * account.
     */
    public static synchronized void closeAllDatabases() {
        for (Account2 cur : com.evernote.util.AccountUtils.accountManager().getAllAccounts()) {
            try {
                cur.getDatabase().close();
            } catch (Exception e) {
                LOG.error("Error while closing all DBs", e);
            }
        }
    }

    /**
     * Reads the account carried by source and writes it as the account extra of dest, both through
     * the account manager.
     */
    public static void switchAccountFromIntent(@Nullable Intent source, @Nullable Intent dest) {
        com.evernote.util.AccountUtils.accountManager().putAccountExtra(dest, com.evernote.util.AccountUtils.accountManager().getAccountFromIntent(source));
    }

    /**
     * Returns the first account for which isExpired() is true, or null when there is none.
     */
    @Nullable
    public static synchronized Account2 findPrimaryAccount() {
        for (Account2 cur : com.evernote.util.AccountUtils.accountManager().getAccounts(false)) {
            if (cur.isExpired()) {
                return cur;
            }
        }
        return null;
    }

    /**
     * Returns the account itself when it is null or isExpired(), null for a non-business account,
     * and otherwise the first account with the same user id that isExpired(), falling back to the
     * given account when none matches.
     */
    @Nullable
    public static synchronized Account2 findEquivalentAccount(@Nullable Account2 account) {
        if (account == null || account.isExpired()) {
            return account;
        }
        if (!account.getAccountInfo().isBusinessUser()) {
            return null;
        }
        Account2 activeAccount = null;
        for (Account2 cur : com.evernote.util.AccountUtils.accountManager().getAccounts(false)) {
            if (cur.getUserId() == account.getUserId() && cur.isExpired()) {
                activeAccount = cur;
                break;
            }
        }
        if (activeAccount == null) {
            activeAccount = account;
        }
        return activeAccount;
    }

    /**
     * The personal entry for the same user: a personal account is returned as it is; a secondary
     * (business) one is looked up for the non-secondary account with its user id.
     */
    @Nullable
    public static synchronized Account2 findEquivalentAccountOfOtherKind(@Nullable Account2 account) {
        if (account == null || !account.isSecondary()) {
            return account;
        }
        // A secondary account whose info is not a business user has no counterpart, so null is
        // returned.
        if (!account.getAccountInfo().isBusinessUser()) {
            return null;
        }
        Account2 activeAccount = null;
        for (Account2 cur : com.evernote.util.AccountUtils.accountManager().getAccounts(false)) {
            if (cur.getUserId() == account.getUserId() && !cur.isSecondary()) {
                activeAccount = cur;
                break;
            }
        }
        // With no non-secondary entry for the user, the secondary account itself is returned.
        if (activeAccount == null) {
            activeAccount = account;
        }
        return activeAccount;
    }

    /**
     * Orders by ascending user id; for one user id, a1 sorts first when it is not expired.
     * Example: ids 3 and 7 put 3 first; two entries of user 5 put the one with isExpired() false
     * first.
     */
    public static final Comparator<Account2> ACCOUNT_ORDER = new Comparator<Account2>() {
        @Override
        public int compare(Account2 a1, Account2 a2) {
            if (a1.equals(a2)) {
                return 0;
            } else {
                int p1 = a1.getUserId();
                int p2 = a2.getUserId();

                if (p1 == p2) {
                    return !a1.isExpired() ? -1 : 1;
                } else {
                    return p1 < p2 ? -1 : 1;
                }
            }
        }
    };

    /**
     * Labels an account by its username when isExpired() is true, otherwise by its business name.
     */
    public static final io.reactivex.functions.Function<Account2, String> ACCOUNT_KEY_FUNCTION = new io.reactivex.functions.Function<Account2, String>() {
        @Override
        public String apply(Account2 account) throws Exception {
            boolean isPrimary = account.isExpired();
            AccountInfo2 info = account.getAccountInfo();
            return isPrimary ? info.getUsername() : info.getBusinessName();
        }
    };

    /**
     * Null maps to 0; a secondary business account maps to its negated user id, so user 42 gives
     * -42, below every positive key, while any other account for user 42 gives 42.
     */
    public static int getAccountSortKey(Account2 account) {
        if (account == null) {
            return 0;
        } else if (account.isSecondary() && account.getAccountInfo().isBusinessUser()) {
            return -account.getUserId();
        } else {
            return account.getUserId();
        }
    }

    /**
     * True when the last sync was under 7 days (604,800,000 ms) ago; a last sync time in the
     * future also counts as recent.
     */
    public static boolean isRecentlySynced(Account2 account) {
        return System.currentTimeMillis() - account.getAccountInfo().getLastSyncTime()
                < TimeUnit.DAYS.toMillis(7);
    }

    /**
     * Both Android's Patterns.EMAIL_ADDRESS and EMAIL_PATTERN must match the whole text.
     */
    public static boolean isValidEmailAddress(String emailText) {
        return Patterns.EMAIL_ADDRESS.matcher(emailText).matches() && EMAIL_PATTERN.matcher(emailText).matches();
    }

    /**
     * Copy the given collection of accounts into a list of user info objects.
     */
    @NonNull
    public static List<AccountInfo2> toUserInfoList(@Nullable Iterable<? extends Account2> accounts) {
        // A null iterable yields an empty, modifiable list rather than null.
        final List<AccountInfo2> result = new ArrayList<>();
        if (accounts != null) {
            for (Account2 account : accounts) {
                result.add(account.getAccountInfo());
            }
        }

        return result;
    }

    /**
     * Checks that password meets password requirements.
     *
     * @param act activity used to resolve the messages
     * @param password Password to check
     * @param enforceMinLength when true, a password shorter than 6 characters is reported as too short
     * @return error string, or null if no error
     */
    public static String validatePassword(Activity act, String password, boolean enforceMinLength) {
        // Built up front because both the null case and the failed character check return it.
        final String defaultError = act.getString(com.obnevio.R.string.invalid_password) + " "
                + act.getString(com.obnevio.R.string.please_try_again);
        if (password == null) {
            return defaultError;
        }

        // Leading and trailing whitespace is dropped before any length or character check, so "
        // abcdef " counts as 6 characters.
        password = password.trim();

        final PluralFormatter formatter = ComponentResolver.INSTANCE.getFromContext(act, PluralFormatterProvider.class).getFormatter();
        if (enforceMinLength && (TextUtils.isEmpty(password) || password.length() < 6)) {
            return formatter.format(com.obnevio.R.string.plural_password_too_short, "N", Integer.toString(6));
        }

        // This upper bound applies whether or not the minimum length is enforced; N is filled with
        // 64.
        if (password.length() > 64) {
            return formatter.format(com.obnevio.R.string.plural_password_too_long, "N", Integer.toString(64));
        }

        // Letters, digits and the listed punctuation only, no spaces, 6 to 64 characters.
        String pattern = "^[A-Za-z0-9!#$%&'()*+,./:;<=>?@^_`{|}~\\[\\]\\\\-]{6,64}$";
        if (!java.util.regex.Pattern.matches(pattern, password)) {
            // Without enforcement, any password under 6 characters is accepted here whatever its
            // characters, so "abc" returns null, while a 7-character password with an inner space
            // gets defaultError.
            if (!enforceMinLength && (TextUtils.isEmpty(password) ||
                    password.length() < 6)) {
                return null;
            }
            return defaultError;
        }

        return null;
    }
}
