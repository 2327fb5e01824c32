/*
 * Shows one of several modal dialogs, chosen by the integer MESSAGE_TYPE extra, and finishes
 * itself once the dialog is answered or cancelled. Background code calls postDialogMessage, which
 * posts to a static handler on ThreadHelper's looper; the handler checks preference or account
 * state and only then starts this activity as a new task with the type extra. onCreate and
 * onNewIntent build the dialog through buildDialog, onStart shows it or finishes when none was
 * built, and onStop dismisses it. The password dialog enqueues a setup job and registers a
 * one-shot receiver that can relaunch this activity to ask for the password again.
 */
package com.evernote.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evernote.AppPrefs;
import com.evernote.Evernote;
import com.evernote.client.Account2;
import com.evernote.client.AccountInfo2;
import com.evernote.client.AccountUtils;
import com.evernote.client.EvernoteService;
import com.evernote.client.tracker.Tracker;
import com.evernote.messages.CardDialog;
import com.evernote.messages.CardProducer2;
import com.evernote.messages.CardStack;
import com.evernote.messages.MessageCard.CardState;
import com.evernote.messages.MessageCard.CardType;
import com.evernote.messages.MessageManager;
import com.evernote.ui.helper.IntentBuilder;
import com.evernote.ui.helper.ThreadHelper;
import com.evernote.ui.EvernoteActivity;
import com.obnevio.R;

import logging2.Logger2;

/**
 * Presents a standard dialog to the user, such as the notice for an unsupported version,
 * the password setup card or the SSO prompt.
 */
public class StandardDialogActivity extends EvernoteActivity {

    protected static final Logger2 logger = Logger2.forClass(StandardDialogActivity.class);

    /**
     * These values serve both as Handler message codes and as the MESSAGE_TYPE extra;
     * buildDialog's switch has no default, so an unknown type leaves dialog untouched.
     */
    static final int MESSAGE_VERSION_UNSUPPORTED = 2;
    static final int MESSAGE_SETUP_PASSWORD = 4;
    private static final int MESSAGE_PASSWORD_REVALIDATION = 5;
    private static final int MESSAGE_SSO = 6;
    static final int MESSAGE_WELCOME_INTRO = 7;

    static final String MESSAGE_TYPE = "MESSAGE_TYPE";
    static final String MESSAGE_CARD_NAME = "MESSAGE_CARD_NAME";

    /**
     * ACTION_SETUP_USER is both the action of the job intent sent to EvernoteService and the
     * filter SetupStatusReceiver listens on for the result.
     */
    private static final String ACTION_SETUP_USER = "com.obnevio.action.SETUP_USER";
    private static final String ACTION_SSO_STATE_UPDATED = "com.obnevio.action.ACTION_SSO_STATE_UPDATED";

    /**
     * Request code for the SSO web activity, matched again in onActivityResult.
     */
    private static final int REQUEST_SSO = 1;

    /**
     * The levels are ordered so that onNewIntent can test lifecycleState >= LIFECYCLE_STARTED to
     * mean started or resumed.
     */
    private static final int LIFECYCLE_NONE = 0;
    private static final int LIFECYCLE_STARTED = 1;
    private static final int LIFECYCLE_RESUMED = 2;

    protected int lifecycleState = LIFECYCLE_NONE;
    /**
     * Stays null when no case matched or buildSetPasswordDialog bailed out; onStart then finishes
     * the activity.
     */
    protected Dialog dialog = null;

