/*
 * Lets a user confirm an account's email and password and then starts a Google sign-in; the host's
 * loginAction receives the typed fields and the sign-in token together. submit checks the identity
 * format through ValidationTypeMap and the password through DisplayUtils, and on failure shows
 * dialog 977 with a message; on success it launches the sign-in intent under request code 11.
 * onActivityResult turns a successful result into LoginCredentials for the host. Password resets
 * are handed to the host and come back through handleResetPasswordResult, and onResume shows the
 * reset success again while the shared BootstrapManager is still marked dirty.
 */
package com.evernote.ui.landing;

import com.evernote.util.KeyboardUtils;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;

import com.google.android.gms.auth.api.Auth;
import com.evernote.client.EvernoteSession;
import com.evernote.client.gtm.tests.AutofillTest;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.helper.BootstrapManager;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.widget.EmailAutofillCallback;
import com.evernote.ui.widget.EvernoteEditText;
import com.evernote.util.AccountUtils;
import com.evernote.util.GoogleSignInHelper;
import com.evernote.util.SnackbarUtil;
import com.evernote.util.StatusBarUtils;
import com.evernote.util.ToastUtils;
import com.google.android.gms.common.api.GoogleApiClient;
import com.obnevio.R;
import logging2.Logger2;

/**
 * The type bound requires the hosting activity to be a landing, progress-dialog, toolbar and
 * email-autofill host at once, which is what lets onCreateView pass activity to
 * setOnAutofillListener.
 */
public class SSOLoginFragment<T extends BetterFragmentActivity & LandingHost & ProgressDialogHost & ToolbarHost & EmailAutofillCallback> extends BaseAuthFragment<T> implements ResetPasswordResultHandler
{
    protected static final Logger2 logger = Logger2.forTag("SSOLoginFragment");

    protected EvernoteEditText emailField;

    protected EvernoteEditText passwordField;

    protected String email;

    protected ViewGroup container;

    protected View submitButton;

    protected Toolbar toolbar;

    /**
     * Singleton whose dirty flag holds a pending reset-success message and whose stopped flag
     * gates the work in onResume.
     */
    protected BootstrapManager accountHelper = BootstrapManager.getInstance();

    /**
     * Taken from the host in onCreateView; when it is null the fragment dismisses itself, and
     * submit stops after validation without starting sign-in.
     */
    protected GoogleApiClient googleApiClient;

    /**
     * Runs once when the class loads, before any instance is created: reads the dev/QA-build
     * flag (the DEBUG read of the other sign-in screens), whose value it does not keep.
     */
    static
    {
        AccountUtils.features().isEnabled();
    }

    /**
     * Shows the reset-success snackbar on the root view and clears the dirty flag so the next
     * onResume does not show it again. It is synchronized on the fragment, so calls from
     * handleResetPasswordResult and onResume cannot interleave. Failures are logged, not thrown.
     */
    private synchronized void showResetSuccess()
    {
        try
        {
            SnackbarUtil.showViewSnackbar(container, R.string.password_reset_success_sso, 0);
            accountHelper.setDirty(false);
        }
        catch (Exception e)
        {
            logger.error("Could not dismiss dialog", e);
        }
    }

