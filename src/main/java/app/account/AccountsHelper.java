/*
 * Registers, lists and removes device accounts through the platform AccountManager, as a lazily
 * created process-wide singleton. addAccount creates an account of a fixed type and stores the
 * app's numeric user id as user data under "userId". removeAccountsForUser later finds accounts of
 * that same type by reading that value back. getAccountNames lists the names of one type, or of
 * every type when none is given. When the platform refuses an add with a SecurityException, the
 * failure becomes a crash report naming the uid and package taken from the exception message.
 */
package app.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.util.CrashReporter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import logging2.Logger2;

public class AccountsHelper
{
    private static final Logger2 LOG = Logger2.forClass(AccountsHelper.class);

    private final AccountManager accountManager;
    private final Context context = Evernote.getAppContext();
    private static AccountsHelper instance;

    /**
     * Field initialisers run before this body, so context is already set when AccountManager.get
     * uses it.
     */
    private AccountsHelper()
    {
        this.accountManager = AccountManager.get(context);
    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized AccountsHelper getInstance()
    {
        if (instance == null)
        {
            instance = new AccountsHelper();
        }
        return instance;
    }

    public void addAccount(int uid, String accountEmail)
    {
        Account account = null;

        // Building the Account can throw, for example on an empty name; the failure is logged and
        // the method returns without adding anything.
        try
        {
            account = new Account(accountEmail, "com.obnevio");
        }
        catch (Exception e)
        {
            LOG.info("username is " + accountEmail + ", AccountsHelper.addAccount() Exception Msg " + e.getMessage(), null);
            e.printStackTrace();
        }

        if (account == null)
        {
            return;
        }

        final Bundle userData = new Bundle();
        // The uid is stored as a decimal string because removeAccountsForUser parses it back with
        // Integer.valueOf, so both must keep the same format.
        userData.putString("userId", String.valueOf(uid));

        try
        {
            accountManager.addAccountExplicitly(account, "", userData);
        }
        catch (SecurityException e)
        {
            String offendingPackageName = null;
            PackageManager pm = context.getPackageManager();
            // Every run of digits in the message is scanned and the last one wins: for a message
            // containing "1000" and then "10123", offendingUid ends as 10123, and with no digits
            // it stays -1.
            Pattern p = Pattern.compile("[0-9]+");
            Matcher m = p.matcher(e.getMessage());
            int offendingUid = -1;
            while (m.find())
            {
                String group = m.group();
                if (group != null)
                {
                    offendingUid = Integer.parseInt(group.trim());
                }
            }

            final String[] packages = pm.getPackagesForUid(offendingUid);

            if (packages != null && packages.length > 0)
            {
                // As with the uid, the loop keeps the last package sharing that uid, not the
                // first.
                for (String pkg : packages)
                {
                    offendingPackageName = pkg;
                }
            }

            StringBuilder msg = new StringBuilder();
            if (offendingPackageName != null)
            {
                msg.append("my uid = ")
                    .append(context.getApplicationInfo().uid)
                    .append(", offending uid = ").append(offendingUid)
                    .append(" offending pkg = ").append(offendingPackageName);
            }
            else
            {
                msg.append("my uid = ").append(context.getApplicationInfo().uid)
                    .append(", offending uid = ").append(offendingUid)
                    .append(" offending pkg not found!");
            }

            msg.append("\n").append("context is ").append(context.getClass().getName());
            // The original exception is kept as the cause of the reported one and is not rethrown,
            // so the caller sees addAccount return normally.
            CrashReporter.reportException(new SecurityException(msg.toString(), e));
        }
    }

    @Nullable
    public String[] getAccountNames(String type)
    {
        String accountNames[] = null;

        try
        {
            Account accounts[];
            // An empty or null type lists accounts of all types.
            if (!TextUtils.isEmpty(type))
            {
                accounts = accountManager.getAccountsByType(type);
            }
            else
            {
                accounts = accountManager.getAccounts();
            }

            // The array is sized to all accounts, but accounts with empty names are skipped, so
            // any slots after the last name stay null.
            accountNames = new String[accounts.length];

            int numAccounts = 0;

            for (Account account : accounts)
            {
                if (!TextUtils.isEmpty(account.name))
                {
                    accountNames[numAccounts] = account.name;
                    numAccounts++;
                }
            }
        }
        catch (Exception e)
        {
            // On failure the result is null if the exception came before the array was allocated,
            // otherwise the partly filled array.
            LOG.warn("getAccountNames - exception thrown: ", e);
        }

        return accountNames;
    }

    public void removeAccountsForUser(int publicUserId)
    {
        // Only accounts of the type addAccount uses are searched, and every one whose stored
        // userId equals publicUserId is removed, so duplicates for one user all go.
        Account[] accounts = accountManager.getAccountsByType("com.obnevio");

        for (Account account : accounts)
        {
            String userDataStr = accountManager.getUserData(account, "userId");

            if (userDataStr != null)
            {
                try
                {
                    int pUserId = Integer.valueOf(userDataStr);

                    if (pUserId == publicUserId)
                    {
                        // Removal is requested with no callback or handler, so its outcome is not
                        // awaited here.
                        accountManager.removeAccount(account, null, null);
                    }
                }
                catch (NumberFormatException e)
                {
                    // accounts with a non-numeric user id are skipped
                }
            }
        }
    }
}
