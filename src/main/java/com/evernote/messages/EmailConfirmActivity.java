/*
 * Dialog that asks the user either to confirm the current email address or to verify it, with a
 * button to change the address. onCreate reads the share mode extra, which is -1 when absent.
 * Confirm mode is used when there is no share mode or the email is already verified; otherwise the
 * dialog offers to resend a verification link. Sending runs on a background thread that re-checks
 * needsEmailVerification, asks the service to send the mail, and hands the "sent" view or an error
 * view back to the UI thread. If account setup is still in progress, UserSetupActivity runs first,
 * and onActivityResult resumes with request code 1 (send) or 2 (change-email page).
 */
package com.evernote.messages;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.client.Account2;
import com.evernote.client.AccountInfo2;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.UserSetupActivity;
import com.evernote.ui.WebActivity;
import com.evernote.ui.dialog.CustomDialogActivity;
import com.obnevio.R;
import logging2.Logger2;

import java.util.concurrent.TimeUnit;

/**
 * Activity used to confirm/verify an email address
 */
public class EmailConfirmActivity extends CustomDialogActivity {

    /**
     * needsEmailVerification compares the time since the last confirmation against this value.
     */
    private static final long CONFIRM_INTERVAL_MS = TimeUnit.DAYS.toMillis(183); // 6 months
    public static final int MODE_DEFAULT = 0;

    /**
     * Decided once in onCreate and read by both button listeners to choose the tracking labels and
     * the action.
     */
    protected boolean mIsConfirmMode;
    /**
     * 1, 2 and 3 choose the message text in onCreate. Any value other than -1 also forces a server
     * resync in sendVerificationEmail.
     */
    protected int mShareViaEmailMode;

    protected static final Logger2 LOGGER = Logger2.forClass(EmailConfirmActivity.class);


    /**
     * The address is the account's service URL with the change-email path appended; the dialog
     * finishes once the web page starts.
     */
    private void openChangeEmailPage() {
        Tracker.trackPageView("/emailUpdate");
        String url = getAccount().getAccountInfo().getServiceUrl();
        url = url + "/secure/ChangeEmail.action";
        Intent uriIntent = WebActivity.createUriIntent(this, Uri.parse(url));
        uriIntent.putExtra("EXTRA_FIT_WEB_PAGE_TO_VIEW", true);
        startActivity(uriIntent);
        this.finish();
    }

    /**
     * Verify whether or not the user needs to email address confirmation/verification
     * If the retrieved email confirmation date is not up to date, it will attempt to retrieve this information
     * upon failing to retrieve the data from the service, it falls back to the stored confirmation date
     * @param account - the active account to check
     * @param forceResyncUser - a flag to force check the server for verification details
     * @return true if the last confirmation is known and older than the confirmation interval
     */
    public static boolean needsEmailVerification(@NonNull Account2 account, boolean forceResyncUser) {
        // An unusable account returns false without any cache or service lookup.
        if (!account.isUsable()) return false;
        AccountInfo2 info = account.getAccountInfo();
        // A negative last-confirm date means unknown and forces a refresh. The cached user is
        // tried first; the service is called only if updateEmailConfirmation returns false.
        if (forceResyncUser || info.getLastEmailConfirm() < 0) {
            try {
                // check the cached user info, and if it's not found, update it from the service
                if (!info.updateEmailConfirmation(EvernoteSession.getCachedUser(account.getUserId()), true)) {
                    EvernoteSession sess = EvernoteService.getSession(Evernote.getAppContext(), info);
                    info.updateEmailConfirmation(sess.refreshUser(), true);
                }
            } catch (Exception e) {
                // a most likely fallback, just don't prompt
                LOGGER.error("failed to retrieve last email confirm date", e);
            }
        }

        // Example: a last confirmation 200 days ago gives 200 > 183 days and returns true. A date
        // that is still negative after a failed refresh returns false, so the user is not
        // prompted.
        return (info.getLastEmailConfirm() >= 0 && System.currentTimeMillis() - info.getLastEmailConfirm() > CONFIRM_INTERVAL_MS);
    }