    /**
     * Create a dialog for the current intent
     */
    private void buildDialog(Intent intent) {
        Bundle extras = intent.getExtras();
        // Bundle.getInt returns 0 for a missing key, which matches no case.
        switch(extras.getInt(MESSAGE_TYPE)) {
        case MESSAGE_VERSION_UNSUPPORTED: {
            logger.debug("buildVersionUnsupportedDialog()", null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.version_unsupported_title);
            builder.setMessage(R.string.version_unsupported_dlg);
            builder.setPositiveButton(R.string.version_unsupported_update, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    // Opens the store listing for this app's own package; unlike the negative
                    // button and cancel, this path does not call finish.
                    Intent goToStore = new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + getPackageName()));
                    startActivity(goToStore);
                }
            });
            builder.setNegativeButton(R.string.version_unsupported_later, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    finish();
                }
            });
            builder.setCancelable(true);
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                    finish();
                }
            });
            dialog = builder.create();
            break;
        }
        case MESSAGE_SETUP_PASSWORD:
            // A non-null CardType makes the dialog act as a card in a card stack; Enum.valueOf
            // throws if the stored name matches no constant.
            dialog = buildSetPasswordDialog(this, 
                    CardType.valueOf(extras.getString(MESSAGE_CARD_NAME)));
            break;
        case MESSAGE_PASSWORD_REVALIDATION:
            // A null card type marks revalidation: the dialog opens with the save error already
            // shown, and dismissing it only finishes the activity.
            dialog = buildSetPasswordDialog(this, null);
            break;
        case MESSAGE_SSO:
            logger.debug("buildEnableSSODialog()", null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.sso_prompt_title);
            builder.setMessage(R.string.sso_prompt_message);
            builder.setPositiveButton(R.string.sign_in, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    // Signing in marks SSO done, broadcasts the change and opens the web sign-in;
                    // dismiss and cancel skip both, so the handler's SSO check still passes on the
                    // next post.
                    enableSso(StandardDialogActivity.this, true, true);
                }
            });
            builder.setNegativeButton(R.string.dismiss, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    enableSso(StandardDialogActivity.this, false, false);
                }
            });
            builder.setCancelable(true);
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                    enableSso(StandardDialogActivity.this, false, false);
                }
            });
            dialog = builder.create();
            break;
        case MESSAGE_WELCOME_INTRO: {
            // requestWindowFeature must run before setContentView, which is why the title is
            // removed only after the buttons are wired.
            dialog = new Dialog(this);
            View view = View.inflate(this, R.layout.intro_card_dialog, null);

            view.findViewById(R.id.no_thanks_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both buttons reset the welcome card and finish; they differ only in whether
                    // the dialog is dismissed before or after the reset.
                    resetWelcomeCard(StandardDialogActivity.this);
                    dialog.dismiss();
                    finish();
                }
            });

            view.findViewById(R.id.show_later_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    resetWelcomeCard(StandardDialogActivity.this);
                    finish();
                }
            });
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(view);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    StandardDialogActivity.this.finish();
                }
            });
            break;
        }

        }
    }

    /**
     * One-shot listener for the setup job's result. Any status other than 1, including a missing
     * one that defaults to 0, takes the failure path.
     */
    private static class SetupStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregistering first means each registration made in savePassword handles only the
            // first result broadcast.
            context.unregisterReceiver(this);
            Bundle b = intent.getExtras();
            int status = b.getInt("status", 0);
            logger.debug("handleSetupStatus(): " + status, null);
            if (status != 1) {
                // on failure, skip the prompt if the error list reports "preactivationCheck"
                String[] errorCodes = intent.getStringArrayExtra("errorCodes");
                // When the broadcast carries no errorCodes array, nothing is relaunched.
                if (errorCodes != null) {
                    for (String code : errorCodes) {
                        if ("preactivationCheck".equals(code)) {
                            return;
                        }
                    }
                    // otherwise ask for the password again
                    Intent startIntent = new Intent();
                    startIntent.setClass(context, StandardDialogActivity.class);
                    // FLAG_ACTIVITY_NEW_TASK is required because the context here is not an
                    // Activity.
                    startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startIntent.putExtra(MESSAGE_TYPE, MESSAGE_PASSWORD_REVALIDATION);
                    context.startActivity(startIntent);
                }
            }
        }

    }

    /**
     * Static handler bound to ThreadHelper's looper, so posts from any thread are handled one at a
     * time there; it starts activities from the application context, independent of any live
     * activity.
     */
    private static Handler messageHandler = new Handler(ThreadHelper.getLooper()) {
        
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MESSAGE_VERSION_UNSUPPORTED: {
                Context context = Evernote.getAppContext();
                // Launches only when the version check recorded exactly "1.28" as unsupported. Any
                // other value drops the message.
                if ("1.28".equals(AppPrefs.unsupportedProtocolVersion.getValue())) {
                    Intent i = new Intent();
                    i.setClass(context, StandardDialogActivity.class);
                    i.putExtra(StandardDialogActivity.MESSAGE_TYPE, StandardDialogActivity.MESSAGE_VERSION_UNSUPPORTED);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                }
                break;
            }
            case MESSAGE_SSO: {
                // msg.obj is the account passed to postDialogMessage and must be non-null for this
                // case.
                Account2 account = (Account2) msg.obj;
                Context context = Evernote.getAppContext();
                // Prompts only when business SSO is needed and not yet done; enableSso sets the
                // done flag on sign-in, so later posts do nothing.
                if (account.getAccountInfo().isBusinessSsoNeeded() && !account.getAccountInfo().isBusinessSsoDone()) {
                    Intent i = new Intent();
                    i.setClass(context, StandardDialogActivity.class);
                    i.putExtra(StandardDialogActivity.MESSAGE_TYPE, MESSAGE_SSO);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                }
                break;
            }
            default:
                break;
            }
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // build the started dialog
        buildDialog(getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // if a dialog exists, hide it
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        buildDialog(intent);

        // if still in showing lifecycle, show the dialog
        if (lifecycleState >= LIFECYCLE_STARTED &&
                dialog != null) {
            dialog.show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycleState = LIFECYCLE_STARTED;
        // No dialog means there is nothing to show, so the activity closes at once.
        if (dialog != null) {
            dialog.show();
        } else {
            finish();
        }

        logger.debug("showed dialog", null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleState = LIFECYCLE_RESUMED;
    }

    @Override
    protected void onPause() {
        super.onPause();
        lifecycleState = LIFECYCLE_STARTED;
    }

    @Override
    protected void onStop() {
        super.onStop();
        lifecycleState = LIFECYCLE_NONE;
        // The dialog reference is kept after dismissal, so returning to the activity shows the
        // same dialog again in onStart.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            logger.debug("dismissed dialog", null);
        }
    }


    /**
     * The account travels as msg.obj and type selects the handler case; only
     * MESSAGE_VERSION_UNSUPPORTED and MESSAGE_SSO act, other types are dropped by the default
     * branch.
     */
    public static void postDialogMessage(Account2 account, int type) {
        messageHandler.sendMessage(messageHandler.obtainMessage(type, account));
    }
    


    
    public Dialog buildSetPasswordDialog(final Activity activity,
            final CardType cardType) {
        final AccountInfo2 accountInfo = getAccount().getAccountInfo();
        // Without account info or a username there is nothing to set a password for; the activity
        // finishes and the null result leaves no dialog.
        if (accountInfo == null || accountInfo.getUsername() == null) {
            activity.finish();
            return null;
        }
        final CardDialog cardDialog = new CardDialog(activity);
        cardDialog.setTitle(R.string.set_password_title);
        final ViewGroup content = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.set_a_password, null, false);
        final EditText password = (EditText) content.findViewById(R.id.password);

        final View verifyFailView = content.findViewById(R.id.password_verify_fail);
        final TextView errorView = (TextView) content.findViewById(R.id.password_error_msg);
        if (cardType == null) {
            verifyFailView.setVisibility(View.VISIBLE);
            errorView.setText(R.string.error_save_password);
        }
        final TextView view = cardDialog.addPositiveButton(R.string.save_password, new View.OnClickListener() {
            public void onClick(View v) {
                savePassword(activity, cardDialog, cardType, verifyFailView, errorView);
            }
        });
        // Save starts disabled; afterTextChanged enables it for any non-empty text even when
        // validation fails, because savePassword validates again before saving.
        view.setEnabled(false);

        password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    view.setEnabled(true);
                    // A null message means the text passed validation; the third argument is false
                    // here and true in savePassword.
                    String validationMessage = AccountUtils.validatePassword(activity, editable.toString(), false);
                    if (null == validationMessage) {
                        verifyFailView.setVisibility(View.INVISIBLE);
                    } else {
                        verifyFailView.setVisibility(View.VISIBLE);
                        errorView.setText(validationMessage);
                    }
                } else {
                    view.setEnabled(false);
                    verifyFailView.setVisibility(View.INVISIBLE);
                }
            }
        });
        password.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter submits like Save; acting only on ACTION_UP fires once per key press
                // instead of on both down and up.
                if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_UP) {
                    savePassword(activity, cardDialog, cardType, verifyFailView, errorView);
                    return true; //Consume the enter key release event.
                }
                return false;
            }
        });

        cardDialog.setContent(content);
        cardDialog.addNegativeButton(R.string.card_not_now, new View.OnClickListener() {
            public void onClick(View v) {
                Tracker.trackEvent("tour", "password_setup", "cancel", 0L);
                dismissCard(cardType);
            }
        });
        cardDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dismissCard(cardType);
            }
        });

        Tracker.trackEvent("tour", "password_setup", "show_prompt", 0L);
        return cardDialog;
    }

    /**
     * With a card type, advances that card's stack: finishing it when this was the last card, else
     * moving to the next card and refreshing card holders. Errors are logged and swallowed so the
     * activity always finishes.
     */
    protected void dismissCard(CardType cardType) {
        if (cardType != null) {
            try {
                CardStack cardStack = ((CardProducer2) cardType.getCardProducer()).getCardStack(StandardDialogActivity.this, getAccount(), cardType);
                if (cardStack.isLast()) {
                    cardStack.finish();
                } else {
                    cardStack.moveNext();
                    MessageManager.getInstance().refreshCardHolders();
                }
            } catch (Exception e) {
                logger.error("Error dismissing", e);
            }
        }
        finish();
    }

    protected void enableSso(final Activity activity, boolean openSsoWeb, boolean isSsoStateUpdated) {
        if (isSsoStateUpdated) {
            // The account is marked SSO-done before the broadcast so receivers read the updated
            // state.
            getAccount().getAccountInfo().setBusinessSsoDone(true);
            Intent intent = new Intent(ACTION_SSO_STATE_UPDATED);
            logger.debug("Send ACTION_SSO_STATE_UPDATED broadcast", null);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }

        if (openSsoWeb) {
            final IntentBuilder intentBuilder = new IntentBuilder(SSOLegacyWebActivity.class);
            intentBuilder.putStringExtra("SOURCE_KEY", "StandardDialogActivity:enableSSO");
            // The result comes back in onActivityResult under REQUEST_SSO, which forwards the code
            // and finishes.
            intentBuilder.startForResult(activity, REQUEST_SSO);
        } else {
            finish();
        }
    }

    protected void savePassword(final Activity activity, final Dialog dialog, final CardType cardType, final View verifyFailView, final TextView errorView) {
        // The password is read from the dialog's own view rather than from the EditText captured
        // in buildSetPasswordDialog.
        final String passwordText = ((TextView) dialog.findViewById(R.id.password)).getText().toString();
        // Validate the password
        String validationMessage = AccountUtils.validatePassword(activity, passwordText, true);
        if (null == validationMessage) {
            Tracker.trackEvent("tour", "password_setup", "password_set", 0L);
            verifyFailView.setVisibility(View.INVISIBLE);
            // Create a receiver for the setup status
            Context context = Evernote.getAppContext();
            BroadcastReceiver receiver = new SetupStatusReceiver();
            // Registering before enqueueing the job keeps the status broadcast from arriving with
            // no receiver in place.
            context.registerReceiver(receiver, new IntentFilter(ACTION_SETUP_USER));

            // Send the set password command
            Intent setupIntent = new Intent(ACTION_SETUP_USER);
            setupIntent.putExtra("password", passwordText);
            com.evernote.util.AccountUtils.accountManager().putAccountInfo(setupIntent, getAccount());
            EvernoteService.enqueueJob(setupIntent);

            // The card is dismissed without waiting for the job; a failed setup is handled later
            // by SetupStatusReceiver relaunching the prompt.
            dismissCard(cardType);
            return;
        }
        logger.debug("Invalid password: " + validationMessage, null);
        verifyFailView.setVisibility(View.VISIBLE);
        errorView.setText(validationMessage);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SSO) {
            // Passes the SSO screen's result code on to whoever started this activity.
            setResult(resultCode);
            finish();
        }
    }

    /**
     * Dismisses the welcome intro card and marks it as blocked.
     */
    static void resetWelcomeCard(StandardDialogActivity activity) {
        // Dismissing the card and then setting it BLOCKED keeps the welcome card from returning.
        MessageManager.getInstance().dismissCardNow(activity.getAccount(), CardType.WELCOME_INTRO_CARD, true);
        MessageManager.getInstance().setMessageState(CardType.WELCOME_INTRO_CARD, CardState.BLOCKED, false);
    }
}
