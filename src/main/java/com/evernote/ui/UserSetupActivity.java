/*
 * Password setup screen that checks a password and its confirmation, then queues a SETUP_USER job
 * on EvernoteService with the account and password. The result comes back by one of two paths. The
 * first is a broadcast with the same action, handled by handleSetupStatus. The second is a
 * once-per-second poll of the account info, started when the screen opens while a setup is already
 * in progress. On success it may save the credential through a Smart Lock client built in
 * onCreate, then marks setup finished and opens a profile screen. setupRunning blocks double
 * submission and is kept across recreation.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.client.EvernoteService;
import com.evernote.util.AccountUtils;
import com.evernote.util.LocaleUtil;
import com.evernote.util.SmartLockHelper;
import com.evernote.util.ToastUtils;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.obnevio.R;
import com.obnevio.discoveryinxiang.util.UserInfoManager;
import app.config2.ConfigManager;
import app.component.ComponentResolver;
import logging2.Logger2;

import java.util.Date;

public class UserSetupActivity extends EvernoteActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    protected static final Logger2 log = Logger2.forTag("UserSetupActivity");

    /** Client of the Smart Lock API */
    protected GoogleApiClient smartLockClient;

    /** Tracker category passed on to the profile screen */
    private String trackerCategory;

    /** EditText containing user's desired password */
    private EditText passwordField;

    /** EditText containing verification password */
    private EditText verifyPasswordField;

    /** Button for submitting the setup */
    private TextView saveButton;

    /** Button layout wrapping {@code saveButton} */
    private LinearLayout saveButtonLayout;

    /** a label to display when the verification password fails */
    protected View passwordVerifyFailView;

    /** Whether to send the desktop email, as requested by the launching intent */
    protected boolean sendDesktopEmail;

    /** Value indicating whether or not the setup is running. */
    private boolean setupRunning;

    private PluralFormatter plurals;

    /**
     * A message with what == 1 is one setup poll. onCreate starts the loop, each poll reschedules
     * itself, and onSetupResult or onDestroy removes pending polls.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Holds the time setup started, in milliseconds, or 0 or less when no setup is
                // pending. Example: started 5000 ms ago means poll again in 1000 ms, while 20000
                // ms or more means give up with status 0.
                long preactivPollDelay = getAccount().info().getSetupInProgressTime();
                if (preactivPollDelay > 0) {
                    Date now = new Date();
                    if (now.getTime() - preactivPollDelay < 20000) {
                        this.sendEmptyMessageDelayed(1, 1000);
                    } else {
                        onSetupResult(0);
                    }
                } else if (getAccount().info().isSetupSucceeded()) {
                    onSetupResult(1);
                } else {
                    onSetupResult(0);
                }
            } else {
                super.handleMessage(msg);
            }
        }
    };

    /**
     * Registered in onCreate and unregistered in onDestroy. It only reacts to the SETUP_USER
     * action, which is the same action submitSetup sends to the service.
     */
    private BroadcastReceiver setupReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.obnevio.action.SETUP_USER".equals(intent.getAction())) {
                handleSetupStatus(intent);
            }
        }
    };

    @NonNull
    private String getPassword() {
        return passwordField.getText().toString();
    }

    /*
     * Set the Save button to busy or not busy.
     */
    private void setSaveButtonBusy(boolean isBusy) {
        // Dimming to 0.5 and setting setupRunning happen together. This keeps the look of the
        // button in step with the guard in submitSetup.
        animateAlpha(saveButtonLayout, isBusy ? 0.5f : 1f);
        setupRunning = isBusy;
    }

    /**
     * Validate the password. Optionally displays Toast if password fails constraints.
     *
     * @param password The password desired
     * @param showMessage If a toast should be shown if password is invalid.
     * @return True if password is valid
     */
    private boolean validatePassword(String password, boolean showMessage) {
        // Null, empty and fewer than 6 characters all count as too short. The regex below enforces
        // the same 6 to 64 range again.
        if (TextUtils.isEmpty(password) || password.length() < 6) {
            if (showMessage) {
                String originalFirstPassword = passwordField.getText().toString();
                int passwordLength = TextUtils.isEmpty(password) ? 0 : password.length();
                // A generic "invalid" toast is shown only when the first field is non-empty and
                // its length differs from the checked password. Otherwise the plural "too short"
                // text is shown with N = 6. Example: for "abc" typed in the first field, the
                // lengths match, so the too-short message is shown.
                ToastUtils.show((!TextUtils.isEmpty(originalFirstPassword) && originalFirstPassword.length() != passwordLength) ? (getString(R.string.invalid_password) + " " + getString(R.string.please_try_again)) : (plurals.format(R.string.plural_password_too_short, "N", Integer.toString(6))), Toast.LENGTH_SHORT);
            }
            return false;
        }

        // Example: a 65-character password gets the too-long toast with N = 64.
        if (password.length() > 64) {
            if (showMessage) {
                ToastUtils.show(plurals.format(R.string.plural_password_too_long, "N", Integer.toString(64)), Toast.LENGTH_SHORT);
            }
            return false;
        }

        // Only ASCII letters, digits and the listed punctuation are allowed. A space or any
        // non-ASCII character fails here, even at a valid length.
        if (!java.util.regex.Pattern.matches("^[A-Za-z0-9!#$%&'()*+,./:;<=>?@^_`{|}~\\[\\]\\\\-]{6,64}$", password)) {
            if (showMessage) {
                ToastUtils.show(getString(R.string.invalid_password) + " " + getString(R.string.please_try_again), Toast.LENGTH_SHORT);
            }
            return false;
        }

        return true;
    }

    /**
     * Check if password and password verification match.
     *
     * @param password The original password
     * @param passwordVerification The password verification
     * @param showMessage True to display a message if passwords don't match.
     * @return true if passwords match.
     */
    private boolean passwordsMatch(String password, String passwordVerification, boolean showMessage) {
        // An empty confirmation counts as a mismatch. The comparison is exact and case-sensitive,
        // and password must be non-null.
        if (TextUtils.isEmpty(passwordVerification) || !password.equals(passwordVerification)) {
            if (showMessage) {
                // Show the mismatch label once the handler gets to it.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        animateAlpha(passwordVerifyFailView, 1f);
                    }
                });
            }
            return false;
        }
        return true;
    }

    protected void animateAlpha(View vw, float alpha) {
        float fromAlpha = vw.getAlpha();
        if (fromAlpha != alpha) {
            // Duration scales with the alpha change over 300 ms. Example: 0.5 to 1 takes 150 ms, 0
            // to 1 takes 300 ms, and equal values start no animation.
            long duration = (long) (300 * (Math.max(fromAlpha, alpha) - Math
                    .min(fromAlpha, alpha)));
            vw.animate().alpha(alpha).setDuration(duration)
                    .setInterpolator(new AccelerateDecelerateInterpolator());
        }
    }

    protected void submitSetup() {
        // Guard against a second tap or Enter while a job is queued or a poll is running.
        if (setupRunning) {
            // don't run if already running.
            return;
        }
        // Immediately disable the Save button and update the UI to reflect so.
        setSaveButtonBusy(true);

        String password = getPassword();
        String passwordVerification = verifyPasswordField.getText().toString();

        // If validation or other checks fail, then allow the save button to be used again.
        if (!validatePassword(password, true)
                || !passwordsMatch(password, passwordVerification, true)) {
            // The flag is reset directly and the button stays at 0.5, because invalid input should
            // leave Save looking disabled.
            setupRunning = false;
            animateAlpha(saveButtonLayout, 0.5f);
        } else {
            setSmoothProgressBarVisibility(true);
            // The action matches the filter of setupReceiver, so the service's answer can reach
            // this screen. The password travels as an intent extra.
            Intent active = new Intent("com.obnevio.action.SETUP_USER");
            AccountUtils.accountManager().putAccountInIntent(active, getAccount());
            active.putExtra("password", password);
            EvernoteService.enqueueJob(active);
        }
    }

    /**
     * Shared end point for the poll and for onCreate. It clears the stored setup result and
     * cancels pending polls before acting. Status 1 means success; any other value re-enables Save
     * and hides progress.
     */
    protected void onSetupResult(int status) {
        getAccount().info().setSetupResult(false);
        handler.removeMessages(1);
        if (status == 1) {
            openProfileScreen();
        } else {
            setSaveButtonBusy(false);
            setSmoothProgressBarVisibility(false);
        }
    }

    protected void handleSetupStatus(Intent intent) {
        Bundle data = intent.getExtras();

        log.debug("handleSetupStatus()", null);
        // A missing status is read as 0, which means failure.
        int status = data.getInt("status", 0);

        getAccount().info().setSetupResult(false);
        handler.removeMessages(1);

        if (status == 1) {
            // Smart Lock saving is tried only when the client exists and is connected. In all
            // other cases the profile screen opens at once.
            if (smartLockClient != null && smartLockClient.isConnected()) {

                /*
                 * Asynchronously store credential to "Smart Lock"
                 */
                class SaveFinishRunnable implements Runnable {
                    @Override
                    public void run() {
                        openProfileScreen();
                    }
                }
                Runnable finishRunnable = new SaveFinishRunnable();

                log.debug("handleSetupStatus(): SAVE: Try to save the credentials", null);
                Credential credential = null;
                try {
                    // The credential pairs the account username with the text still in the
                    // password field. If building it fails, the profile screen still opens.
                    Credential.Builder builder = new Credential.Builder(getAccount().info().getUsername());
                    builder.setPassword(getPassword());
                    credential = builder.build();
                } catch (Exception e) {
                    log.error("handleSetupStatus(): SAVE: exception trying to initialize credentials for saving", e);
                    openProfileScreen();
                    return;
                }
                // Request code 3 is the one onActivityResult handles. finishRunnable is handed
                // over so the helper can continue to the profile screen.
                SmartLockHelper.saveCredential(getAccount(), smartLockClient, this,
                        3, credential,
                        finishRunnable);
            } else {
                openProfileScreen();
            }

        } else {
            // Each error code is checked. "preactivationCheck" ends setup as if it had succeeded,
            // without opening the profile screen.
            String[] errorCodes = intent.getStringArrayExtra("errorCodes");
            if (errorCodes != null) {
                for (String err : errorCodes) {
                    // The account is already set up, so finish the setup and move on.
                    if ("preactivationCheck".equals(err)) {
                        ToastUtils.show(R.string.already_setup, 0, 0);
                        getAccount().info().setSetupInProgress(false);
                        runOnUiThread(new UserSetupFinishTask(this));
                        return;
                    }
                }
            }

            // Reached for a failure with no matching error code. Save becomes usable again.
            setSaveButtonBusy(false);
            setSmoothProgressBarVisibility(false);
        }
    }

    protected void openProfileScreen() {
        // complete the setup
        getAccount().info().setSetupInProgress(false);

        runOnUiThread(new UserSetupFinishTask(UserSetupActivity.this));

        // Setup started from the landing flow stops here: only the finish task runs and no profile
        // screen is launched.
        if (getAccount().info().isFromLanding()) {
            return;
        }

        Class<? extends Activity> startActivityClass = ProfileActivity.class;
        // NewProfileActivity is used only when the user is logged in and the
        // "discovery_homepage_visible" config value is true. That value defaults to false.
        if(UserInfoManager.isLoggedIn() && ConfigManager.getInstance().getValue("discovery_homepage_visible", Boolean.FALSE).booleanValue()){
            startActivityClass = NewProfileActivity.class;
        }

        Intent profileIntent = new Intent(UserSetupActivity.this,
                startActivityClass);
        // Passes on the tracker category read in onCreate, which defaults to "account".
        profileIntent.putExtra("EXTRA_GA_TRACKER_CATEGORY", trackerCategory);
        startActivity(profileIntent);
    }

    /**
     * Runs validation silently (showMessage false) so that typing only dims or brightens Save.
     * onCreate passes anim false so the first state is set without animation.
     */
    protected void updateSaveButtonAlpha(boolean anim) {
        String password = getPassword();
        String passwordVerification = verifyPasswordField.getText().toString();
        final float alpha = (validatePassword(password, false)
                && passwordsMatch(password, passwordVerification, false)) ? 1f
                : 0.5f;
        if (anim) {
            animateAlpha(saveButtonLayout, alpha);
        } else {
            saveButtonLayout.setAlpha(alpha);
        }
    }

    @Override
    @Deprecated
    public View getCustomView() {
        return saveButtonLayout;
    }

    @Override
    public String getTitleText() {
        // The title depends on whether the account has a one-click set-password URL.
        return getString(getAccount().info()
                .hasOneClickSetPasswordUrl() ? R.string.set_password_title
                : R.string.change_password_title);
    }

    @Override
    public void onActionBarHomeIconClicked() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 3 is the Smart Lock save request from handleSetupStatus. Whether the user accepted
        // or cancelled, the profile screen opens afterwards.
        if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                log.debug("onActivityResult(): SAVE: OK", null);
                ToastUtils.makeText(R.string.credentials_saved, Toast.LENGTH_SHORT).show();
            } else {
                log.debug("onActivityResult(): SAVE: Canceled by user", null);
            }

            /*
             * Finish the UserSetupActivity and move to the Profile screen.
             */
            openProfileScreen();
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        log.debug("Smart Lock: onConnected", null);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connResult) {
        log.debug("Connection to Smart Lock service failed.", null);
    }

    @Override
    public void onConnectionSuspended(int i) {
        try {
            // Errors from reconnecting are logged and otherwise ignored.
            smartLockClient.reconnect();
        }
        catch (Exception e)
        {
            log.error("onConnectionSuspended() error reconnecting", e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Obtained before super.onCreate and before any text change, because validatePassword uses
        // plurals for its toasts.
        plurals = ComponentResolver.INSTANCE.getFromContext(this, PluralFormatterProvider.class).getFormatter();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setup_user);

        passwordField = (EditText) findViewById(R.id.password);
        verifyPasswordField = (EditText) findViewById(R.id.verify_password);
        passwordVerifyFailView = findViewById(R.id.password_verify_fail);
        // Inflated without a parent. getCustomView hands it to the host, and the alpha changes
        // elsewhere act on this layout.
        saveButtonLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.ab_save_button_green, null);
        saveButton = (TextView) saveButtonLayout.findViewById(R.id.save_button);
        // The watcher is attached before saved text is restored, so restoring text also refreshes
        // the button and the mismatch label.
        passwordField.addTextChangedListener(passwordTextWatcher);
        verifyPasswordField.addTextChangedListener(passwordTextWatcher);

        if (savedInstanceState != null) {
            String pwd = savedInstanceState.getString("SI_PASSWORD");
            if (!TextUtils.isEmpty(pwd)) {
                passwordField.setText(pwd);
            }
            String pwdVerify = savedInstanceState.getString("SI_PASSWORD_VERIFY");
            if (!TextUtils.isEmpty(pwdVerify)) {
                verifyPasswordField.setText(pwdVerify);
            }
            // Restores the guard so a recreated screen cannot resubmit while a job is running.
            setupRunning = savedInstanceState.getBoolean("SI_SETUP_RUNNING", false);
        }

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitSetup();
            }
        });

        verifyPasswordField.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // See whether it's the "Done" button and if it is
                // kick off the setup.
                if ((KeyEvent.KEYCODE_ENTER == keyCode) && event.getAction() == KeyEvent.ACTION_UP) {
                    submitSetup();
                    return true;
                }
                return false;
            }
        });

        // The receiver is registered before any poll or submission can start, so no result
        // broadcast is lost while the screen exists.
        registerReceiver(setupReceiver, new IntentFilter("com.obnevio.action.SETUP_USER"));

        Intent extras = getIntent();
        if (extras != null) {
            trackerCategory = extras.getStringExtra("EXTRA_GA_TRACKER_CATEGORY");
            sendDesktopEmail = extras.getBooleanExtra("SendDesktopEmail", false);
        }

        if(trackerCategory == null) {
            trackerCategory = "account";
        }

        // While a preactivation poll is pending, keep polling until setup completes or times out.
        if (getAccount().info().getSetupInProgressTime() > 0) {
            // Resumes a pending setup. Save is locked, progress is shown, and the first poll is
            // due in 1000 ms.
            setupRunning = true;
            setSmoothProgressBarVisibility(true);
            handler.sendEmptyMessageDelayed(1, 1000);
        } else {
            // No setup is pending but an earlier one succeeded, so the screen goes straight to the
            // success path.
            if (getAccount().info().isSetupSucceeded()) {
                onSetupResult(1);
            }
        }

        if (!getAccount().info().isFromLanding()) {
            saveButton.setText(R.string.next_button);
        }

        // The mismatch label starts hidden. passwordsMatch only shows it on submit.
        passwordVerifyFailView.setAlpha(0f);
        if (setupRunning) {
            saveButtonLayout.setAlpha(0.5f);
        } else {
            updateSaveButtonAlpha(false);
        }

        /*
         * Start up the Google Smart Lock client.
         */
        new Thread(new Runnable() {
            // Google Play Services are available only on some devices. The worker thread only
            // posts back to the UI thread, where the client is built and connected.
            @Override
            public void run() {
                log.debug("found Google Account, connecting to Smart Lock API", null);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Skips building the client once the screen is closing, or when LocaleUtil
                        // reports Google as unavailable. smartLockClient then stays null, and
                        // handleSetupStatus skips saving.
                        if (mbIsExited || isFinishing() || !LocaleUtil.isGoogleAvailable()) {
                            return;
                        }
                        /*
                         * Connect to the Smart Lock client.
                         */
                        com.google.android.gms.auth.api.credentials.CredentialsOptions.Builder optionsBuilder = new com.google.android.gms.auth.api.credentials.CredentialsOptions.Builder();
                        // Forces the Smart Lock save dialog to be enabled for this client.
                        optionsBuilder.forceEnableSaveDialog();
                        com.google.android.gms.auth.api.credentials.CredentialsOptions options = optionsBuilder.build();
                        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(UserSetupActivity.this);
                        builder.addConnectionCallbacks(UserSetupActivity.this);
                        builder.addOnConnectionFailedListener(UserSetupActivity.this);
                        builder.addApi(com.google.android.gms.auth.api.Auth.CREDENTIALS_API, options);
                        // Stored in the field that handleSetupStatus and onDestroy check for null.
                        // Connection events come back to this activity's callbacks.
                        smartLockClient = builder.build();
                        log.debug("mSmartLockClient.connect()", null);
                        smartLockClient.connect();
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        try {
            // The field is set to null after unregistering, and exceptions are swallowed, so a
            // second unregister attempt cannot throw.
            if (setupReceiver != null) {
                unregisterReceiver(setupReceiver);
                setupReceiver = null;
            }
        } catch (Exception e) {
            // ignore
        }

        // disconnect from the Smart Lock API
        if (smartLockClient != null) {
            smartLockClient.disconnect();
        }

        // Cancels any pending poll so the handler does not run after the screen is gone.
        handler.removeMessages(1);

        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        String firstPasswordText = getPassword();
        // The confirmation text is trimmed before saving, while the password is saved as typed.
        String secondPasswordText = verifyPasswordField.getText().toString().trim();
        outState.putString("SI_PASSWORD", firstPasswordText);
        outState.putString("SI_PASSWORD_VERIFY", secondPasswordText);
        outState.putBoolean("SI_SETUP_RUNNING", setupRunning);
        super.onSaveInstanceState(outState);
    }

    /**
     * Shared by both password fields. Any edit hides the mismatch label and re-checks both fields
     * to set the Save button's alpha.
     */
    private TextWatcher passwordTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Perform verification pass
            animateAlpha(passwordVerifyFailView, 0.0f);
            updateSaveButtonAlpha(true);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

}