    /**
     * The view changes are posted through runOnUiThread here, so the worker thread can call this
     * directly.
     */
    protected void showVerificationError(String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                findViewById(R.id.progress_spinner).setVisibility(View.GONE);

                Button actionButton = (Button) findViewById(R.id.action_button);
                actionButton.setText(R.string.ok);
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EmailConfirmActivity.this.finish();
                    }
                });

                findViewById(R.id.bottom_two_buttons).setVisibility(View.GONE);

                TextView message_textview = (TextView) findViewById(R.id.message);
                message_textview.setText(message);
            }
        });
    }

    /**
     * Touches views without posting, so it must be called on the UI thread; the worker wraps it in
     * runOnUiThread.
     */
    protected void showVerificationSent() {
        titleView.setText(R.string.email_verify_dialog_title);

        findViewById(R.id.progress_spinner).setVisibility(View.GONE);

        Button actionButton = (Button) findViewById(R.id.action_button);
        actionButton.setText(R.string.ok);
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EmailConfirmActivity.this.finish();
            }
        });

        findViewById(R.id.bottom_two_buttons).setVisibility(View.GONE);

        String message = String.format(getString(R.string.email_verify_dialog_text), getAccount().getAccountInfo().getEmail());
        TextView message_textview = (TextView) findViewById(R.id.message);
        message_textview.setText(message);
    }

    protected void onUpdateEmailClicked() {

        // When setup is in progress, setup runs first with request code 2; on RESULT_OK,
        // onActivityResult opens the change-email page.
        if (getAccount().getAccountInfo().getSetupInProgressTime() > 0) {
            Intent intent = new Intent(this, UserSetupActivity.class);
            startActivityForResult(intent, 2);
        }
        else {
            openChangeEmailPage();
        }

    }

    /**
     * sends a verification email if needed, otherwise handles the error
     */
    protected void sendVerificationEmail(boolean useSetup) {

        ((TextView) findViewById(R.id.message)).setText(R.string.email_conf_dialog_sending_email);

        // The spinner is shown and the buttons hidden before either path below, so a second tap
        // cannot start a second send.
        findViewById(R.id.progress_spinner).setVisibility(View.VISIBLE);
        findViewById(R.id.bottom_two_buttons).setVisibility(View.GONE);

        // The button passes true. The retry from onActivityResult passes false, so a finished
        // setup does not send the user back into setup again.
        if (useSetup && getAccount().getAccountInfo().getSetupInProgressTime() > 0) {
            startActivityForResult(new Intent(this, UserSetupActivity.class), 1);
            return;
        }

        new Thread () {
            @Override
            public void run() {
                try {
                    // In share mode the resync is forced. If the check still says no verification
                    // is needed, the user sees the "already verified" error.
                    if (needsEmailVerification(getAccount(), mShareViaEmailMode != -1)) {
                        EvernoteSession sess = EvernoteService.getSession(Evernote.getAppContext(), getAccount().getAccountInfo());
                        sess.sendVerificationEmail();
                        // The user is refreshed after sending, which updates the stored
                        // confirmation details used by the check.
                        sess.refreshUser();

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showVerificationSent();
                            }
                        });
                    }
                    else {
                        LOGGER.error("verifyEmail()::email address already verified, not sending", null);
                        showVerificationError(getString(R.string.email_conf_dialog_error_already_verified));
                    }
                } catch (edam.EDAMUserException e) {
                    // handle the error
                    LOGGER.error("error verifying email", e);
                    // A rate limit gets its own message; every other EDAMUserException code shares the
                    // generic one.
                    if (e.getErrorCode() == edam.ErrorCode.RATE_LIMIT_REACHED) {
                        showVerificationError(getString(R.string.email_conf_dialog_error_confirming_email_limit));
                    }
                    else {
                        showVerificationError(getString(R.string.email_conf_dialog_error_confirming_email));
                    }
                } catch (Exception e) {
                    LOGGER.error("error verifying email", e);
                    showVerificationError(getString(R.string.email_conf_dialog_error_confirming_email));
                }
            }
        }.start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LOGGER.info("onActivityResult() request: " + requestCode + " result: " + resultCode, null);

        // Any result other than RESULT_OK closes the dialog, whichever request code it came from.
        if (resultCode != RESULT_OK) {
            finish();
            return;
        }

        if (requestCode == 1) {
            sendVerificationEmail(false);
        }
        else if (requestCode == 2) {
            openChangeEmailPage();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The dialog closes before any layout or text is set up.
        if(!getAccount().isUsable()) {
            LOGGER.warn("Not Active Account, won't show", null);
            finish();
            return;
        }

        // layoutId, the title, the button texts and the listeners are all assigned before
        // setupViews() is called below.
        layoutId = R.layout.confirm_email_dialog_layout;

        Intent intent = getIntent();
        if (intent != null) {
            // If there is no intent, the field keeps its default 0, which is not -1. That makes
            // the mode depend on isEmailVerified and forces a resync when sending.
            mShareViaEmailMode = intent.getIntExtra("EXTRA_MODE_SHARE_VIA_EMAIL", -1);
        }

        // Example: mode 2 with an unverified email gives false, so the dialog shows verify mode
        // with a resend button.
        mIsConfirmMode =  mShareViaEmailMode == -1 || getAccount().getAccountInfo().isEmailVerified();
        if (mIsConfirmMode) {
            Tracker.trackEvent("email_check", "confirmation_dialog", "show_dialog", 0L);
            Tracker.trackPageView("/emailConfirmation");

            title = getString(R.string.email_conf_dialog_title);
            positiveText = getString(R.string.email_conf_dialog_confirm);
        }
        else {
            Tracker.trackEvent("email_check", "verification_dialog", "show_dialog", 0L);
            Tracker.trackPageView("/emailVerification");

            title = getString(R.string.email_conf_dialog_verify_title);
            positiveText = getString(R.string.email_conf_dialog_verify);
        }

        positiveListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsConfirmMode) {
                    Tracker.trackEvent("email_check", "confirmation_dialog", "confirm_email", 0L);
                    // Confirming runs EmailConfirmTask and closes the dialog at once, without
                    // waiting for its outcome.
                    new EmailConfirmTask(EmailConfirmActivity.this).start();
                    finish();
                }
                else {
                    Tracker.trackEvent("email_check", "verification_dialog", "resend_link", 0L);
                    sendVerificationEmail(true);
                }
            }
        };
        negativeText = getString(R.string.email_conf_dialog_update);
        negativeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsConfirmMode) {
                    Tracker.trackEvent("email_check", "confirmation_dialog", "update_email", 0L);
                }
                else {
                    Tracker.trackEvent("email_check", "verification_dialog", "update_email", 0L);
                }
                onUpdateEmailClicked();
            }
        };

        setupViews();

        TextView message = (TextView) findViewById(R.id.message);
        String branchText;
        // Share modes 1, 2 and 3 explain why verification is needed; -1, 0 and any other value use
        // the plain confirmation text.
        switch (mShareViaEmailMode) {
            case 1:
                branchText = getString(R.string.email_verify_dialog_text_note_share);
                break;
            case 2:
                branchText = getString(R.string.email_verify_dialog_text_notebook_share);
                break;
            case 3:
                branchText = getString(R.string.email_verify_dialog_work_chat);
                break;
            default:
                branchText = getString(R.string.email_conf_dialog_msg);
        }

        SpannableString ss =
                new SpannableString(getAccount().getAccountInfo().getEmail() + "\n" + branchText);
        // Only the leading email is bolded, from index 0 to its length, before the newline and the
        // explanatory text.
        ss.setSpan(new StyleSpan(Typeface.BOLD), 0,
                getAccount().getAccountInfo().getEmail().length(), 0);
        message.setText(ss);
    }
}
