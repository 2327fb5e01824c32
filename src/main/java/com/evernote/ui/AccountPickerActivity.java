package com.evernote.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evernote.Evernote;
import com.evernote.client.Account2;
import com.evernote.client.AccountInfo2;
import com.evernote.util.AccountUtils;
import com.obnevio.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick one of the signed-in accounts (QuickSendFragment's account row, ClaimContactActivity). The
 * account it was started with is marked; a pick comes back as RESULT_OK with the account extra.
 */
public class AccountPickerActivity extends EvernoteActivity {

    /** The intent that opens the picker, with the account in use. */
    public static class Builder {
        private Account2 account;

        public Builder setAccount(Account2 account) {
            this.account = account;
            return this;
        }

        public Intent build() {
            Intent intent = new Intent(Evernote.getAppContext(), AccountPickerActivity.class);
            AccountUtils.accountManager().putAccountExtra(intent, account);
            return intent;
        }
    }

    /** One row per account: its name over its email; the account in use shows in bold. */
    static class AccountAdapter extends BaseAdapter {
        final AccountPickerActivity activity;
        private final List<Account2> accounts;
        private final Account2 current;

        AccountAdapter(AccountPickerActivity activity, List<Account2> accounts, Account2 current) {
            this.activity = activity;
            this.accounts = accounts;
            this.current = current;
        }

        @Override
        public int getCount() {
            return accounts.size();
        }

        @Override
        public Account2 getItem(int position) {
            return accounts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView != null ? convertView
                    : LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_2, parent, false);
            Account2 account = getItem(position);
            AccountInfo2 info = account.getAccountInfo();
            String name = info.getDisplayName();
            TextView title = row.findViewById(android.R.id.text1);
            title.setText(TextUtils.isEmpty(name) ? info.getUsername() : name);
            title.setTypeface(null, account.equals(current) ? android.graphics.Typeface.BOLD : android.graphics.Typeface.NORMAL);
            ((TextView) row.findViewById(android.R.id.text2)).setText(info.getEmail());
            row.setOnClickListener(new AccountPickerClickListener(this, account));
            return row;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<Account2> accounts = new ArrayList<>();
        for (Account2 account : AccountUtils.accountManager().getAccounts()) {
            accounts.add(account);
        }
        Account2 current = AccountUtils.accountManager().getAccountFromIntent(getIntent());
        ListView list = findViewById(R.id.account_list);
        list.setAdapter(new AccountAdapter(this, accounts, current));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.account_picker_activity;
    }

    /** Hands the picked account back to the screen that asked. */
    void selectAccount(Account2 account) {
        setResult(RESULT_OK, AccountUtils.accountManager().putAccountExtra(new Intent(), account));
        finish();
    }

    @Override
    public String getGAName() {
        return "AccountPickerActivity";
    }
}
