package com.evernote.widget;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.evernote.messages.WidgetNeedToLoginDialogActivity;
import com.evernote.util.AccountUtils;

import logging2.Logger2;

/**
 * The base of a widget's settings screen: it holds the widget's settings (BridgeNotification), which the screen makes
 * in createWidgetSettings, and whether the screen was opened by the launcher to set up a new widget
 * (AppWidgetManager.EXTRA_APPWIDGET_ID, fromWidgetExtra) rather than from the widget itself.
 */
public abstract class WidgetBaseActivity extends AppCompatActivity {

    private static final Logger2 LOG = Logger2.forClass(WidgetBaseActivity.class);

    /** A follow-up screen, started when the settings screen is left after saving. */
    public static final String EXTRA_EXIT_INTENT = "EXTRA_EXIT_INTENT";

    protected BridgeNotification settings;
    protected boolean fromWidgetExtra;

    /** Makes {@link #settings} for the widget, then calls {@link #onSettingsCreated()}. */
    protected abstract void createWidgetSettings(int widgetId);

    /**
     * A widget shows the notes of a signed-in account: while signed out the need-to-login notice opens and the set-up
     * is cancelled. Settings that name no account take the active one.
     */
    protected void onSettingsCreated() {
        if (!AccountUtils.accountManager().isLoggedIn()) {
            LOG.info("widget settings opened while signed out; showing the sign-in notice", null);
            startActivity(new Intent(this, WidgetNeedToLoginDialogActivity.class));
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        if (settings.account == null) {
            settings.account = AccountUtils.accountManager().getAccount();
        }
    }

    /** Whether the widget's account is the business one (Account2.isExpired, as AccountListAdapter reads it). */
    protected boolean isBusinessAccount() {
        return settings != null && settings.account != null && settings.account.isExpired();
    }

    /** Starts the follow-up screen the opening intent carries ({@link #EXTRA_EXIT_INTENT}), if any. */
    protected void handleExitIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        Intent exitIntent = intent.getParcelableExtra(EXTRA_EXIT_INTENT);
        if (exitIntent == null) {
            return;
        }
        try {
            startActivity(exitIntent);
        } catch (Exception e) {
            LOG.error("handleExitIntent - could not start " + exitIntent, e);
        }
    }
}
