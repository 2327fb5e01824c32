/*
 * Takes a sessionId from its launching intent and offers two actions: create a new account through
 * LoginHelper.createUser with a WechatCreateAccountCallback, or hand the sessionId back to the
 * caller with result code 1026 and finish. The toolbar back arrow simply finishes, and
 * isPinLockable reports false for this screen.
 */
package com.obnevio.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.evernote.client.tracker.Tracker;
import com.evernote.ui.BetterFragmentActivity;
import logging2.Logger2;
import com.obnevio.R;

public class LoginWechatCreateAccountActivity extends BetterFragmentActivity implements View.OnClickListener {

    public static final int DEFAULT_REQUEST = 0;

    private TextView createButton;

    private TextView bindExistingButton;

    private String sessionId;

    // Lets the create-account callback log through this activity's logger
    static Logger2 logger() {
        return BetterFragmentActivity.LOGGER;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_wechat_create_account);
        setTitle(R.string.wechat_one_step_to_create);
        // This may be null if the extra is absent; it is passed on to createUser or returned in
        // the result as it is.
        sessionId = getIntent().getStringExtra("sessionId");
        createButton = (TextView) findViewById(R.id.login_wechat_create);
        bindExistingButton = (TextView) findViewById(R.id.login_wechat_binding_existing_account);
        createButton.setOnClickListener(this);
        bindExistingButton.setOnClickListener(this);
        Tracker.trackEvent("account_signup", "show_wechat_signup_page", "turn_on_apollo", null);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_wechat_create:
                // Handling of the creation result is left to the callback, which receives this
                // activity.
                WechatCreateAccountCallback callback = new WechatCreateAccountCallback(this);
                LoginHelper.createUser(this, sessionId, callback);
                break;
            case R.id.login_wechat_binding_existing_account:
                Tracker.trackEvent("account_signup", "wechat_signup", "connect_existing_account", null);
                Intent intent = new Intent();
                intent.putExtra("sessionId", sessionId);
                // The caller receives result code 1026 together with the same sessionId extra it
                // supplied.
                setResult(1026, intent);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.login_wechat_create_toolbar);
        // The back arrow finishes without setting a result, so the caller gets the default
        // canceled result.
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_back_green));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }
}
