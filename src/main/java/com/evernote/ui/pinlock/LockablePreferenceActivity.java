package com.evernote.ui.pinlock;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import com.evernote.client.Account2;
import com.evernote.util.AccountUtils;
import com.obnevio.R;

/**
 * The base of the settings screens: a PreferenceActivity that the pin lock covers like the other
 * screens, with a toolbar (mToolBar, holding the title view) above its list that AppCompat can take
 * as the action bar, and the account the screen works on (from its intent, else the active one).
 */
public class LockablePreferenceActivity extends PreferenceActivity {

    protected Toolbar mToolBar;

    private AppCompatDelegate mDelegate;
    private PinLockHandler mPinLockHandler;
    private Account2 mAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getDelegate().installViewFactory();
        getDelegate().onCreate(savedInstanceState);
        if (isPinLockable()) {
            mPinLockHandler = new PinLockHandler();
            mPinLockHandler.onCreate(this);
        }
        super.onCreate(savedInstanceState);
        addToolbar();
    }

    /**
     * Puts the toolbar above the layout that PreferenceActivity set.
     */
    private void addToolbar() {
        ViewGroup content = findViewById(android.R.id.content);
        View preferences = content.getChildAt(0);
        LinearLayout root = (LinearLayout) getLayoutInflater().inflate(R.layout.lockable_preference_activity, content, false);
        mToolBar = root.findViewById(R.id.toolbar);
        if (preferences != null) {
            content.removeView(preferences);
            root.addView(preferences, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        }
        content.addView(root);
    }

    public boolean isPinLockable() {
        return true;
    }

    public Account2 getAccount() {
        if (mAccount == null) {
            mAccount = AccountUtils.accountManager().getAccountFromIntentOrActive(getIntent());
        }
        return mAccount;
    }

    public ActionBar getSupportActionBar() {
        return getDelegate().getSupportActionBar();
    }

    public void setSupportActionBar(Toolbar toolbar) {
        getDelegate().setSupportActionBar(toolbar);
    }

    private AppCompatDelegate getDelegate() {
        if (mDelegate == null) {
            mDelegate = AppCompatDelegate.create(this, null);
        }
        return mDelegate;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getDelegate().onPostCreate(savedInstanceState);
    }

    @Override
    public MenuInflater getMenuInflater() {
        return getDelegate().getMenuInflater();
    }

    @Override
    public void setContentView(int layoutResID) {
        getDelegate().setContentView(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        getDelegate().setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().setContentView(view, params);
    }

    @Override
    protected void onStart() {
        if (mPinLockHandler != null) {
            mPinLockHandler.onStart(this);
        }
        super.onStart();
        getDelegate().onStart();
    }

    @Override
    protected void onPause() {
        PinLockHandler.hideKeyboardOnPause(this);
        super.onPause();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        getDelegate().onPostResume();
    }

    @Override
    protected void onStop() {
        if (mPinLockHandler != null) {
            mPinLockHandler.onStop(this);
        }
        super.onStop();
        getDelegate().onStop();
        PinLockHelper.refreshTimeAppLastActive(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getDelegate().onDestroy();
        if (mPinLockHandler != null) {
            mPinLockHandler.onDestroy(this);
        }
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        getDelegate().setTitle(title);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getDelegate().onConfigurationChanged(newConfig);
    }

    @Override
    public void invalidateOptionsMenu() {
        getDelegate().invalidateOptionsMenu();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mPinLockHandler != null && mPinLockHandler.onActivityResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
