/*
 * A screen reached with a session id that offers two choices. One creates a new account through
 * LoginHelper.createUser, where CtdidCreateAccountCallback finishes the screen with result 1025
 * and any auth token. The other hands the session id back under result 1026 so the caller can bind
 * an existing account. Leaving through the toolbar's back icon finishes without setting a result,
 * so the caller sees the platform's default canceled result.
 */
package com.obnevio.login.ctdid;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.evernote.client.tracker.Tracker;
import com.evernote.ui.BetterFragmentActivity;
import com.obnevio.R;
import com.obnevio.login.LoginHelper;

import logging2.Logger2;

public class LoginCTDIDCreateAccountActivity extends BetterFragmentActivity implements View.OnClickListener {
    public static final int defaultCode = 0;

    private TextView bindExistingButton;
    private TextView createButton;
    private String sessionId;

    // Lets the create-account callback log through this activity's logger
    static Logger2 logger() {
        return BetterFragmentActivity.LOGGER;
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    protected void initToolbar() {
        final Toolbar toolbar = findViewById(R.id.login_wechat_create_toolbar);
        toolbar.setNavigationIcon(this.getResources().getDrawable(R.drawable.ic_back_green));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.login_wechat_create:
                // The session id is passed as it was read in onCreate, even when the launching
                // intent had none and it is null.
                LoginHelper.createUser(this, sessionId, new CtdidCreateAccountCallback(this));
                break;
            case R.id.login_wechat_binding_existing_account:
                Tracker.trackEvent("account_signup", "wechat_signup", "connect_existing_account", null);
                Intent intent = new Intent();
                // The caller receives the same session id it launched this screen with, under the
                // key "sessionId".
                intent.putExtra("sessionId", this.sessionId);
                setResult(1026, intent);
                finish();
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_wechat_create_account);
        setTitle(R.string.wechat_one_step_to_create);

        // Read once here. Both buttons use this value, so it must be set before any click can
        // arrive.
        sessionId = getIntent().getStringExtra("sessionId");

        createButton = findViewById(R.id.login_wechat_create);
        bindExistingButton = findViewById(R.id.login_wechat_binding_existing_account);
        createButton.setOnClickListener(this);
        bindExistingButton.setOnClickListener(this);

        Tracker.trackEvent("account_signup", "show_wechat_signup_page", "turn_on_apollo",null);
    }

}
