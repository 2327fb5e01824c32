/*
 * Builds and drives the first sign-in screen: an identity field, a continue button and optional
 * extra login buttons whose visibility depends on the distribution channel, the bootstrap profile,
 * a feature gate and split tests. onCreateView inflates the layout, wires the listeners and calls
 * refreshLoginState, which onResume repeats. Like onBootstrapInfoReceived, it reapplies the legal
 * links and button visibility once bootstrap data is present. A continue click is debounced,
 * checks privacy agreement and calls signIn. signIn checks the network and the identity format,
 * gets bootstrap info from the cache or a fetch on an io thread, and asks it whether the identity
 * exists. The result is then routed on the main thread to registration, a login page, an SSO
 * activity or an error dialog.
 */
package com.evernote.ui.landing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;

import app.auth.rpc.ActivityEvent;
import app.auth.rpc.IdentityInfo;
import app.auth.rpc.IdentityStatus;
import app.auth.rpc.IdentityType;
import app.auth.rpc.LoginResponse;

import channel.ChannelUtils;

import com.evernote.Evernote;
import com.evernote.android.state.State;
import com.evernote.client.BootstrapConfig;
import com.evernote.client.EvernoteService;
import com.evernote.client.BootstrapSession.BootstrapInfoResult;
import com.evernote.client.gtm.tests.AutofillTest;
import com.evernote.client.gtm.tests.RegReassureCopyTest;
import com.evernote.client.gtm.tests.RegVisualCleanupTest;
import com.evernote.client.tracker.Tracker;
import com.evernote.constants.Constants;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.SSOBobActivity;
import com.evernote.ui.helper.BootstrapManager;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.widget.AggressiveAutoCompleteTextView;
import com.evernote.ui.widget.EmailAutofillCallback;
import com.evernote.util.AccountUtils;
import com.evernote.util.FeatureGate;
import com.evernote.util.LocaleUtil;
import com.evernote.util.PhoneAccountHelper;
import com.evernote.util.ToastUtils;
import com.obnevio.R;
import com.obnevio.cmicsso.QuickLoginActivity;
import com.obnevio.privacy.PrivacyPolicy;
import com.obnevio.wxapi.ApiProvider;
import com.obnevio.wxapi.WechatApiHolder;

import io.reactivex.Single;
import rx.android.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import logging2.Logger2;

import login.tip.LastLoginWayTip;

/**
 * The type bound ties the host activity to every role this fragment calls through: landing
 * actions, the progress dialog, toolbar page switching and email autofill callbacks. Several paths
 * also cast the host to LandingActivity or LandingActivityV7, so those paths need a host of those
 * classes as well.
 */
public class BobLandingFragment<T extends BetterFragmentActivity & LandingHost & ProgressDialogHost & ToolbarHost & EmailAutofillCallback> extends BaseAuthFragment<T> implements ApiProvider {

    protected static final Logger2 LOG = Logger2.forClass(BobLandingFragment.class);

    /**
     * Root of the inflated layout; it stays null until onCreateView runs, and handleBootstrapInfo
     * treats that null as the sign that no views exist yet.
     */
    private ViewGroup containerView;
    /**
     * Identity field read by getEnteredIdentity; signIn moves focus back to it after each error
     * dialog it shows.
     */
    AggressiveAutoCompleteTextView emailInput;
    View messageLineDivider;
    private View continueButton;
    private View signInButton;
    private View wechatLoginButton;
    private View ctdidLoginButton;
    private TextView landingDisclaimer;
    private TextView landingDisclaimer2;
    private TextView reassureText;
    private TextView reassureTitle;
    /**
     * Left visible only on the channel matched by isHuaweiChannel; onCreateView hides it
     * elsewhere, and isPrivacyAccepted treats a missing checkbox as agreement.
     */
    private CheckBox privacyCheckbox;


