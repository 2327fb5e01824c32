/*
 * Asks for a two-factor security code in a dialog and sends it as a COMPLETE_TWO_FACTOR job intent
 * carrying the code, username, user id, reauth flag and token payload. Results come back through
 * handleLoginResult, which clears the host's dialogs and, for statuses other than 1, 4 and 5,
 * shows the error through showLoginError. Error text is kept in the activity's msDialogMessage and
 * shown as dialog 2177 (Close, which also closes the code dialog) or 2178 (OK plus Need help).
 * When the fragment is not resumed, showing is deferred through mShouldShowDialog. The help link
 * opens a web page authenticated with the two-factor session token under request code 494.
 */
package com.evernote.ui.landing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evernote.android.state.State;
import com.evernote.client.AccountInfo2;
import com.evernote.client.BootstrapSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.tracker.Tracker;
import com.evernote.constants.Constants;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.WebActivity;
import com.evernote.ui.helper.BootstrapManager;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.AccountUtils;
import com.obnevio.R;
import com.obnevio.cmicsso.QuickLoginActivity;
import logging2.Logger2;

/**
 * The hosting activity must be both a BetterFragmentActivity and a LandingHost; onResume and
 * onDestroy register and clear this fragment as the host's current fragment.
 */
public class TwoFactorFragment<T extends BetterFragmentActivity & LandingHost>
        extends BaseAuthFragment<T> implements LoginResultHandler
{

    protected static final Logger2 logger = Logger2.forClass(TwoFactorFragment.class);

    private EditText codeField;

    private TextView needHelpView;

    private TextView twoFactorText;

    /** Guards destroyed: a login result may arrive on another thread while the page is destroyed. */
    private final Object lock = new Object();

    /** Set in onDestroy (under lock); from then on handleLoginResult ignores results. */
    private boolean destroyed;

    @State
    protected String mUsername;

    @State
    protected int mUserId;

    @State
    protected Boolean mReauth;

    @State
    protected String mTwoFactorHint;

    private boolean reauthorizing;

    /**
     * Read from the fragment arguments in onCreate and put unchanged into the job intent; it is
     * null when there are no arguments.
     */
    private String tokenPayload;

    private ViewGroup dialogView;

    public TwoFactorFragment()
    {
        // touches the bootstrap manager singleton early
        BootstrapManager.getInstance();
    }

    public boolean isReauthorizing()
    {
        return reauthorizing;
    }

    /**
     * Opens the two-factor help web page, or shows an error dialog when it cannot build the
     * address or has no valid token.
     */
    protected void openHelpPage()
    {
        AccountInfo2 accountInfo = com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo();
        String accountMfpUrl;
        if (AccountUtils.accountManager().hasActiveAccount())
        {
            accountMfpUrl = accountInfo.getServiceUrl();
        }
        else
        {
            BootstrapSession.BootstrapInfoResult bootstrapInfo = BootstrapManager.getInstance().getBootstrapWrapper();
            // Bootstrap info must exist with at least one profile; otherwise a network-unreachable
            // message appears in dialog 2178 and nothing opens.
            if (bootstrapInfo == null || bootstrapInfo.getProfileInfo() == null || bootstrapInfo.getProfileInfo().getProfiles() == null || bootstrapInfo.getProfileInfo().getProfiles().size() == 0)
            {
                logger.error(
                        "needHelp:: No valid Bootstrap info", null);
                activity.msDialogMessage = activity.getString(R.string.network_is_unreachable);
                activity.betterShowDialog(2178);
                return;
            }

            accountMfpUrl = "https://" + BootstrapManager.getInstance().getSelectedBootstrapProfile().getSettings().getServiceHost();
        }
        EvernoteSession session = null;
        String authToken = null;

        // A failure to get the session is only logged, which leaves session or token null so the
        // check below handles it.
        try
        {
            session = EvernoteService.getTwoFactorSession();
            authToken = session.getAuthenticationToken();
        }
        catch (Exception e)
        {
            logger.error("needHelp::", e);
        }

        // A missing or expired two-factor token shows the time-out message as dialog 2177, at once
        // if resumed or marked to show later otherwise.
        if (authToken == null || session == null || session.isTwoFactorAuthTokenExpired())
        {
            activity.msDialogMessage = activity.getString(R.string.two_factor_time_out_text);
            activity.mCurrentDialog = 2177;

            if (resumed)
            {
                activity.betterShowDialog(activity.mCurrentDialog);
            }
            else
            {
                activity.mShouldShowDialog = true;
            }

            return;
        }

        String twoFactorHelpURL = Constants.TWO_FACTOR_HELP_URL;
        String url = accountMfpUrl + "/TwoStepHelp.action" + "?auth=" + Uri.encode(authToken);
        Uri uri = Uri.parse(url);
        Intent intent = WebActivity.createUriIntent(activity, uri);
        // Request code 494 is matched in onActivityResult.
        startActivityForResult(intent, 494);
        Tracker.trackPageView("/twoFactorAuthHelp");

    }

    public void setReauthorizing(boolean reauthorizing)
    {
        this.reauthorizing = reauthorizing;
    }

    /**
     * Returns false and shows nothing for a null message; otherwise it returns true, whether the
     * dialog was shown now or deferred.
     */
    public boolean showLoginError(final String errMessage)
    {
        if (errMessage != null)
        {
            // These three messages get dialog 2177, whose Close also dismisses the code dialog;
            // any other message gets 2178 with OK and Need help.
            boolean showClose =
                    (errMessage.equals(activity.getString(R.string.two_factor_perm_denied_text)) ||
                     errMessage.equals(activity.getString(R.string.two_factor_time_out_text)) ||
                     errMessage.equals(activity.getString(R.string.sso_associate_conflict)));

            activity.msDialogMessage = errMessage;
            activity.mCurrentDialog = showClose ? 2177 : 2178;
            if (resumed)
            {
                activity.betterShowDialog(activity.mCurrentDialog);
            }
            else
            {
                activity.mShouldShowDialog = true;
            }
            return true;
        }
        return false;
    }

    /**
     * Checks that a code was entered and that the network is reachable, then queues the completion
     * job.
     */
    protected void submitCode()
    {
        // An empty result stops the submit with the blank-code message in dialog 2178.
        final String code = app.helper.ValueBuilders.getTrimmedText(codeField);
        if (TextUtils.isEmpty(code))
        {
            activity.msDialogMessage = activity.getString(R.string.two_factor_blank_security_code);
            activity.betterShowDialog(2178);
            return;
        }
        if (DisplayUtils.isNetworkUnreachable(activity))
        {
            activity.msDialogMessage = activity.getString(R.string.network_is_unreachable);
            activity.betterShowDialog(2178);
            return;
        }
        ((LandingHost) activity).showGenericProgressDialog();
        Intent intent = new Intent("com.obnevio.action.COMPLETE_TWO_FACTOR");
        intent.putExtra("two_factor_code", code);
        intent.putExtra("username", mUsername);
        intent.putExtra("userid", mUserId);
        intent.putExtra("reauth", mReauth);
        intent.putExtra("token_payload", tokenPayload);
        EvernoteService.enqueueJob(intent);
    }

    private View.OnClickListener helpClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Acts only for the need_help view, which is the one view this listener is set on.
            if (v.getId() == R.id.need_help)
            {
                openHelpPage();
            }
        }
    };

    @Override
    public Dialog buildDialog(int id)
    {
        switch (id)
        {
            case 2177:
            {
                // Built only when a message is set; with no message it falls through to return
                // null.
                if (activity.msDialogMessage != null)
                {
                    return new AlertDialog.Builder(activity)
                            .setTitle(R.string.two_factor_auth_invalid_title)
                            .setMessage(Html.fromHtml(activity.msDialogMessage))
                            .setPositiveButton(R.string.close, new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    activity.betterRemoveDialog(2177);
                                    activity.msDialogMessage = null;
                                    // Besides clearing dialog 2177 and the message, Close
                                    // dismisses this fragment's code dialog, which ends the
                                    // two-factor step.
                                    getDialog().dismiss();
                                }
                            })
                            .setOnCancelListener(new DialogInterface.OnCancelListener()
                            {
                                public void onCancel(DialogInterface di)
                                {
                                    activity.betterRemoveDialog(2177);
                                    activity.msDialogMessage = null;
                                    getDialog().dismiss();
                                }
                            })
                            .create();
                }
                break;
            }
            case 2178:
            {
                if (activity.msDialogMessage != null)
                {
                    return new AlertDialog.Builder(activity)
                            .setTitle(R.string.two_factor_auth_invalid_title)
                            .setMessage(Html.fromHtml(activity.msDialogMessage))
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    // OK and cancel only clear dialog 2178 and its message, which
                                    // leaves the code dialog open for another try.
                                    activity.betterRemoveDialog(2178);
                                    activity.msDialogMessage = null;
                                }
                            })
                            .setOnCancelListener(new DialogInterface.OnCancelListener()
                            {
                                public void onCancel(DialogInterface dialog)
                                {
                                    activity.betterRemoveDialog(2178);
                                    activity.msDialogMessage = null;
                                }
                            })
                            .setNeutralButton(R.string.two_factor_need_help, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    // Need help opens the help page first and then clears this
                                    // error dialog.
                                    openHelpPage();
                                    activity.betterRemoveDialog(2178);
                                    activity.msDialogMessage = null;
                                }
                            })
                            .create();
                }
            }
        }
        return null;
    }

    @Override
    public boolean handleLoginResult(Intent intent)
    {
        // status defaults to 0 when the extra is missing, so a result without one is treated as an
        // error.
        int status = intent.getIntExtra("status", 0);
        String mesg = intent.getStringExtra("error");

        logger.debug("handleLoginStatus()::result=" + status + " mesg=" + mesg, null);

        // After onDestroy, results are ignored and false is returned without touching the
        // activity.
        synchronized (lock)
        {
            if (destroyed) return false;
        }

        // All host dialogs, including the progress dialog from submitCode, are removed before the
        // status is examined.
        activity.betterRemoveAllDialogs();
        activity.mCurrentDialog = null;

        // Statuses 1, 4 and 5 show nothing and return false. Any other status returns whether an
        // error was shown, so a missing error text also gives false.
        if (status == 1
            || status == 4
            || status == 5)
        {
            return false;
        }
        else
        {
            return showLoginError(mesg);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            case 494:
                // On every return from the help page, whatever the result code, the prompt and
                // hint switch to their after-web-page texts.
                twoFactorText.setText(activity.getString(R.string.two_factor_text_after_webview));
                codeField.setHint(activity.getString(R.string.two_factor_verification_code));
                if (data != null)
                {
                    // Only an explicit AUTH_EXPIRED flag turns the return into the time-out error.
                    boolean expired = data.getBooleanExtra("AUTH_EXPIRED", false);
                    if (expired)
                    {
                        showLoginError(activity.getString(R.string.two_factor_time_out_text));
                    }

                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null)
        {
            tokenPayload = args.getString("token_payload");
        }

        // The fields are filled from the activity intent and the arguments only on a fresh start.
        if (savedInstanceState == null)
        {
            mUsername = activity.getIntent().getStringExtra("username");
            mUserId = activity.getIntent().getIntExtra("userid", 0);
            // reauth is read from the arguments whenever arguments exist, even without that key,
            // and defaults to false. The activity intent is read only when there are no arguments.
            mReauth = args != null ?
                    args.getBoolean("reauth", false) :
                    activity.getIntent().getBooleanExtra("reauth", false);
            mTwoFactorHint = activity.getIntent().getStringExtra("two_factor_hint");
        }
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState)
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.two_factor_title);

        // Inflated with no parent because the builder's setView attaches it as the dialog content.
        dialogView = (ViewGroup) activity.getLayoutInflater()
                .inflate(R.layout.landing_two_factor_fragment, null);
        dialogView.setBackgroundColor(activity.getResources().getColor(R.color.yxcommon_day_ffffff));
        codeField = (EditText) dialogView.findViewById(R.id.code);

        needHelpView = (TextView) dialogView.findViewById(R.id.need_help);
        needHelpView.setOnClickListener(helpClickListener);
        // The underline flag is added to the existing paint flags, so the help text is underlined
        // like a link.
        needHelpView.setPaintFlags(needHelpView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        twoFactorText = (TextView) dialogView.findViewById(R.id.two_factor_text);
        // A non-empty hint replaces the default prompt with the SMS text that includes the hint.
        if (!TextUtils.isEmpty(mTwoFactorHint))
        {
            twoFactorText.setText(activity.getString(R.string.two_factor_text_sms, mTwoFactorHint));
        }

        builder.setView(dialogView);

        builder.setPositiveButton(R.string.btn_continue, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface di, int which)
            {
                submitCode();
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                // Cancel clears any pending message and closes the dialog. When the attached
                // activity is a QuickLoginActivity that is not finishing, it is told the
                // two-factor step was cancelled; exceptions there are only printed.
                activity.msDialogMessage = null;
                getDialog().dismiss();
                try
                {
                    Activity activity = getAttachedActivity();
                    if (activity != null && !activity.isFinishing()
                            && activity instanceof QuickLoginActivity)
                    {
                        ((QuickLoginActivity) activity).setTwoFactorCanceled(true);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        final AlertDialog alertDialog = builder.create();
        // Touches outside the dialog do not close it.
        alertDialog.setCanceledOnTouchOutside(false);
        // Override the onclick listener so that the dialog does not automatically dismiss.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(DialogInterface dialog)
            {
                Button positiveButton = alertDialog
                        .getButton(AlertDialog.BUTTON_POSITIVE);
                if (positiveButton != null)
                {
                    // Because the listener is replaced after show, the dialog stays open after
                    // Continue, so validation errors appear over it and the code can be corrected.
                    positiveButton.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            submitCode();
                        }
                    });
                }
            }
        });
        return alertDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (getShowsDialog() && getDialog() != null)
        {
            // Only when the fragment is shown as a dialog: the window resizes for the soft
            // keyboard instead of being covered by it.
            getDialog().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        ((LandingHost) activity).setCurrentFragment(null);
        // Set under the same lock that handleLoginResult reads, so any result handled after this
        // point is ignored.
        synchronized (lock)
        {
            destroyed = true;
        }
        logger.debug("onDestroy()", null);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Each resume tracks the page view and registers this fragment as the host's current
        // fragment.
        Tracker.trackPageView("/twoFactorAuth");
        ((LandingHost) activity).setCurrentFragment(this);
    }

    @Override
    public int getDialogId()
    {
        return 2175;
    }
}
