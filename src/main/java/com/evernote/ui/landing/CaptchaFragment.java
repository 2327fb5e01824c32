/*
 * Shows a captcha in a dialog fragment and registers an account with the text the user types.
 * refreshCaptcha asks the host for registration URLs. handleRegistrationUrlsResult stores the
 * register and captcha URLs and queues a GET_CAPTCHA job, and handleCaptchaResult decodes the
 * returned bytes into the image. submitRegistration queues a REGISTER job built from the host
 * intent's extras plus the captcha. handleRegistrationResult either logs in with those credentials
 * or refreshes the captcha and reports the error. Error text is passed to the host through
 * activity.msDialogMessage and shown with dialog 2. Dialog 1 covers a submission until a result
 * arrives.
 */
package com.evernote.ui.landing;

import com.evernote.util.KeyboardUtils;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evernote.client.EvernoteSession.LoginCredentials;
import com.evernote.client.EvernoteService;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.AccountUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.R;
import logging2.Logger2;

/**
 * A dialog that displays the captcha image and a text field for the user to enter the displayed text
 * 
 * . gets the registration urls.
 * . if successful, gets the captcha image.
 * .. if successful, shows captcha image along with text field and some description.
 * ... register.
 */
public class CaptchaFragment<T extends BetterFragmentActivity & LandingHost & ProgressDialogHost> extends RegistrationDialogFragment<T>
    implements CaptchaResultListener, LoginResultListener, LoginResultHandler {

    // ============================================================================================
    // Constants
    // ============================================================================================
    protected static final Logger2 logger = Logger2.forClass(CaptchaFragment.class);

    // ============================================================================================
    // Members
    // ============================================================================================

    private ViewGroup rootView;

    /**
     * Trimmed input captured at submit time and sent as the "captcha" extra.
     */
    private String captchaText;

    private EditText captchaInput;

    private Button refreshButton;

    private TextView loadingText;

    private ImageView captchaImage;

    /**
     * Stays null until the first successful URLs result. submitRegistration sends whatever value
     * it holds at that moment.
     */
    private String registerUrl;

    /**
     * Only used to build the GET_CAPTCHA request. It is stored alongside registerUrl from the same
     * result.
     */
    private String captchaUrl;

    // ============================================================================================
    // Public methods
    // ============================================================================================

    public void refreshCaptcha() {
        // Hides the old image, shows the loading text, clears the input and disables refresh. Only
        // a successful handleCaptchaResult re-enables the button, so a failed fetch leaves it
        // disabled.
        captchaImage.setVisibility(View.GONE);
        loadingText.setVisibility(View.VISIBLE);
        captchaInput.setText("");
        refreshButton.setEnabled(false);
        activity.requestRegistrationUrls();
    }

    // ============================================================================================
    // Protected methods
    // ============================================================================================

    protected void submitRegistration() {
        // Both checks run before any progress dialog is shown. An empty captcha or no network
        // shows dialog 2 with a message and queues nothing.
        captchaText = app.helper.ValueBuilders.getTrimmedText(captchaInput);
        if (TextUtils.isEmpty(captchaText)) {
            activity.msDialogMessage = activity.getString(R.string.blank_captcha);
            showDialog(2);
            return;
        }

        if (DisplayUtils.isNetworkUnreachable(activity)) {
            activity.msDialogMessage = activity.getString(R.string.network_is_unreachable);
            showDialog(2);
            return;
        }

        // show the dialog and do it
        showDialog(1);
        logger.debug("register()", null);
        // Dialog 1 is shown just before this point. It is removed by handleLoginResult or by the
        // failure branch of handleRegistrationResult. Email, username, password and the OpenID
        // values are copied from the host activity's intent extras, and the two booleans default
        // to false when absent.
        Bundle extras = activity.getIntent().getExtras();
        Intent intent = new Intent("com.obnevio.action.REGISTER");
        intent.putExtra("register_url", registerUrl);
        intent.putExtra("email", extras.getString("email"));
        intent.putExtra("username", extras.getString("username"));
        intent.putExtra("password", extras.getString("password"));
        intent.putExtra("captcha", captchaText);
        intent.putExtra("EXTRA_OPENID_PAYLOAD", extras.getString("EXTRA_OPENID_PAYLOAD"));
        intent.putExtra("EXTRA_OPENID_SERVICEPROVIDER", extras.getString("EXTRA_OPENID_SERVICEPROVIDER"));
        intent.putExtra("EXTRA_OPENID_TERMS", extras.getBoolean("EXTRA_OPENID_TERMS", false));
        intent.putExtra("EXTRA_OPENID_REGISTER", extras.getBoolean("EXTRA_OPENID_REGISTER", false));
        // The account is attached before the intent is queued as a background job. Its outcome
        // comes back through handleRegistrationResult.
        AccountUtils.accountManager().addAccountToIntent(intent, activity.getAccount());
        EvernoteService.enqueueJob(intent);
    }

    @Override
    public boolean handleCaptchaResult(Intent intent) {
        // Status 1 means the image bytes are present. They are decoded and shown, the loading text
        // is hidden and refresh is re-enabled. Any other status, including a missing one that
        // defaults to 0, shows the error text in dialog 2. Both paths return false.
        Bundle extras = intent.getExtras();
        int status = extras.getInt("status", 0);
        if (status == 1) {
            byte[] bytes = extras.getByteArray("captcha");
            Bitmap captchaBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            captchaImage.setImageBitmap(captchaBitmap);
            captchaImage.setVisibility(View.VISIBLE);
            loadingText.setVisibility(View.GONE);
            refreshButton.setEnabled(true);
        } else {
            activity.msDialogMessage = extras.getString("error");
            showDialog(2);
        }
        return false;
    }

    @Override
    public boolean handleLoginResult(Intent intent) {
        // Dialog 1 is removed whatever the status. Any status other than 1 logs the error and
        // switches to the login fragment, while status 1 leaves the screen as it is.
        final int status = intent.getIntExtra("status", 0);
        final String error = intent.getStringExtra("error");
        logger.info("handleLoginStatus()::result=" + status + " mesg=" + error, null);
        removeDialog(1);
        if (status != 1) {
            logger.error(error, null);
            activity.showFragment(activity.getLoginTag());
        }
        return false;
    }

    @Override
    public boolean handleRegistrationResult(Intent intent) {
        // On status 1, the username and password come from the host intent, not this result, and
        // go to loginAction, which then returns true. On failure, the progress dialog is removed
        // and a fresh captcha requested before the message is examined.
        Bundle extras = intent.getExtras();
        final Bundle registrationExtras = activity.getIntent().getExtras();
        final int status = extras.getInt("status", 0);
        if (status == 1) {
            ToastUtils.show(R.string.registration_success, 1, 0);
            final LoginCredentials credentials = new LoginCredentials();
            credentials.username = registrationExtras.getString("username");
            credentials.password = registrationExtras.getString("password");
            activity.loginAction(credentials);
            return true;
        } else {
            removeDialog(1);
            refreshCaptcha();
            String msg = extras.getString("error");
            if (msg != null) {
                // This is a substring match against the localized invalid-captcha string. Only
                // that error stays on this dialog with a message. Any other non-null error returns
                // to the registration fragment, and a null error does neither.
                if (msg.contains(activity.getString(R.string.invalid_captcha))) {
                    activity.msDialogMessage = msg;
                    showDialog(2);
                } else {
                    ((LandingActivity) activity).showFragment(activity.getRegistrationTag());
                }
            }
        }
        return false;
    }

    @Override
    public boolean handleRegistrationUrlsResult(Intent intent) {
        // On success, the captcha fetch is queued immediately with the new URL and the method
        // returns true. On failure, it shows dialog 2 and returns false, so no image request is
        // made.
        Bundle extras = intent.getExtras();
        int status = extras.getInt("status", 0);
        if (status == 1) {
            // get the register url to be submitted when the user click on Register button.
            registerUrl = extras.getString("register_url");
            captchaUrl = extras.getString("captcha_url");

            // get the captcha image
            Intent getCaptchaIntent = new Intent("com.obnevio.action.GET_CAPTCHA");
            getCaptchaIntent.putExtra("captcha_url", captchaUrl);
            EvernoteService.enqueueJob(getCaptchaIntent);
        } else {
            activity.msDialogMessage = extras.getString("error");
            showDialog(2);
            return false;
        }
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Confirm and refresh share one listener, and Enter in the input submits through
        // enterKeyListener.
        rootView = (ViewGroup) inflater.inflate(R.layout.landing_captcha_fragment, container, false);
        final Button confirm = (Button) rootView.findViewById(R.id.confirm);
        confirm.setOnClickListener(buttonClickListener);
        captchaImage = (ImageView) rootView.findViewById(R.id.captcha);
        captchaInput = (EditText) rootView.findViewById(R.id.edit_captcha);
        captchaInput.setOnKeyListener(enterKeyListener);
        captchaInput.requestFocus();
        refreshButton = (Button) rootView.findViewById(R.id.refresh_captcha);
        refreshButton.setOnClickListener(buttonClickListener);
        loadingText = (TextView) rootView.findViewById(R.id.loading_text);
        // The keyboard opens after a 200 ms delay only on a fresh start, meaning no saved state or
        // an empty one. Any exception is logged, not thrown.
        if (savedInstanceState == null || savedInstanceState.isEmpty()) {
            try {
                KeyboardUtils.showKeyboardDelayed(captchaInput, 200);
            } catch (Exception e) {
                logger.error("Utils.setKeyboardFocus() ", e);
            }
        }
        getDialog().setTitle(R.string.captcha_details_title);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with onResume, which registers this fragment. Clearing it here releases the host's
        // reference when the fragment goes away.
        activity.setCurrentFragment(null);
        logger.info("onDestroy()", null);
    }

    @Override
    public void onPause() {
        try {
            // Hides the keyboard before pausing. Failures are logged so the superclass pause still
            // runs.
            KeyboardUtils.hideKeyboard(captchaInput);
        } catch (Exception e) {
            logger.error("onPause() ", e);
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.setCurrentFragment(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Enter submits only on ACTION_DOWN but is consumed on both DOWN and UP. One Enter press
     * therefore submits once and its UP never reaches the field. Other keys return false and pass
     * through.
     */
    private android.view.View.OnKeyListener enterKeyListener = new android.view.View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // submit when the "Enter" key is pressed
            if (KeyEvent.KEYCODE_ENTER == keyCode) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    submitRegistration();
                }
                return true;
            }
            return false;
        }
    };

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Confirm submits, refresh reloads the captcha and cancel returns to the registration
            // fragment. Any other id is ignored.
            switch (v.getId()) {
                case R.id.confirm:
                    submitRegistration();
                    break;
                case R.id.refresh_captcha:
                    refreshCaptcha();
                    break;
                case R.id.cancel:
                    activity.showFragment(activity.getRegistrationTag());
                    break;
            }
        }
    };

    @Override
    public int getDialogId() {
        return 1125;
    }
}
