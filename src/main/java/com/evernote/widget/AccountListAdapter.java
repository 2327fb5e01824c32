/*
 * Adapts a list of Account2 objects for a list or spinner. Each position is routed to one of two
 * renderer pairs: accounts whose isExpired() is true go through AccountItemViewBinder with user
 * and business name, and all others go through CommonGridInitializer with a user name that falls
 * back to the email. The same isExpired() split drives the index lookups. These scan in list order
 * and return the first match or -1.
 */
package com.evernote.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.annotation.NonNull;

import com.evernote.client.Account2;

import java.util.List;

public class AccountListAdapter extends BaseAdapter {

    /**
     * Held as passed in. getCount, getItem and the index lookups read this list directly, so later
     * changes by the caller show up on the next call.
     */
    protected List<Account2> accounts;
    protected CommonGridInitializer plainItemView;
    protected CommonGridInitializer plainDropDownView;
    protected AccountItemViewBinder businessItemView;
    protected AccountItemViewBinder businessDropDownView;

    /**
     * The four layout ids map one-to-one onto the four renderers: an item and a drop-down layout
     * for plain rows, and the same pair for rows whose account is expired.
     */
    public AccountListAdapter(Activity activity, List<Account2> accountList, int itemLayout, int dropdownLayoutId, int businessItemLayout, int businessDropLayoutId) {
        this.accounts = accountList;
        plainItemView = new CommonGridInitializer(itemLayout);
        plainDropDownView = new CommonGridInitializer(dropdownLayoutId);
        businessItemView = new AccountItemViewBinder(businessItemLayout);
        businessDropDownView = new AccountItemViewBinder(businessDropLayoutId);
    }


    @Override
    public int getCount() {
        return accounts.size();
    }

    @Override
    public Object getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift whenever the list order changes.
        return position;
    }

    @Override
    public View getDropDownView(int position, View view, ViewGroup parent) {
        Account2 account = accounts.get(position);
        // Expired accounts use the business drop-down binder; every other account uses the plain
        // drop-down renderer.
        if (account.isExpired()) {
            return businessDropDownView.getView(view, parent, buildBusinessItem(account));
        } else {
            return plainDropDownView.getView(view, parent, buildPlainItem(account));
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Account2 account = accounts.get(position);
        if (account.isExpired()) {
            return businessItemView.getView(view, parent, buildBusinessItem(account));
        } else {
            return plainItemView.getView(view, parent, buildPlainItem(account));
        }
    }

    @NonNull
    private AccountItemViewBinder.AccountItem buildBusinessItem(Account2 account) {
        AccountItemViewBinder.AccountItem item = new AccountItemViewBinder.AccountItem();
        item.userName = account.getAccountInfo().getUsername();
        item.businessName = account.getAccountInfo().getBusinessName();
        return item;
    }
    @NonNull
    private CommonGridInitializer.PlainItem buildPlainItem(Account2 account) {
        CommonGridInitializer.PlainItem item = new CommonGridInitializer.PlainItem();
        item.account = account;
        item.userName = account.getAccountInfo().getUsername();
        if (item.userName == null || item.userName.isEmpty()) {
            item.userName = account.getAccountInfo().getEmail();
        }
        return item;
    }


    /**
     * Returns the first position whose account is expired. For example, [plain, expired, expired]
     * gives 1, and a list with no expired account gives -1.
     */
    public int indexOfBusinessAccount() {
        for (int i=0 ; i<accounts.size() ; i++) {
            if (accounts.get(i).isExpired()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Mirror of indexOfBusinessAccount: the first non-expired position. For example, [expired,
     * plain] gives 1.
     */
    public int indexOfPersonalAccount() {
        for (int i=0 ; i<accounts.size() ; i++) {
            if (!accounts.get(i).isExpired()) {
                return i;
            }
        }
        return -1;
    }

    public Account2 getAccount(int position) {
        return accounts.get(position);
    }

    /**
     * A null argument returns -1 without scanning. Otherwise matching uses equals, not identity.
     */
    public int indexOfAccount(Account2 account) {
        if (account == null) {
            return -1;
        }
        for (int i=0 ; i<accounts.size() ; i++) {
            if (accounts.get(i).equals(account)) {
                return i;
            }
        }
        return -1;
    }
}