    /**
     * Sends one autofill split-test event for a typed email and sets mTrackedEmailType to record
     * that the event was sent.
     */
    protected final Runnable emailTypeTrackingRunnable = new Runnable() {
        @Override
        public void run() {
            LOG.debug("afterTextChanged(): action = DRDNOTE_28241_Autofill, RUN runnable", null);
            Tracker.trackEvent("split_test_action", "DRDNOTE_28241_Autofill",
                    "B_Autofill_type_email");
            mTrackedEmailType = true;
        }
    };

    @State protected boolean mTrackedEmailEdit = false;
    @State protected boolean mTrackedEmailType = false;


    /**
     * Check whether privacy policy is agreed.
     *
     * @return {@code true} if the channel is not huawei, or the privacy checkbox is missing or checked.
     */
    static boolean isPrivacyAccepted(BobLandingFragment fragment) {
        // Short-circuit order matters: on other channels the checkbox is never read, so an
        // unchecked box in the layout cannot block them.
        return !fragment.isHuaweiChannel()
               || fragment.privacyCheckbox == null
               || fragment.privacyCheckbox.isChecked();
    }

    /**
     * Takes the fragment as a parameter, so it can be called without an instance. It closes the
     * soft keyboard of whichever view has focus in the attached activity, and does nothing when
     * there is no activity or focused view.
     */
    static void hideKeyboard(BobLandingFragment fragment) {
        // Any exception from the focus or input-service lookup is swallowed, so a keyboard problem
        // never stops the continue flow that follows.
        try {
            Activity activity = fragment.getAttachedActivity();
            View currentFocus;
            if (activity != null && (currentFocus = activity.getCurrentFocus()) != null) {
                InputMethodManager inputMethodManager
                        = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(),
                                                               0);
                }
            }
        } catch (Exception e) {
            //ignore, let normal ui flow work
        }
    }


    /**
     * Wall-clock time of the last accepted click in milliseconds; the starting value 0 lets the
     * first click through, since any current time is far more than 500 ms past the epoch.
     */
    private long lastClickTime = 0L;

    View.OnClickListener continueClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // ignore clicks that follow the previous one within 500 ms
            long currentTimeMillis = System.currentTimeMillis();
            // Example: a click at 10 000 ms is accepted and stored; one at 10 300 ms gives 300 <
            // 500 and is dropped without updating lastClickTime, so a third at 10 600 ms passes
            // (600 >= 500).
            if (currentTimeMillis - lastClickTime < 500) {
                return;
            }
            lastClickTime = currentTimeMillis;

            // The debounce above runs for any view that uses this listener, but only the continue
            // button id leads on to sign-in.
            if (view.getId() == R.id.continue_button) {
                hideKeyboard(BobLandingFragment.this);

                if (isPrivacyAccepted(BobLandingFragment.this)) {
                    // The login way is saved before signIn, even if signIn then stops on network
                    // or format.
                    LastLoginWayTip.saveLoginWay("other_login");
                    signIn();

                    // signIn returns before the network lookup finishes, and also returns early on
                    // network or format errors, so this event counts every agreed tap, including
                    // taps that signIn rejects.
                    if (AutofillTest.Companion.isVariantB()) {
                        //tracking mId email 的页面， 用户点击提交
                        Tracker.trackEvent("split_test_action", "DRDNOTE_28241_Autofill",
                                "B_Autofill_continue");
                    }
                } else {
                    // Without agreement nothing is saved and no request is made; the user only
                    // sees a long toast.
                    ToastUtils.show(
                            getString(R.string.agree_privacy_tips),
                            Toast.LENGTH_LONG);
                }
            }
        }
    };

    /**
     * Applies the default bootstrap profile and puts the linked legal text into landingDisclaimer.
     * It changes nothing until onCreateView has set containerView, or while no bootstrap profile
     * is selected.
     */
    private void handleBootstrapInfo() {

        LOG.debug("handleBootstrapInfo", null);
        if (containerView == null) { // not set yet!
            LOG.debug(
                    "handleBootstrapInfo - not initialized yet, so returning.", null);
            return;
        }

        if (BootstrapManager.getInstance().getSelectedBootstrapProfile() != null) {

            BootstrapManager.getInstance().applyDefaultProfile();
            // update the TOS / Privacy links
            landingDisclaimer.setMovementMethod(LinkMovementMethod.getInstance());

            // formatLegalLinks fills the disclaimer template, with null as its second argument.
            // Html.fromHtml turns the result into link spans, and the LinkMovementMethod set just
            // above makes them respond to taps.
            String html = Constants.formatLegalLinks(activity.getString(R.string.registration_disclaimer), null);
            landingDisclaimer.setText(Html.fromHtml(html));
            landingDisclaimer.setLinkTextColor(activity.getResources().getColor(R.color.landing_link_text));
        }

    }

    /**
     * The channel is read again on every call, with "android" as the second argument to
     * getChannel; equalsIgnoreCase lets any casing of the literal match.
     */
    private boolean isHuaweiChannel() {
        String channel = ChannelUtils.getChannel(Evernote.getAppContext(), "android");
        return "huawei-cn".equalsIgnoreCase(channel);
    }

    /**
     * Sets which sign-in buttons show. The feature gate first decides signInButton and the
     * disclaimers. When wechatLoginButton exists, the later block sets signInButton again, so the
     * two buttons always end up opposite and the gate has the final say only when that button is
     * absent.
     */
    private void refreshGoogleSso() {
        // This guards on the host and on the views that onCreateView sets.
        if (activity == null || signInButton == null) { // not set yet!
            LOG.debug(
                    "refreshGoogleSSO - not initialized yet, so returning.", null);
        } else if (AccountUtils.features()
                .checkFeatureAccess(FeatureGate.FeatureType.OPENID_GOOGLE, getAccount())) {
            ((LandingActivityV7) activity).initGoogleSignInButton(signInButton,
                                                               1201);
            // Reached only with the gate open; initGoogleSignInButton needs a LandingActivityV7
            // host. The show event is tracked on every refresh that reaches this branch.
            signInButton.setVisibility(View.VISIBLE);
            Tracker.trackEvent("account_sso", "show_google_sso", "google_sso", 1);

            // While the visual-cleanup test is on, landingDisclaimer2 keeps the state onCreateView
            // gave it; otherwise it shows only while no privacy update notice is pending.
            if (!RegVisualCleanupTest.showVisualChange()) {
                if (!PrivacyPolicy.shouldShowUpdateNotice()) {
                    landingDisclaimer2.setVisibility(View.VISIBLE);
                } else {
                    landingDisclaimer2.setVisibility(View.GONE);
                }
            }
        } else {
            // In the gated-off case the first disclaimer, landingDisclaimer, is hidden, not
            // landingDisclaimer2.
            signInButton.setVisibility(View.GONE);
            landingDisclaimer.setVisibility(View.GONE);
        }
        if (wechatLoginButton != null) {
            boolean isChineseAccount = getAccount().getInfo().isChinaAccount();
            boolean hasBootstrapWrapper = BootstrapManager.getInstance().getBootstrapWrapper() != null;
            // A non-China account with bootstrap data hides the wechat button and shows
            // signInButton. A China account, or any account before bootstrap data exists, shows
            // the wechat button and hides signInButton.
            boolean wechatHidden = !isChineseAccount && hasBootstrapWrapper;

            wechatLoginButton.setVisibility(wechatHidden ? View.GONE : View.VISIBLE);
            signInButton.setVisibility(wechatHidden ? View.VISIBLE : View.GONE);

            if (!wechatHidden) {
                // Fires on every refresh that leaves the button visible, so each resume and each
                // bootstrap callback counts again.
                Tracker.trackEvent("account_login", "show_wechat_login_btn", "", null);
            }

            // Setting a new listener on each refresh replaces the previous one rather than adding
            // to it.
            wechatLoginButton.setOnClickListener(new BobWechatLoginClickListener(this));
        }

        if (emailInput != null){
            // The hint follows the currently selected profile, so it can change when bootstrap
            // info arrives and this method runs again.
            if (! BootstrapManager.getInstance().isChinaProfile()){
                emailInput.setHint(R.string.email_or_username);
            } else {
                emailInput.setHint(R.string.email);
            }
        }

        if (ctdidLoginButton != null) {
            ctdidLoginButton.setOnClickListener(new BobNationalIdClickListener(this));
        }
    }


    /**
     * Called from onCreateView and onResume. handleBootstrapInfo runs only when bootstrap data
     * with profile info exists; refreshGoogleSso runs in every case.
     */
    private void refreshLoginState() {
        BootstrapInfoResult oem = BootstrapManager.getInstance().getBootstrapWrapper();
        if (oem != null) {
            if (oem.getProfileInfo() != null) {
                handleBootstrapInfo();
            } else if (!TextUtils.isEmpty(((ProgressDialogHost) activity).getBootstrapError())) {
                ((ProgressDialogHost) activity).getBootstrapError();
            }
        } else if (!TextUtils.isEmpty(((ProgressDialogHost) activity).getBootstrapError())) {
            ((ProgressDialogHost) activity).getBootstrapError();
        }

        refreshGoogleSso();
    }

    /**
     * Returns "" when the field is missing or empty and never null, so the format check always
     * gets a string; the text is not trimmed.
     */
    public String getEnteredIdentity() {

        if (emailInput == null || TextUtils.isEmpty(emailInput.getText())){
            return "";
        } else {
            String identity = emailInput.getText().toString();
            return identity;
        }
    }

    public void signIn() {

        // A true result ends sign-in here, before any dialog or request.
        if (((LandingHost)activity).showErrorIfNoNetwork(977)) {
            return;
        }

        String identity = getEnteredIdentity();
        // perform simple format check of identity (username or email)
        boolean isSignin = false;
        // 1: valid identity, 2 and 3: invalid account
        switch(DisplayUtils.checkIdentityFormat(identity)) {
            // Codes 2 and 3 set the invalid-account text. Any value other than 1, 2 or 3 also
            // leaves isSignin false but keeps msDialogMessage as it was, so the dialog below shows
            // the earlier message with the retry suffix.
            case 1:
                isSignin = true;
                break;
            case 2:
            case 3:
                activity.msDialogMessage = activity.getString(R.string.invalid_account);
                break;
            default:
                break;
        }

        // handle invalid identity (email / username)
        if (!isSignin) {
            LOG.debug("signIn(): Invalid username/email, showing LOGIN_ERROR dialog", null);
            // The retry text is appended to the current message, giving "<invalid account>.
            // <please try again>" for codes 2 and 3.
            activity.msDialogMessage = activity.msDialogMessage + ". " + activity.getString(R.string.please_try_again);
            activity.mCurrentDialog = 977;
            activity.betterShowDialog(977);
            emailInput.requestFocus();
            return;
        }


        ((LandingHost)activity).showGenericProgressDialog();

        // Cached bootstrap data is used directly; otherwise it is fetched again, and a fetched
        // pair whose first element is null becomes an error, so the failure handler below runs.
        BootstrapInfoResult oem = BootstrapManager.getInstance().getBootstrapWrapper();

        Single<BootstrapInfoResult> obsOEMWrapper;

        if (oem != null)  {
            obsOEMWrapper = Single.just(oem);
        } else {
            // bootstrap info is not available yet, request it again
            obsOEMWrapper = EvernoteService.fetchBootstrapInfo(Evernote.getAppContext(), null, null)
                    .subscribeOn(Schedulers.io())
                    .flatMap(bootstrapInfoResultBootstrapAuthResultPair -> {
                        BootstrapInfoResult oemBootstrapWrapper = bootstrapInfoResultBootstrapAuthResultPair.getFirst();
                        if (oemBootstrapWrapper != null) {
                            return Single.just(oemBootstrapWrapper);
                        } else {
                            return Single.<BootstrapInfoResult>error(new NullPointerException());
                        }
                    });
        }

        // subscribeOn(io) starts the upstream, including checkEmailExists, off the main thread;
        // observeOn moves both handlers to the main thread because they touch views and dialogs.
        obsOEMWrapper

                // check the entered identity with the bootstrap wrapper
                .flatMap(oauthResult -> {
                    // The identity captured before the request is sent, so edits made while
                    // waiting do not change this lookup.
                    return oauthResult.checkEmailExists(identity);

                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(loginResponse -> {

                    LOG.debug("mOnClickListener(): R.id.continue_button: received response " + loginResponse.getLoginStatus(), null);
                    // Zero means no message dialog; a case that sets a string id gets the shared
                    // dialog 977 after the progress dialog is hidden.
                    int messageId = 0;
                    switch (loginResponse.getLoginStatus()) {
                        case NOT_FOUND:
                            // NOT_FOUND is split four ways, checked in this order: phone not
                            // found, phone used for two-factor, username not found, and otherwise
                            // registration.
                            if (PhoneAccountHelper.hasPhoneNotFound(loginResponse)) {
                                ((ToolbarHost) activity).showMobilePage();
                            } else if (PhoneAccountHelper.hasPhoneNotFoundTwoFactorInUse(loginResponse)) {
                                activity.betterShowDialog(983);
                                Tracker.trackEvent("account_signup", "show_yx_dialog",
                                        "used_as_2fa", null);
                            } else if (loginResponse.getIdentityInfo() != null
                                    && loginResponse.getIdentityInfo().getIdentity() != null
                                    && loginResponse.getIdentityInfo().getIdentity().getStatus() == IdentityStatus.NOT_FOUND_USERNAME) {

                                ((LandingActivity) activity).showLoginError(activity.getString(R.string.landing_not_found_username));
                                Tracker.trackEvent("account_signup", "show_yx_dialog",
                                        "username_not_found", 1);

                            } else {
                                LOG.debug("mOnClickListener(): show Registration", null);

                                // getSelectedBootstrapProfile() is used without a null check, so a
                                // profile must be selected whenever this branch is reached.
                                String profileName = BootstrapManager.getInstance().getSelectedBootstrapProfile().getName();
                                // Only an exact, case-sensitive match on this profile name opens
                                // the registration page; any other profile retries the lookup with
                                // defaults.
                                if (profileName.equals("Evernote-China")){
                                    // go to China page
                                    ((ToolbarHost)activity).showRegistrationPage(false);
                                    Tracker.trackEvent("account_signup", "enter_yx_signup_page", "email", null);

                                } else {
                                    BootstrapConfig.applyDefaults();
                                    // performClick goes back through continueClickListener. It
                                    // passes only if the last accepted click was at least 500 ms
                                    // ago, and then runs signIn again with the default bootstrap
                                    // config applied.
                                    continueButton.performClick();
                                }
                            }
                            break;
                        case PASSWORD:
                            LOG.debug("mOnClickListener(): show Login", null);
                            // The false flag is passed on as showName; showLoginPageForIdentity
                            // picks the page from the identity type.
                            showLoginPageForIdentity(BobLandingFragment.this, loginResponse, false);
                            break;

                        case SSO: {
                            LOG.debug("mOnClickListener(): start BoB SSO", null);
                            BetterFragmentActivity activity = BobLandingFragment.this.activity;
                            // Only the username is filled in. The other credential extras are put
                            // as explicit null strings, the service host comes from the bootstrap
                            // manager, and the result returns to the host under request code 1204.
                            Intent intent = new Intent(activity, SSOBobActivity.class);
                            intent.putExtra("username", identity);
                            intent.putExtra("password", (String) null);
                            intent.putExtra("token_payload", (String) null);
                            intent.putExtra("bob_auth_token", (String) null);
                            intent.putExtra("wechat_auth_token", (String) null);
                            intent.putExtra("cmic_auth_token", (String) null);
                            intent.putExtra("EXTRA_SERVICE_HOST", BootstrapManager.getInstance().getServiceHost());
                            activity.startActivityForResult(intent, 1204);
                            break;
                        }

                        // Shows dialog 991 directly and leaves messageId at 0, so no second dialog
                        // follows.
                        case PASSWORD_RESET:
                            LOG.error("mOnClickListener(): PASSWORD_RESET not implemented", null);
                            activity.betterShowDialog(991);
                            break;
                        // Unlike PASSWORD_RESET, this case reaches the shared dialog through
                        // messageId.
                        case INVITE_PENDING:
                            LOG.error("mOnClickListener(): INVITE_PENDING not implemented", null);
                            messageId = R.string.bob_sso_invite_pending;
                            break;

                        // Virtual-phone identities get a login error through the LandingActivity
                        // host; other bad formats use the not-found string.
                        case INVALID_FORMAT:
                            LOG.error("mOnClickListener(): returned bad error code:" + loginResponse, null);
                            if (loginResponse.getIdentityInfo() != null
                                    && loginResponse.getIdentityInfo().getIdentity() != null
                                    && loginResponse.getIdentityInfo().getIdentity().getStatus() == IdentityStatus.VIRTUAL_PHONE) {

                                ((LandingActivity) activity).showLoginError(activity.getString(R.string.landing_virtual_mobile_phone));
                                Tracker.trackEvent("account_login", "show_yx_dialog",
                                        "invalid_phone_number", 1);
                            } else {
                                messageId = R.string.mobile_landing_note_found;
                            }
                        // INVALID_FORMAT falls through into default, which only breaks, so the
                        // fall-through changes nothing.
                        default:
                            break;
                    }

                    ((LandingHost)activity).hideGenericProgressDialog();
                    // Here the message is replaced outright, unlike the format-check path, which
                    // appends to it.
                    if (messageId != 0) {
                        activity.msDialogMessage = activity.getString(messageId);
                        activity.mCurrentDialog = 977;
                        activity.betterShowDialog(977);
                        emailInput.requestFocus();
                    }
                }, throwable -> {
                    // Any failure, including the null-bootstrap error above, hides the progress
                    // dialog and shows dialog 977 with msDialogMessage as it stands.
                    LOG.error("mOnClickListener(): R.id.continue_button: ERROR", throwable);
                    ((LandingHost)activity).hideGenericProgressDialog();
                    activity.mCurrentDialog = 977;
                    activity.betterShowDialog(977);
                    emailInput.requestFocus();
                });
    }

    /**
     * Static, taking the fragment explicitly. Phone identities that were not found go to the
     * conflict login page and return; other identities pick the name or phone page from their
     * type.
     */
    static void showLoginPageForIdentity(BobLandingFragment fragment, LoginResponse loginResponse, boolean showName) {
        if (loginResponse.getIdentityInfo() != null
                && loginResponse.getIdentityInfo().getIdentity() != null) {
            if (loginResponse.getIdentityInfo().getIdentity().getStatus() == IdentityStatus.NOT_FOUND_PHONE
                    || loginResponse.getIdentityInfo().getIdentity().getStatus() == IdentityStatus.NOT_FOUND_PHONE_TWO_FACTOR_IN_USE) {
                ((ToolbarHost) fragment.activity).showLoginPage(true, true, false, false, showName);
                Tracker.trackEvent("account_login", "show_username_phone_conflict", "", null);
                return;
            }
        }
        IdentityInfo identityInfo = loginResponse.getIdentityInfo();

        // Example: a PHONE_NUMBER identity gives showNamePage false and showPhonePage true;
        // USERNAME, EMAIL or missing identity info gives true and false. When identity info is
        // present, getIdentity() must be non-null, since these lines do not check it.
        boolean showNamePage = identityInfo == null || !identityInfo.getIdentity().getType().equals(IdentityType.PHONE_NUMBER);
        boolean showPhonePage = identityInfo != null && identityInfo.getIdentity().getType() == IdentityType.PHONE_NUMBER;
        ((ToolbarHost) fragment.activity).showLoginPage(false, showNamePage, showPhonePage, false, showName);

        // The tracking label follows the identity type; missing identity info is counted under the
        // email label.
        if(identityInfo != null && identityInfo.getIdentity().getType() != IdentityType.EMAIL){
            if(identityInfo.getIdentity().getType() == IdentityType.USERNAME){
                Tracker.trackEvent("account_login", "enter_yx_login_page", "username", null);
            }else if(identityInfo.getIdentity().getType() == IdentityType.PHONE_NUMBER){
                Tracker.trackEvent("account_login", "enter_yx_login_page", "phone", null);
            }else {
                Tracker.trackEvent("account_login", "enter_yx_login_page", "unkonwn", null);
            }
        }else{
            Tracker.trackEvent("account_login", "enter_yx_login_page", "email", null);
        }
    }

    /**
     * The layout is picked by the visual-cleanup test. The null checks on privacyCheckbox,
     * wechatLoginButton and ctdidLoginButton mark the views this code allows to be absent, and the
     * activity field must already be set because it is read here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        containerView =
            (ViewGroup) inflater.inflate(RegVisualCleanupTest.showVisualChange() ? R.layout.bob_landing_visual_cleanup : R.layout.bob_landing_layout, container, false);

        privacyCheckbox = containerView.findViewById(R.id.privacy_checkbox);
        // Hidden unless the channel matches isHuaweiChannel, which matches isPrivacyAccepted
        // ignoring the box on other channels.
        if (!isHuaweiChannel() && privacyCheckbox != null) {
            privacyCheckbox.setVisibility(View.GONE);
        }

        landingDisclaimer2 = (TextView) containerView.findViewById(R.id.landing_disclaimer2);
        landingDisclaimer2.setMovementMethod(LinkMovementMethod.getInstance());
        String channel = ChannelUtils.getChannel(Evernote.getAppContext(), "android");

        // landingDisclaimer2 shows legal links on these two channels while no privacy update
        // notice is pending, and always on the isHuaweiChannel channel. Everywhere else it starts
        // hidden, though refreshGoogleSso may change that later.
        if ("yx-tencentad-an".equalsIgnoreCase(channel) || "tencent-an-cn".equalsIgnoreCase(channel)) {
            if (!PrivacyPolicy.shouldShowUpdateNotice()) {
                landingDisclaimer2.setVisibility(View.VISIBLE);
            } else {
                landingDisclaimer2.setVisibility(View.GONE);
            }
            String html = Constants.formatLegalLinks(activity.getString(R.string.registration_disclaimer), null);
            landingDisclaimer2.setText(Html.fromHtml(html));
            landingDisclaimer2.setLinkTextColor(activity.getResources().getColor(RegVisualCleanupTest.showVisualChange() ? R.color.yxcommon_day_2dbe60 : R.color.landing_link_text));
        } else {
            landingDisclaimer2.setVisibility(View.GONE);
        }

        if (isHuaweiChannel()) {
            String html = Constants.formatLegalLinks(activity.getString(R.string.registration_disclaimer), null);
            landingDisclaimer2.setText(Html.fromHtml(html));
            landingDisclaimer2.setLinkTextColor(activity.getResources().getColor(RegVisualCleanupTest.showVisualChange() ? R.color.yxcommon_day_2dbe60 : R.color.landing_link_text));
            landingDisclaimer2.setVisibility(View.VISIBLE);
        }

        continueButton = containerView.findViewById(R.id.continue_button);
        signInButton = containerView.findViewById(R.id.sign_in_button);
        // The existing params are cast to LinearLayout.LayoutParams, so signInButton's parent must
        // be a LinearLayout in both layouts.
        LandingLayoutUtils.applyBottomMargin(signInButton, (LinearLayout.LayoutParams) signInButton.getLayoutParams(), getResources());
        wechatLoginButton = containerView.findViewById(R.id.wechat_login_button);
        // Falls back to a second id, so either layout can supply the wechat button.
        if (wechatLoginButton == null) {
            wechatLoginButton = containerView.findViewById(R.id.sign_in_with_wechat);
        }
        ctdidLoginButton = containerView.findViewById(R.id.ctdid_login_button);

        emailInput = containerView.findViewById(R.id.landing_email);
        emailInput.setOnAutofillListener(new BobAutofillListener(this));

        // Autofill hints are set only when autofill is enabled and the split test is not on
        // variant B.
        if (AutofillTest.Companion.isAutofillEnabled() && !AutofillTest.Companion.isVariantB()) {
            ViewCompat.setAutofillHints(emailInput);

        }

        emailInput.addTextChangedListener(new BobEmailTextWatcher(this));

        messageLineDivider = containerView.findViewById(R.id.message_line_divider);
        landingDisclaimer = (TextView) containerView.findViewById(R.id.landing_disclaimer);
        // Starts as the raw template with four empty arguments; handleBootstrapInfo later replaces
        // it with the linked version once a profile is selected.
        landingDisclaimer.setText(String.format(activity.getString(R.string.registration_disclaimer), "", "", "", ""));

        reassureText = (TextView) containerView.findViewById(R.id.reassure_text);
        reassureTitle = (TextView) containerView.findViewById(R.id.reassure_title_open_keyboard);
        // A null id from the reassure-copy test leaves the text hidden for now;
        // onSoftKeyboardStateChanged still sets its visibility on each keyboard change.
        Integer copyRes = RegReassureCopyTest.getStringId();
        if (copyRes != null) {
            reassureText.setText(getString(copyRes));
            reassureTitle.setText(getString(copyRes));
            reassureText.setVisibility(View.VISIBLE);
        } else {
            reassureText.setVisibility(View.GONE);
        }

        continueButton.setOnClickListener(continueClickListener);

        emailInput.setOnFocusChangeListener(
                new BobFocusColorListener(this));
        emailInput.setOnEditorActionListener(new BobEditorActionListener(this));

        // All views are assigned before this call, so refreshGoogleSso's setup guard passes as
        // long as the host is attached.
        refreshLoginState();

        final View rootView = containerView;
        containerView.getViewTreeObserver().addOnGlobalLayoutListener(
                new KeyboardVisibilityListener(this, rootView));

        // Called only for its effect; the returned object is not kept here.
        WechatApiHolder.getApi();

        return (View) containerView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repeats the refresh on every resume, so button visibility is recomputed and the show
        // events in refreshGoogleSso are tracked again.
        refreshLoginState();
    }

    @Override
    public boolean onSoftKeyboardStateChanged(boolean opened) {
        // The two views swap: the title shows while the keyboard is open, and the body text shows
        // while it is closed.
        reassureText.setVisibility(opened ? View.GONE : View.VISIBLE);
        reassureTitle.setVisibility(opened ? View.VISIBLE : View.GONE);
        return false;

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The last-login tip is skipped under a QuickLoginActivity host; getProvider casts the
        // attached activity to LandingActivity before this check.
        if (!(getProvider() instanceof QuickLoginActivity)) {
            LastLoginWayTip.show(getProvider(), view, false);
        }
    }

    @Override
    public void onBootstrapInfoReceived(ActivityEvent actEvent) {
        // receiving bootstrap info
        LOG.debug("bootstrapInfoReceived", null);

        // Unlike refreshLoginState, this calls handleBootstrapInfo without checking for bootstrap
        // data; its own checks stop it before views exist or while no profile is selected.
        handleBootstrapInfo();

        refreshGoogleSso();
    }

    @Override
    public void refreshViews() {
        refreshGoogleSso();

    }

    @Override
    public int getDialogId() {
        return 0;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only a visible, attached fragment registers itself with the host and shows the header;
        // becoming hidden changes nothing here.
        if (isVisibleToUser) {
            if (null != activity) {
                ((LandingActivityV7) activity).setCurrentFragment(this);
                ((LandingActivityV7) activity).showHeaderLayout();
            }
        }
    }

    @Override
    public LandingActivity getProvider() {
        // A null attached activity comes back as null; a host of another class throws
        // ClassCastException.
        return (LandingActivity) getAttachedActivity();
    }

}