    protected void submit()
    {
        boolean valid = true;
        // The index is checkIdentityFormat's result minus one, so the result must be 1 to 3.
        // Trace: result 1 reads map[0]=3, which is valid; result 2 reads map[1]=1, an invalid
        // username; result 3 reads map[2]=2, an invalid email. Any other mapped value hits default
        // and counts as invalid.
        switch (ValidationTypeMap.map[DisplayUtils.checkIdentityFormat(emailField.getText().toString()) - 1])
        {
            case 1:
                activity.msDialogMessage = activity.getString(R.string.invalid_username);
                valid = false;
                break;
            case 2:
                activity.msDialogMessage = activity.getString(R.string.invalid_email);
                valid = false;
                break;
            case 3:
                break;
            default:
                valid = false;
                break;
        }

        // Both identity failures end here: the try-again text is appended, dialog 977 is recorded
        // as current and shown, and focus goes back to the email field.
        if (!valid)
        {
            logger.debug("submit(): Invalid username/email, showing LOGIN_ERROR dialog", null);
            activity.msDialogMessage = activity.msDialogMessage + " " + activity.getString(R.string.please_try_again);
            activity.mCurrentDialog = 977;
            activity.betterShowDialog(977);
            emailField.requestFocus();
            return;
        }

        String password = passwordField.getText().toString();
        // The typed password is passed as both arguments, and any result other than VALID stops
        // the submit with the same dialog and moves focus to the password field.
        if (DisplayUtils.validatePassword(password, password) != DisplayUtils.ValidationResult.VALID)
        {
            logger.debug("submit(): Invalid password, showing LOGIN_ERROR dialog", null);
            final String error = activity.getString(R.string.invalid_password);
            activity.msDialogMessage = error;
            activity.msDialogMessage = activity.msDialogMessage + " " + activity.getString(R.string.please_try_again);
            activity.mCurrentDialog = 977;
            activity.betterShowDialog(977);
            passwordField.requestFocus();
            return;
        }
        // With no client, validation passes but nothing else happens. Request code 11 is the one
        // onActivityResult matches.
        final GoogleApiClient client = googleApiClient;
        if (null != client)
        {
            startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(client), 11);
        }
    }

    /**
     * Builds dialog 1651, a please-wait progress dialog, and returns null for every other id.
     */
    @Override
    public Dialog buildDialog(int id)
    {
        switch (id)
        {
            case 1651:
            {
                return activity.buildProgressDialog(activity.getString(R.string.please_wait), false);
            }
        }
        return null;
    }

    @Override
    public boolean handleResetPasswordResult(final Intent result)
    {
        Bundle extras = result.getExtras();
        // status defaults to 0 when the extra is missing, so a result without a status shows the
        // generic reset-error snackbar.
        final int status = extras.getInt("status", 0);
        if (status == 1)
        {
            showResetSuccess();
        }
        else if (status == 3)
        {
            ToastUtils.show(extras.getString("error"), Toast.LENGTH_LONG);
        }
        else if (status == 0)
        {
            SnackbarUtil.showViewSnackbar(container, R.string.reset_password_error, 0);
        }
        else
        {
            // For any other status, the case is only logged when the service can be switched;
            // otherwise the error text is toasted, as for status 3.
            if (BootstrapManager.getInstance().canSwitchService())
            {
                logger.error("handleResetPasswordResult(): Wrong service, should not happen", null);
            }
            else
            {
                ToastUtils.show(extras.getString("error"), Toast.LENGTH_LONG);
            }
        }
        // Returns true for every status.
        return true;
    }

    /**
     * Passes both values to the host's resetPasswordAction without checking them.
     */
    protected void resetPassword(final String username, final String email)
    {
        ((LandingHost) activity).resetPasswordAction(username, email);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == 11)
        {
            // A cancelled or data-less sign-in returns silently and leaves the form unchanged.
            if (resultCode != Activity.RESULT_OK || data == null)
            {
                return;
            }
            // The fields are read as they are now, not as they were at submit, and are combined
            // with the token JSON taken from the sign-in result.
            EvernoteSession.LoginCredentials credentials = new EvernoteSession.LoginCredentials();
            credentials.username = emailField.getText().toString();
            credentials.password = passwordField.getText().toString();
            credentials.tokenPayload = GoogleSignInHelper.getInstance().getTokensJson(data);
            ((LandingHost) activity).loginAction(credentials);
        }
        else
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup superContainer, Bundle savedInstanceState)
    {
        Tracker.trackEvent("account", "bind_accounts", "google_openid_seen", null);
        // Inflated without attaching because the view is returned to the fragment; it also serves
        // as the snackbar anchor.
        container = (ViewGroup) inflater.inflate(R.layout.fragment_sso_login, superContainer, false);
        Bundle args = getArguments();
        // Missing arguments and a missing key both give an empty email, so the field and the
        // description never receive null.
        if (args == null || (email = args.getString("KEY_EMAIL", null)) == null)
        {
            email = "";
        }

        emailField = (EvernoteEditText) container.findViewById(R.id.sso_login_email);
        emailField.setOnAutofillListener((EmailAutofillCallback) activity);
        emailField.setText(email);
        passwordField = (EvernoteEditText) container.findViewById(R.id.sso_login_password);
        final AutofillTest.Companion autofill = AutofillTest.Companion;
        if (autofill.isEnabled() && !autofill.isExcluded())
        {
            ViewCompat.setAutofillHints(emailField);
            ViewCompat.setAutofillHints(passwordField);
        }
        // keyListener is set by a field initializer, so it already exists here even though it is
        // declared further down.
        passwordField.setOnKeyListener(keyListener);
        final TextView text = (TextView) container.findViewById(R.id.sso_desc);
        text.setText(Html.fromHtml(activity.getString(R.string.sso_associate_desc, "<b>" + email + "</b>")));
        submitButton = container.findViewById(R.id.submit);
        submitButton.setOnClickListener(new SsoLoginClickListener(this));

        container.findViewById(R.id.landing_reset_password).setOnClickListener(new ForgotPasswordClickListener(this));

        toolbar = (Toolbar) container.findViewById(R.id.toolbar);

        googleApiClient = ((LandingHost) activity).getGoogleApiClient();
        // submit cannot start sign-in without a client, so the fragment dismisses itself.
        if (googleApiClient == null)
        {
            logger.error("onCreateView(): Google API Client is null!", null);
            dismissAllowingStateLoss();
        }
        // Setup continues after a dismissal so that the returned view is complete. The toolbar's
        // navigation listener is a DismissClickListener that holds this fragment.
        StatusBarUtils.setupToolbar(activity, toolbar, R.string.sign_in_to_evernote, new DismissClickListener(this));
        return container;
    }

    @Override
    public void onDestroy()
    {
        // Pairs with onResume, which registers this fragment as the host's current fragment.
        super.onDestroy();
        ((LandingHost) activity).setCurrentFragment(null);
        logger.info("onDestroy()", null);
    }

    /**
     * Enter is consumed on both press and release but submits only on ACTION_DOWN, so one press
     * submits once. Other keys return false and reach the field as usual.
     */
    private View.OnKeyListener keyListener = new View.OnKeyListener()
    {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event)
        {
            switch (keyCode)
            {
                case KeyEvent.KEYCODE_ENTER:
                    if (event.getAction() == KeyEvent.ACTION_DOWN)
                    {
                        submit();
                    }
                    return true;
                default:
                    return false;
            }
        }
    };

    @Override
    public void onPause()
    {
        try
        {
            // Hiding the keyboard may throw; the catch makes sure super.onPause still runs.
            KeyboardUtils.hideKeyboard(passwordField);
        }
        catch (Exception e)
        {
            logger.error("onPause() ", e);
        }
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Tracks a page view on each resume, before the fragment registers itself with the host.
        Tracker.trackPageView("/forgetPassword");
        ((LandingHost) activity).setCurrentFragment(this);
        // While the bootstrap manager is not stopped, a leftover progress dialog 1651 is removed
        // and a pending reset success, marked by the dirty flag, is shown.
        if (!accountHelper.isStopped())
        {
            activity.betterRemoveDialog(1651);
            if (accountHelper.isDirty())
            {
                showResetSuccess();
            }
        }
    }

    @Override
    public int getDialogId()
    {
        return 1650;
    }

    /**
     * Returns true; subclasses can override it.
     */
    protected boolean isSignInEnabled()
    {
        return true;
    }
}
