/*
 * Runs the registration landing page: it inflates one of two layouts, wires the email and password
 * fields to delayed validation through a Handler, and updates the disclaimer, register button and
 * SSO layout from BootstrapManager state and from bootstrap info or errors passed on by the
 * hosting LandingActivityV7. Submitting checks the email, password and network in that order,
 * stores the attempted credentials in AppPrefs and asks the activity for registration URLs.
 * Results come back through handleRegistrationResult and handleLoginResult, which pick dialogs by
 * numeric id. Dialog state is shared with the activity through msDialogMessage, mCurrentDialog and
 * mShouldShowDialog. onCreateView must run before the result handlers because it fills the view
 * fields and the companion error strings.
 */
package com.evernote.ui.landing

import com.evernote.util.KeyboardUtils
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.method.PasswordTransformationMethod
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.evernote.Evernote
import com.evernote.AppPrefs
import com.evernote.android.plurals.PluralFormatterProvider
import com.evernote.android.plurals.PluralFormatter as PluralsFormatter
import com.evernote.android.state.State
import com.evernote.client.VersionChecker
import com.evernote.client.BootstrapConfig as ServerConfig
import com.evernote.client.analytics.AnalyticsTracker
import com.evernote.client.gtm.tests.RegVisualCleanupTest
import app.component.ComponentResolver
import com.evernote.common.base.util.logging.Logger
import com.evernote.layout.ViewUtils
import com.evernote.model.bootstrap.BootstrapInfo
import com.evernote.text.RegistrationText
import com.evernote.ui.helper.DisplayUtils
import com.evernote.ui.helper.BootstrapManager
import com.evernote.ui.widget.EvernoteEditText
import com.evernote.ui.widget.EvernoteScrollView
import com.evernote.ui.widgetfle.WidgetFleActivity
import com.evernote.util.AccountUtils
import com.evernote.util.IntentUtils
import com.evernote.util.FeatureGate.FeatureType as FeatureName
import com.obnevio.R

/**
 * A fragment that represents the registration page.
 *
 * Note: This page displays the appropriate links, colors, etc. after bootstrapping.
 */
open class RegistrationFragment<T : LandingActivityV7> : BaseLandingFragment<T>(), LandingCallbacks, DialogHost {

    /**
     * Gets the "already have an account" text with a green sign-in span in onCreateView, and a
     * click listener that opens the login page in refreshSplitTestGroup.
     */
    protected var alreadyHaveAccountView: TextView? = null

    /**
     * Each field has a check icon and an error icon; setFieldConfirmation shows one of the pair
     * and hides the other, and hideFieldConfirmation hides both.
     */
    private var emailCheckIcon: ImageView? = null

    private var passwordCheckIcon: ImageView? = null

    private var emailErrorIcon: ImageView? = null

    private var passwordErrorIcon: ImageView? = null

    /**
     * Visible only while updateYxRegisterMessage finds bootstrap ready, signup enabled and a
     * non-empty formatted message.
     */
    protected var yxRegisterMsgView: TextView? = null

    private var registrationTitleView: TextView? = null

    /**
     * Toggled against registrationTitleView in onSoftKeyboardStateChanged, so one of the two
     * titles is visible at a time.
     */
    private var registrationTitleOpenKeyboardView: TextView? = null

    /**
     * Latches true on the first setUserVisibleHint(true) and is never reset; it gates the
     * analytics event in updateYxRegisterMessage.
     */
    private var userVisibleHintSeen = false

    /**
     * Set in onCreate; isPasswordValid uses it for the too-short and too-long messages, so
     * password validation must not run before onCreate.
     */
    private lateinit var plurals: PluralsFormatter

    /**
     * In this file it only gates extra info logging.
     */
    protected val isNotProduction = !Evernote.isOfflineMode()

    protected var scrollView: EvernoteScrollView? = null

    /**
     * Takes focus when back is pressed in the password field, so the field loses focus and
     * focusChangeListener hides its popup.
     */
    protected var focusStealerView: View? = null

    protected var rootView: ViewGroup? = null

    protected var googleSsoLayout: ViewGroup? = null

    protected var ssoOrContainer: ViewGroup? = null

    protected var confirmEmailLayout: ViewGroup? = null

    protected var emailPopupView: TextView? = null

    protected var passwordPopupView: TextView? = null

    protected var signInButton: View? = null

    protected var signInButton2: View? = null

    /**
     * Last validation error text, written by isPasswordValid when a password fails and shown by
     * the verify runnables; a later valid password does not clear it.
     */
    var errorMessage: String? = null

    protected var registerButton: TextView? = null

    protected var emailEditText: TextView? = null

    protected var passwordEditText: EvernoteEditText? = null

    protected var disclaimerView: TextView? = null

    protected var errorView: TextView? = null

    protected var tryAgainButton: TextView? = null

    /**
     * When true, submitRegistration stops with the account-exists error, and focusing the email
     * field shows its popup.
     */
    protected var emailExists = false

    /**
     * Holds the verify runnables, which are posted with a delay and cancelled on each new edit and
     * on submit.
     */
    protected var handler = Handler()

    private var bootstrapManager = BootstrapManager.getInstance()
    /**
     * Set by the password watcher on any edit; once true, updateEmailSuggestions stops overwriting
     * the email field. Survives recreation through the state saver.
     */
    @State
    internal var mbUserEdited = false
    /**
     * Read from the SHOW_FULL_REGISTER_PAGE argument only on first creation, later restored by the
     * state saver; it drives every visibility in updateRegisterLayout.
     */
    @State
    internal var mShowFullRegisterPage = false

    /**
     * Together with genericErrorDialogPending, this makes each bootstrap-error dialog appear at
     * most once per fragment instance.
     */
    protected var unsupportedVersionDialogPending = true

    protected var genericErrorDialogPending = true

    override val dialogId: Int
        get() = 1050

    /**
     * Returns the layout resource ID of the fragment
     */
    protected open val layoutResId: Int
        get() = if (RegVisualCleanupTest.showVisualChange()) {
            // The visual-cleanup test decides the layout, and several other methods branch on the
            // same test for hints, colors and disclaimer visibility.
            R.layout.landing_registration_fragment_v7_visual_cleanup
        } else {
            R.layout.landing_registration_fragment_v7
        }

    /**
     * Has side effects: every read shows dialog 3976 and sets the activity's mShouldShowDialog
     * when the last version is not supported, so callers read it once per flow.
     */
    private val isAccountFlowBlocked: Boolean
        get() {
            if (!VersionChecker.isLastVersionSupported()) {
                log.info("checkAndShowUnsupportedVersionDialog - lastSupportedResult() returned false", null)
                (mActivity as LandingActivityV7).betterShowDialog(3976)
                (mActivity as LandingActivityV7).mShouldShowDialog = true
                return true
            }
            return false
        }

    private var buttonClickListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            // A register click starts submission; try-again puts the waiting text on the register
            // button and asks the activity for bootstrap info again.
            when (view.id) {
                R.id.landing_register_button -> submitRegistration()
                R.id.landing_try_again -> {
                    registerButton!!.setText(R.string.waiting_for_connection)
                    (mActivity as LandingActivityV7).getBootstrapInfo()
                }
            }
        }
    }

    protected var verifyEmailRunnable: Runnable = object : Runnable {
        // Removing itself first cancels any queued copies, so one run handles all of them.
        override fun run() {
            handler.removeCallbacks(verifyEmailRunnable)
            val email = emailText

            if (mActivity != null && (mActivity as LandingActivityV7).validateEmail(email)) {
                log.info("validateEmail()::" + email + "::passed", null)
                setFieldConfirmation(true, true)
                emailPopupView!!.visibility = View.GONE
            } else {
                log.info("validateEmail()::" + email + "::failed", null)
                // With no error text there is nothing to show, so neither the error icon nor the
                // popup is changed.
                if (!TextUtils.isEmpty(errorMessage)) {
                    setFieldConfirmation(true, false)
                    emailPopupView!!.text = errorMessage
                    // The popup is shown only while the field has focus; focusChangeListener shows
                    // it later when focus returns.
                    if (emailEditText!!.hasFocus()) {
                        emailPopupView!!.visibility = View.VISIBLE
                    }
                } else {
                    log.warn("mVerifyEmailRunnable - trying to show error dialog with no error text; aborting", null)
                }
            }
        }
    }

    protected var verifyPasswordRunnable: Runnable = object : Runnable {
        override fun run() {
            handler.removeCallbacks(verifyPasswordRunnable)
            val password = passwordText
            // On failure isPasswordValid has already stored the specific reason in errorMessage,
            // which the popup then shows.
            if (isPasswordValid(password)) {
                setFieldConfirmation(false, true)
                passwordPopupView!!.visibility = View.GONE
            } else {
                setFieldConfirmation(false, false)
                passwordPopupView!!.text = errorMessage
                if (passwordEditText!!.hasFocus()) {
                    passwordPopupView!!.visibility = View.VISIBLE
                }
            }
        }
    }

    internal var passwordTextWatcher: TextWatcher = object : TextWatcher {
        // Debounces validation: each change cancels the pending check and re-posts it, so the
        // check runs 1200 ms after the last keystroke. Clearing the field hides the icons and
        // popup and posts nothing.
        override fun afterTextChanged(editable: Editable) {
            mbUserEdited = true
            hideFieldConfirmation(false)

            handler.removeCallbacks(verifyPasswordRunnable)
            if (editable.isNotEmpty()) {
                handler.postDelayed(verifyPasswordRunnable, 1200L)
            }
        }

        override fun beforeTextChanged(sequence: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(sequence: CharSequence, start: Int, count: Int, after: Int) {}
    }

    /**
     * Shows or hides the validation popups when the email or password field gains or loses focus.
     */
    private var focusChangeListener: View.OnFocusChangeListener = object : View.OnFocusChangeListener {
        // Only the password field gets this listener in onCreateView; on focus the password popup
        // reappears only if an earlier check left text in it and the password is still invalid,
        // and the view is scrolled after 200 ms.
        override fun onFocusChange(view: View, hasFocus: Boolean) {
            val isPassword = view.id == R.id.landing_password
            val shouldScroll: Boolean
            if (hasFocus) {
                /* field has received focus */
                if (isPassword) {
                    // (password field)
                    val password = (view as EditText).text.toString()
                    val popup = passwordPopupView
                    if (popup != null && !TextUtils.isEmpty(popup.text) && !isPasswordValid(password)) {
                        popup.visibility = View.VISIBLE
                    }
                    shouldScroll = true
                } else {
                    // (email field)
                    log.info("onFocusChange()::email is in focus", null)
                    val email = (view as EditText).text.toString()
                    val popup = emailPopupView
                    // && binds tighter than ||, so the popup shows if emailExists is true, or if
                    // it already has text and the activity reports the email as invalid.
                    if (popup != null && (emailExists || !TextUtils.isEmpty(popup.text) && mActivity != null && !(mActivity as LandingActivityV7).validateEmail(email))) {
                        popup.visibility = View.VISIBLE
                    }
                    shouldScroll = false
                }

            } else {
                /* field has lost focus */
                if (isPassword) {
                    // (password field)
                    val popup = passwordPopupView
                    // When the password popup exists, only it is hidden and the method returns, so
                    // the email popup keeps its state; the email branch below runs only when the
                    // password popup is null.
                    if (popup != null) {
                        popup.visibility = View.GONE
                        return
                    }
                }

                // (email field)
                val popup = emailPopupView
                if (popup != null) {
                    popup.visibility = View.GONE
                }

                shouldScroll = false
            }

            if (shouldScroll) {
                // Scrolls so that the field's top edge ends 20 px below the top of the scroll
                // view's visible area.
                view.postDelayed(Runnable { scrollView!!.scrollTo(0, view.top - 20) }, 200L)
            }
        }
    }

    /**
     * Does nothing until onCreateView has set rootView and only acts when accountInfo is present;
     * it resets BootstrapManager, sets the disclaimer from the registration_disclaimer string and
     * then refreshes branding.
     */
    private fun updateDisclaimerFromBootstrap() {
        log.info("handleBootstrapInfo", null)
        if (rootView == null) {
            log.info("handleBootstrapInfo - not initialized yet, so returning.", null)
            return
        }
        if (BootstrapManager.getInstance().accountInfo != null) {
            BootstrapManager.getInstance().reset()
            disclaimerView!!.movementMethod = LinkMovementMethod.getInstance()
            var rawDisclaimer = (mActivity as LandingActivityV7).getString(R.string.registration_disclaimer)
            rawDisclaimer = RegistrationText.format(rawDisclaimer, null)

            disclaimerView!!.text = Html.fromHtml(rawDisclaimer)
            // Link color follows the same visual-cleanup test that picks the layout.
            disclaimerView!!.setLinkTextColor(
                    (mActivity as LandingActivityV7).resources
                            .getColor(if (RegVisualCleanupTest.showVisualChange()) R.color.new_evernote_green else R.color.landing_link_text))
            updateServiceBranding()
        }
    }

    /**
     * Needs a bootstrap account whose info has at least one profile, and uses the activity's
     * disclaimer text instead of the string resource.
     */
    private fun updateDisclaimerFromAccount() {
        if (disclaimerView == null) {
            return
        }

        val account = BootstrapManager.getInstance().bootstrapAccount
        if (account != null) {
            val bootstrapInfo = account.info()
            if (bootstrapInfo != null && bootstrapInfo.profiles != null && bootstrapInfo.profiles.size > 0) {
                disclaimerView!!.movementMethod = LinkMovementMethod.getInstance()
                val disclaimer = (mActivity as LandingActivityV7).getDisclaimerText(null)
                disclaimerView!!.text = Html.fromHtml(disclaimer)
                disclaimerView!!.setLinkTextColor(
                        (mActivity as LandingActivityV7).resources
                                .getColor(if (RegVisualCleanupTest.showVisualChange()) R.color.new_evernote_green else R.color.landing_link_text))
            }
        }
    }

    /**
     * Builds only dialogs 1053 and 1054; any other id returns null. For 1053 the
     * RegistrationFragmentFromWechat subclass gets its own title and description, and both dialogs
     * send the sign-in action to showLoginPage2.
     */
    override fun buildDialog(dialogId: Int): Dialog? {
        var result: Dialog? = null
        when (dialogId) {
            1053 -> {
                val isWechat = this is RegistrationFragmentFromWechat
                result = (mActivity as LandingActivityV7).buildErrorNeutralActionDialog(
                        (mActivity as LandingActivityV7).getString(if (isWechat) R.string.wechat_account_exist_title else R.string.register_error),
                        (mActivity as LandingActivityV7).getString(if (isWechat) R.string.wechat_account_exist_desc else R.string.email_in_use_dialog),
                        (mActivity as LandingActivityV7).getString(R.string.ok), (mActivity as LandingActivityV7).getString(R.string.sign_in),
                        Runnable { showLoginPage2() })
            }
            1054 -> {
                result = (mActivity as LandingActivityV7).buildErrorDialog((mActivity as LandingActivityV7).getString(R.string.register_error),
                        (mActivity as LandingActivityV7).getString(R.string.registered_but_cant_login),
                        (mActivity as LandingActivityV7).getString(R.string.ok), Runnable { showLoginPage2() }, false)
            }
        }
        return result
    }

    /**
     * Used by both dialog actions in buildDialog; subclasses can override it to change where
     * sign-in leads.
     */
    protected open fun showLoginPage2() {
        (mActivity as LandingActivityV7).showLoginPage(false, true, false, false, false)
    }

    /**
     * Without accountInfo the brand depends only on the device locale; with it, the brand depends
     * on whether accountInfo.name equals a fixed name, and the button text is set and error views
     * hidden only if a bootstrap account with info exists.
     */
    protected open fun updateServiceBranding() {
        val account = BootstrapManager.getInstance().accountInfo
        if (account == null) {
            /*
             * Without account info, the brand follows the device locale
             */
            val marketCode = AccountUtils.isChinaLocale((mActivity as LandingActivityV7).resources.configuration.locale)
            val brand = if (marketCode) {
                "印象笔记" // "Evernote China"
            } else {
                "Evernote"
            }
            setRegisterButtonText(brand)
            errorView!!.visibility = View.GONE
            tryAgainButton!!.visibility = View.GONE
        } else {
            // Handle Evernote-China and Obnevio branding
            if (BootstrapManager.getInstance().accountInfo != null) {
                val brand: String
                val name = BootstrapManager.getInstance().accountInfo.name
                if ("Evernote-China" == name) {
                    brand = "印象笔记" // "Evernote China"
                } else {
                    brand = "Evernote"
                }

                val serverAccount = BootstrapManager.getInstance().bootstrapAccount
                if (serverAccount != null) {
                    val info = serverAccount.info()
                    if (info != null) {
                        // select the first bootstrapped account
                        BootstrapManager.getInstance().selectAccount(0)
                        //set register name
                        setRegisterButtonText(brand)

                        errorView!!.visibility = View.GONE
                        tryAgainButton!!.visibility = View.GONE
                    }
                }
            }
        }
    }

    /**
     * Puts the first device account email into the field only while the activity is not finishing,
     * it has bootstrap info and emails, and mbUserEdited is false. Since onResume calls this too,
     * it can replace an email restored in onCreateView.
     */
    fun updateEmailSuggestions() {
        if (emailEditText == null) {
            log.error("refreshEmailEditTextAdapterAndText - mEditEmail is null; aborting", null)
            return
        }

        val emails = DisplayUtils.getAccountEmails(mActivity as LandingActivityV7) // the first email in the list is suggested
        // The non-short-circuit and evaluates every operand, so with no emails the result is false
        // however the activity checks turn out.
        var suggest = !(mActivity as LandingActivityV7).isFinishing and (mActivity as LandingActivityV7).hasBootstrapInfoAndEmails() and emails.isNotEmpty()
        if (isNotProduction) {
            log.info("refreshEmailEditTextAdapterAndText - suggest = " + suggest + "; mbUserEdited = " + mbUserEdited, null)
        }
        suggest = suggest and !mbUserEdited
        if (suggest) {
            emailEditText!!.text = emails[0]
            AnalyticsTracker.trackEvent("internal_android_show", "PopulateCreateEmail", null, 0L)
        }
    }

    /**
     * Always shows the sign-in link if it exists; the form layout is changed only when the
     * register button, SSO layout and confirm layout all exist. With Google OpenID access,
     * updateRegisterLayout decides; without it, the full email form is shown and SSO hidden.
     */
    open fun refreshSplitTestGroup() {
        val view = alreadyHaveAccountView
        if (view != null) {
            view.visibility = View.VISIBLE
            alreadyHaveAccountView!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    (mActivity as LandingActivityV7).showLoginPage(false, true, false, false, false)
                }
            })
        } else {
            log.info("refreshForSplitTestGroup - mAlreadyHaveAccountView is null", null)
        }

        if (registerButton != null && googleSsoLayout != null && confirmEmailLayout != null) {
            if (AccountUtils.features().checkFeatureAccess(FeatureName.OPENID_GOOGLE, getAccount())) {
                updateRegisterLayout()
            } else {
                registerButton!!.visibility = View.VISIBLE
                confirmEmailLayout!!.visibility = View.VISIBLE
                googleSsoLayout!!.visibility = View.GONE
                ssoOrContainer!!.visibility = View.GONE
                disclaimerView!!.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Replays the current bootstrap state: info goes to onBootstrapInfoReceived, while a missing
     * account or missing info with a non-empty activity error goes to onBootstrapError; the layout
     * is refreshed last.
     */
    override fun notifyVisible() {
        if (mActivity == null) {
            log.warn("notifyVisible(): null mActivity", null)
            return
        }
        /* be sure to handle bootstrapping error notification in the current context */
        val account = BootstrapManager.getInstance().bootstrapAccount
        if (account != null) {
            val info = account.info()
            if (info != null) {
                onBootstrapInfoReceived(info)
            } else if (!TextUtils.isEmpty((mActivity as LandingActivityV7).getBootstrapError())) {
                onBootstrapError((mActivity as LandingActivityV7).getBootstrapError())
            }
        } else if (!TextUtils.isEmpty((mActivity as LandingActivityV7).getBootstrapError())) {
            onBootstrapError((mActivity as LandingActivityV7).getBootstrapError())
        }
        refreshSplitTestGroup()
    }

    /**
     * Reads some views from the parameter and others from this.rootView, so rootView must be
     * assigned before this runs, as onCreateView does. The layout must contain yx_register_msg,
     * because adjustLayout is given that view unchecked.
     */
    protected open fun findViews(rootView: ViewGroup) {
        disclaimerView = rootView.findViewById(R.id.landing_disclaimer)
        registerButton = rootView.findViewById(R.id.landing_register_button)
        tryAgainButton = rootView.findViewById(R.id.landing_try_again)
        errorView = rootView.findViewById(R.id.landing_error)
        emailCheckIcon = rootView.findViewById(R.id.landing_email_check)
        passwordCheckIcon = rootView.findViewById(R.id.landing_password_check)
        emailErrorIcon = rootView.findViewById(R.id.landing_email_x)
        passwordErrorIcon = rootView.findViewById(R.id.landing_password_x)
        emailPopupView = rootView.findViewById(R.id.email_popup)
        passwordPopupView = rootView.findViewById(R.id.password_popup)
        emailEditText = rootView.findViewById(R.id.landing_email)
        if (RegVisualCleanupTest.showVisualChange()) {
            emailEditText!!.setHint(R.string.email)
        }
        alreadyHaveAccountView = rootView.findViewById(R.id.already_have_account_sign_in)
        passwordEditText = rootView.findViewById(R.id.landing_password)
        googleSsoLayout = this.rootView!!.findViewById(R.id.google_sso_layout)
        ssoOrContainer = this.rootView!!.findViewById(R.id.sso_or_container)
        confirmEmailLayout = this.rootView!!.findViewById(R.id.confirm_email_layout)
        scrollView = this.rootView!!.findViewById(R.id.landing_scroll_view)
        focusStealerView = this.rootView!!.findViewById(R.id.focus_stealer)
        emailPopupView = this.rootView!!.findViewById(R.id.email_popup)
        passwordPopupView = this.rootView!!.findViewById(R.id.password_popup)
        yxRegisterMsgView = this.rootView!!.findViewById(R.id.yx_register_msg)
        registrationTitleView = this.rootView!!.findViewById(R.id.registration_title)
        registrationTitleOpenKeyboardView = this.rootView!!.findViewById(R.id.registration_title_open_keyboard)

        val view = yxRegisterMsgView
        ViewUtils.adjustLayout(view, view!!.layoutParams as LinearLayout.LayoutParams?, resources)
    }

    /**
     * Any non-null showKeyboard, true or false, opens the keyboard on the password field after 200
     * ms; only null skips it.
     */
    fun onFragmentWillBeShown(showKeyboard: Boolean?) {
        if (emailEditText == null || passwordEditText == null) {
            log.warn("fragmentWillBeShown - views are not loaded; aborting", null)
            return
        }
        updateEmailSuggestions()
        if (showKeyboard != null) {
            KeyboardUtils.showKeyboardDelayed(passwordEditText, 200)
        }
        updateGoogleSsoLayout()
    }

    /**
     * With mShowFullRegisterPage true, the register button, email confirmation and or-divider show
     * and Google SSO hides, and the disclaimer shows only in the visual test. With it false, only
     * SSO and the disclaimer show. The sign-in buttons are bound once, while signInButton is still
     * null.
     */
    open protected fun updateRegisterLayout() {
        registerButton!!.visibility = if (mShowFullRegisterPage) View.VISIBLE else View.GONE
        registerButton!!.setText(R.string.create_account_caps)
        confirmEmailLayout!!.visibility = if (mShowFullRegisterPage) View.VISIBLE else View.GONE
        googleSsoLayout!!.visibility = if (mShowFullRegisterPage) View.GONE else View.VISIBLE
        ssoOrContainer!!.visibility = if (mShowFullRegisterPage) View.VISIBLE else View.GONE
        disclaimerView!!.visibility = if (!mShowFullRegisterPage || RegVisualCleanupTest.showVisualChange()) View.VISIBLE else View.GONE
        if (signInButton == null) {
            rootView!!.findViewById<View>(R.id.sign_up_button).setOnClickListener(DeviceClickListener(this))
            signInButton = rootView!!.findViewById(R.id.sign_in_button)
            signInButton2 = rootView!!.findViewById(R.id.sign_in_button_2)
            (mActivity as LandingActivityV7).bindLoginButton(signInButton, 1201)
            (mActivity as LandingActivityV7).bindLoginButton(signInButton2, 1201)
        }
    }

    /**
     * Without Google OpenID access it leaves whatever layout refreshSplitTestGroup set.
     */
    protected open fun updateGoogleSsoLayout() {
        if (AccountUtils.features().checkFeatureAccess(FeatureName.OPENID_GOOGLE, getAccount())) {
            updateRegisterLayout()
        }
    }

    /**
     * Needs both accountInfo and the view; the analytics event fires only when the fragment is
     * visible and has been marked user-visible at least once.
     */
    protected open fun updateYxRegisterMessage() {
        if (BootstrapManager.getInstance().accountInfo != null && yxRegisterMsgView != null) {
            val msg = ServerConfig.formatMessage(BootstrapManager.getInstance().accountInfo.settings.yxRegisterViewMsg)

            if (BootstrapManager.getInstance().isReady && !TextUtils.isEmpty(msg) && BootstrapManager.getInstance().isSignupEnabled) {
                yxRegisterMsgView!!.visibility = View.VISIBLE
                yxRegisterMsgView!!.text = msg

                if (isVisible && userVisibleHintSeen) {
                    AnalyticsTracker.trackEventWithLabel("account_signup", "show_yx_signup_message", "en_signup_redirect", null)
                }
            } else {
                yxRegisterMsgView!!.visibility = View.GONE
            }
        }
    }

    /**
     * Statuses 1, 4 and 5 are left to the caller (false). Other statuses are handled by comparing
     * the error text with localized strings: an association message starts OpenID association with
     * the "extra" value, an authentication-required message returns false, and anything else
     * queues dialog 1054 unless the version check blocks the flow.
     */
    override fun handleLoginResult(intent: Intent): Boolean {
        val status = intent.getIntExtra("status", 0)
        val message = intent.getStringExtra("error")
        log.debug("handleLoginStatus()::result=" + status + " mesg=" + message, null)
        val activity = mActivity
        if (activity == null) {
            log.warn("handleLoginResult(): mActivity is null", null)
            return false
        }
        (activity as LandingActivityV7).mCurrentDialog = null
        when (status) {
            1, 4, 5 -> return false
            else -> {
                if (message!! == activity.getString(R.string.sso_associate_desc)) {
                    activity.startOpenIdAssociation(intent.getStringExtra("extra"))
                    return true
                }
                if (message == activity.getString(R.string.sso_authentication_required)) {
                    return false
                }
                log.error(message, null)
                if (isAccountFlowBlocked) {
                    return true
                }
                activity.msDialogMessage = activity.getString(R.string.registered_but_cant_login)
                activity.mCurrentDialog = 1054
                // An inactive fragment only flags the dialog, and the activity shows it later.
                if (mIsActive) {
                    activity.betterShowDialog(1054)
                } else {
                    activity.mShouldShowDialog = true
                }
                return true
            }
        }
    }

    /**
     * Status 1 counts as success and returns false; every other status is handled here and returns
     * true. The companion error strings must already be set by onCreateView, since the message
     * checks read them.
     */
    override fun handleRegistrationResult(data: Intent): Boolean {
        bootstrapManager.setPending(false)
        val extras = data.extras
        val email: String?
        if (IntentUtils.isOpenIdIntent(data)) {
            email = data.getStringExtra("email")
        } else {
            email = emailText
        }
        val password = passwordText
        val status = extras!!.getInt("status", 0)
        log.info("handleRegisterResult() for::email=" + email + "::result=" + status + "::status=" + extras.getString("error"), null)

        when (status) {
            1 -> {
                AnalyticsTracker.trackEvent("account_signup", "success_yx_signup", "en_signup_redirect", 1L)
                return false
            }
            else -> {
                val message = extras.getString("error")
                if (!TextUtils.isEmpty(message)) {
                    val reason = "registration/" + message
                    AnalyticsTracker.trackEvent("internal_android_register", "failure", reason, 0L)
                }

                // Captcha failures copy the email and password into the activity's intent as
                // extras, so the captcha fragment can retry with the same credentials.
                if (message!!.contains(invalidCaptchaMessage)) {
                    (mActivity as LandingActivityV7).showFragment("CAPTCHA_FRAGMENT_TAG")
                    val captchaIntent = (mActivity as LandingActivityV7).intent
                    captchaIntent!!.putExtra("password", password)
                    captchaIntent.putExtra("email", email)
                    (mActivity as LandingActivityV7).intent = captchaIntent
                } else if (message == (mActivity as LandingActivityV7).getString(R.string.cant_register)) {
                    (mActivity as LandingActivityV7).showRegisterError(message + " " + (mActivity as LandingActivityV7).getString(R.string.please_try_again_later))
                } else {
                    // Special intents show dialog 1056 and return at once, skipping the OpenID and
                    // account-exists handling.
                    if (IntentUtils.isSpecialIntent(data)) {
                        if (mActivity != null) {
                            (mActivity as LandingActivityV7).betterShowDialog(1056)
                            return true
                        }
                    }
                    if (IntentUtils.isOpenIdIntent(data)) {
                        (mActivity as LandingActivityV7).startOpenIdAssociation(email)
                    } else if (message == (mActivity as LandingActivityV7).getString(R.string.account_exists)) {
                        // The field is marked invalid only if it still holds the email that was
                        // submitted; an edited field is left alone.
                        if (email == emailText) {
                            setFieldConfirmation(true, false)
                            emailPopupView!!.text = message
                        }
                        (mActivity as LandingActivityV7).msDialogMessage = (mActivity as LandingActivityV7).getString(R.string.email_in_use_dialog)
                        (mActivity as LandingActivityV7).mCurrentDialog = 1053
                        if (mIsActive) {
                            (mActivity as LandingActivityV7).betterShowDialog(1053)
                        } else {
                            (mActivity as LandingActivityV7).mShouldShowDialog = true
                        }
                    } else {
                        // Checked after the exact account_exists match failed, so these substring
                        // tests catch longer messages that contain the same text; both may set the
                        // popup, and the second one wins.
                        if (message.contains(accountDeactivatedMessage) && email == emailText) {
                            setFieldConfirmation(true, false)
                            emailPopupView!!.setText(R.string.account_deactivated)
                        }
                        if (message.contains(accountExistsMessage) && email == emailText) {
                            setFieldConfirmation(true, false)
                            emailPopupView!!.setText(R.string.account_exists)
                        }
                        (mActivity as LandingActivityV7).showRegisterError(message)
                    }
                }
            }
        }
        return true
    }

    override fun handleRegistrationUrlsResult(intent: Intent): Boolean {
        // Nothing is handled here, so the caller deals with every registration-URL result.
        return false
    }

    /**
     * Icons are set in pairs so a field never shows check and error together; an exception such as
     * a missing icon is caught and logged.
     */
    protected open fun setFieldConfirmation(isEmailField: Boolean, isValid: Boolean) {
        try {
            if (isEmailField) {
                if (isValid) {
                    emailCheckIcon!!.visibility = View.VISIBLE
                    emailErrorIcon!!.visibility = View.GONE
                } else {
                    emailCheckIcon!!.visibility = View.GONE
                    emailErrorIcon!!.visibility = View.VISIBLE
                }
            } else {
                if (isValid) {
                    passwordCheckIcon!!.visibility = View.VISIBLE
                    passwordErrorIcon!!.visibility = View.GONE
                } else {
                    passwordCheckIcon!!.visibility = View.GONE
                    passwordErrorIcon!!.visibility = View.VISIBLE
                }
            }
        } catch (e: Exception) {
            log.error("setFieldConfirmation - exception thrown: ", e)
        }

    }

    /**
     * Clearing the popup text matters: focusChangeListener only reopens a popup that has text, so
     * after this it stays hidden until a new check fails.
     */
    protected open fun hideFieldConfirmation(isEmailField: Boolean) {
        try {
            if (isEmailField) {
                emailErrorIcon!!.visibility = View.GONE
                emailCheckIcon!!.visibility = View.GONE
                emailPopupView!!.visibility = View.GONE
                emailPopupView!!.text = ""
            } else {
                passwordErrorIcon!!.visibility = View.GONE
                passwordCheckIcon!!.visibility = View.GONE
                passwordPopupView!!.visibility = View.GONE
                passwordPopupView!!.text = ""
            }
        } catch (e: Exception) {
            log.error("hideFieldConfirmation - exception thrown: ", e)
        }

    }

    /**
     * Re-enables the button that onCreateView disabled. With Google OpenID access the label is
     * fixed; otherwise the brand is put into the start_using_service format string.
     */
    protected open fun setRegisterButtonText(brand: String?) {
        registerButton!!.setEnabled(true)
        if (AccountUtils.features().checkFeatureAccess(FeatureName.OPENID_GOOGLE, getAccount())) {
            registerButton!!.setText(R.string.create_account_caps)
        } else {
            val startUsingText = (mActivity as LandingActivityV7).getString(R.string.start_using_service)
            registerButton!!.text = String.format(startUsingText, brand)
        }
    }

    /**
     * Empty hook; submitRegistration calls it on an invalid email and then stops, leaving any
     * error display to subclasses.
     */
    protected open fun onEmailValidationFailed(email: String, mapper: PageProcessMapper) {
    }

    /**
     * Perform a number of verification steps, before creating the account to warn the user of potential mistakes.
     * Possible steps include, but are not limited to:
     *
     *
     * - Ensure that the password meets the minimum password requirements (number of characters, etc.)
     */
    protected open fun submitRegistration() {
        // Always fire off a bootstrapInfo request when the registration button is clicked:
        (mActivity as LandingActivityV7).getBootstrapInfo()
        // The finally block sets the widget flag on every exit, including each early return and
        // any exception.
        try {
            BootstrapManager.getInstance().reset()
            if (isAccountFlowBlocked) {
                return
            }
            // Cancels pending field checks so a delayed runnable cannot change icons or
            // errorMessage after submission.
            handler.removeCallbacks(verifyEmailRunnable)
            handler.removeCallbacks(verifyPasswordRunnable)

            val email = emailText
            val password = passwordText

            //tracker
            AnalyticsTracker.trackEvent("internal_android_register", "submit", "attempt", 0L)
            AnalyticsTracker.trackEventWithLabel("account_signup", "click_btn_yx_signup", "en_signup_redirect", null)

            log.info("submit()::email=" + email, null)
            // Email checks run only when the activity is present; the password and network checks
            // run in either case.
            if (mActivity != null) {
                if (!(mActivity as LandingActivityV7).validateEmail(email)) {
                    /*
                    if the email is invalid, then display the appropriate error message and return, waiting for user to
                    interact with the email EditText:
                     */
                    onEmailValidationFailed(email, object : PageProcessMapper {})
                    return
                } else if (emailExists) {
                    showRegistrationError((mActivity as LandingActivityV7).getString(R.string.account_exists), "emailExists")
                    return
                }
            }
            if (!isPasswordValid(password)) {
                // Passes null because isPasswordValid has already set the activity's dialog
                // message to the specific reason.
                showRegistrationError(null, "passwordValidation")
                return
            }

            if (DisplayUtils.isNetworkUnreachable(mActivity)) {
                // check if we can connect to network before registration
                showRegistrationError((mActivity as LandingActivityV7).getString(R.string.network_is_unreachable), "networkUnreachable")
                return
            }

            // all fields are valid; create the account
            (mActivity as LandingActivityV7).showGenericProgressDialog()
            // The stored email pre-fills the field in the next onCreateView; a mobile attempt is
            // cleared and one-click registration set to false, so only this email attempt is
            // recorded.
            AppPrefs.regAttemptedEmail.setValue(emailText)
            AppPrefs.regAttemptedMobile.remove()
            AppPrefs.regAttemptedPass.setValue(passwordText)
            AppPrefs.regOneClick.setValue(false)
            (mActivity as LandingActivityV7).requestRegistrationUrls() // attempt registration
        } finally {
            WidgetFleActivity.setShouldShowWidgetFle(mActivity, true)
        }
    }

    /**
     * Keeps the activity's existing dialog message when dialogMessage is null, and always shows
     * dialog 1052 with source as the analytics label.
     */
    internal fun showRegistrationError(dialogMessage: String?, source: String) {
        AnalyticsTracker.trackEvent("internal_android_register", "failure", source, 0L)
        if (dialogMessage != null) {
            (mActivity as LandingActivityV7).msDialogMessage = dialogMessage
        }
        (mActivity as LandingActivityV7).mCurrentDialog = 1052
        log.info("showRegistrationErrorDialog(): launching REGISTRATION_ERROR dialog", null)
        (mActivity as LandingActivityV7).betterShowDialog(1052)
    }

    /**
     * Verify that the password satisfies the registration requirements, and if it doesn't, store the error text
     * for the password popup and set the app's dialog message to the same error.
     *
     * @param password
     * @return whether the password is valid
     */
    protected open fun isPasswordValid(password: String): Boolean {
        var isValid = true
        var reason = (mActivity as LandingActivityV7).getString(R.string.invalid_password)
        // Branches on the position of the result in DisplayUtils.validatePassword's enum, so
        // reordering that enum changes the messages chosen. For example, position 2 reports too
        // short with N = 6, and position 3 too long with N = 64.
        when (DisplayUtils.validatePassword(password, passwordEditText!!.text.toString()).ordinal) {
            0 -> {
                isValid = true
            }
            1 -> {
                reason = (mActivity as LandingActivityV7).getString(R.string.password_required)
                isValid = false
            }
            2 -> {
                reason = plurals.format(R.string.plural_password_too_short, "N", 6.toString())
                isValid = false
            }
            3 -> {
                reason = plurals.format(R.string.plural_password_too_long, "N", 64.toString())
                isValid = false
            }
            4 -> {
                reason = (mActivity as LandingActivityV7).getString(R.string.invalid_password) + " " + (mActivity as LandingActivityV7).getString(R.string.please_try_again)
                isValid = false
            }
            else -> {
                isValid = false
            }
        }
        // A valid result writes nothing, so errorMessage and the dialog message keep their
        // previous values.
        if (!isValid) {
            errorMessage = reason
            (mActivity as LandingActivityV7).msDialogMessage = reason
        }
        return isValid
    }

    /**
     * Acquire the email [String] from the email [EditText], trimming any whitespace in the return value.
     *
     * @return the trimmed contents of the email [EditText]
     */
    val emailText: String
        get() = if (emailEditText == null) {
            ""
        } else emailEditText!!.text.toString().trim { it <= ' ' }

    /**
     * Acquire the password [String] from the password [EditText], trimming any whitespace in the return value.
     *
     * @return the trimmed contents of the password [EditText]
     */
    val passwordText: String
        get() = passwordEditText!!.text.toString().trim { it <= ' ' }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Uses the activity's context, so the activity must be attached before this runs.
        plurals = ComponentResolver.getFromContext(mActivity, PluralFormatterProvider::class.java).formatter
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // Fills the companion strings that handleRegistrationResult later compares with; they must
        // be set before any result arrives.
        invalidCaptchaMessage = (mActivity as LandingActivityV7).getString(R.string.invalid_captcha)
        accountExistsMessage = (mActivity as LandingActivityV7).getString(R.string.account_exists)
        accountDeactivatedMessage = (mActivity as LandingActivityV7).getString(R.string.account_deactivated)
        // rootView is assigned before findViews because findViews reads this.rootView as well as
        // its parameter.
        rootView = inflater.inflate(layoutResId, container, false) as ViewGroup

        findViews(rootView!!)
        val signInText = (mActivity as LandingActivityV7).getString(R.string.sign_in_caps)
        val alreadyHaveText = (mActivity as LandingActivityV7).getString(R.string.already_have_account) + " " + signInText

        val spannable = SpannableString(alreadyHaveText)
        // Colors from the first occurrence of the sign-in text to the end of the string.
        spannable.setSpan(ForegroundColorSpan((mActivity as LandingActivityV7).resources.getColor(R.color.new_evernote_green)),
                alreadyHaveText.indexOf(signInText),
                alreadyHaveText.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        val view = alreadyHaveAccountView
        if (view != null) {
            view.setText(spannable)
        }

        rootView!!.setBackgroundColor((mActivity as LandingActivityV7).resources.getColor(R.color.white))

        registerButton!!.setOnClickListener(buttonClickListener)
        // Formats the disclaimer with four empty arguments until bootstrap data replaces the text.
        disclaimerView!!.text = String.format((mActivity as LandingActivityV7).getString(R.string.registration_disclaimer), "", "", "", "")
        emailEditText!!.setOnClickListener(DeviceObserver(this))

        passwordEditText!!.setOnKeyListener(PasswordKeyListener(this))
        passwordEditText!!.onFocusChangeListener = focusChangeListener
        passwordEditText!!.transformationMethod = PasswordTransformationMethod()
        passwordEditText!!.addTextChangedListener(passwordTextWatcher)


        val lastRecordedEmail = AppPrefs.regAttemptedEmail.value
        // pre populate last recorded email if there
        if (!TextUtils.isEmpty(lastRecordedEmail)) {
            // Pre-fills the last attempted email; a saved EXTRA_PREFILL_USERNAME below takes
            // precedence, and updateEmailSuggestions may replace either.
            emailEditText!!.text = lastRecordedEmail
        }

        // Stays disabled with the waiting text until setRegisterButtonText runs from
        // updateServiceBranding.
        registerButton!!.isEnabled = false
        registerButton!!.setText(R.string.waiting_for_connection)
        refreshSplitTestGroup()

        // Check for bootstrap account data received, and display status / disclaimer accordingly
        checkBootstrapStatus()

        this.rootView = rootView
        // The argument is read only on first creation; after recreation the value restored by the
        // state saver is kept.
        if (savedInstanceState == null) {
            val arguments = this.arguments
            if (arguments != null) {
                this.mShowFullRegisterPage = arguments.getBoolean("SHOW_FULL_REGISTER_PAGE", false)
            }
        }
        if (isNotProduction) {
            log.info("onCreateView - mShowFullRegisterPage:" + mShowFullRegisterPage, null)
        }

        // Resets BootstrapManager before updateServiceBranding, so branding reflects the state
        // after the reset.
        BootstrapManager.getInstance().reset()
        updateServiceBranding()

        registerButton!!.setOnClickListener(buttonClickListener)
        disclaimerView!!.text = String.format((mActivity as LandingActivityV7).getString(R.string.registration_disclaimer), "", "", "", "")
        // Back in the password field moves focus to focusStealerView, which hides the password
        // popup through focusChangeListener.
        val backl = object : EvernoteEditText.BackListeningInterface {
            override fun onBackPressed() {
                focusStealerView!!.requestFocus()
            }
        }

        if (savedInstanceState?.containsKey("EXTRA_PREFILL_USERNAME") == true) {
            emailEditText!!.text = savedInstanceState.getString("EXTRA_PREFILL_USERNAME") ?: ""
        }
        passwordEditText!!.setBackListeningInterface(backl)
        refreshSplitTestGroup()
        updateGoogleSsoLayout()
        return rootView!!
    }

    override fun onResume() {
        log.info("onResume", null)
        super.onResume()

        // Resets BootstrapManager and re-reads its state on each resume, then refreshes
        // suggestions, disclaimer and the yx message.
        BootstrapManager.getInstance().reset()

        // Check for bootstrap account data received, and display status / disclaimer accordingly
        checkBootstrapStatus()

        updateEmailSuggestions()
        updateDisclaimerFromAccount()
        updateYxRegisterMessage()
    }

    /**
     * Same decision as notifyVisible, except that existing info only updates the bootstrap
     * disclaimer instead of running the full onBootstrapInfoReceived.
     */
    private fun checkBootstrapStatus() {
        /* be sure to handle bootstrapping error notification in the current context */
        val account = BootstrapManager.getInstance().bootstrapAccount
        if (account != null) {
            if (account.info() != null) {
                updateDisclaimerFromBootstrap()
            } else if (!TextUtils.isEmpty((mActivity as LandingActivityV7).getBootstrapError())) {
                onBootstrapError((mActivity as LandingActivityV7).getBootstrapError())
            }
        } else if (!TextUtils.isEmpty((mActivity as LandingActivityV7).getBootstrapError())) {
            onBootstrapError((mActivity as LandingActivityV7).getBootstrapError())
        }
    }

    public override fun onSaveInstanceState(outState: Bundle) {
        // Saved under the key that onCreateView reads back to refill the email field.
        outState.putString("EXTRA_PREFILL_USERNAME", emailText)
        super.onSaveInstanceState(outState)
    }

    override fun onSoftKeyboardStateChanged(isOpen: Boolean) {
        registrationTitleView?.visibility = when (isOpen) {
            true -> View.GONE
            false -> View.VISIBLE
        }
        registrationTitleOpenKeyboardView?.visibility = when (isOpen) {
            true -> View.VISIBLE
            false -> View.GONE
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        if (isVisibleToUser) {
            // Only ever sets the flag to true; hiding the fragment does not clear it.
            userVisibleHintSeen = isVisibleToUser
        }
    }

    /**
     * Handle any bootstrap error notification.
     */
    override fun onBootstrapError(message: String?) {
        // The message is ignored. Example: the first error with an unsupported version shows
        // dialog 3976, the second shows dialog 1059, and later ones show nothing.
        if (unsupportedVersionDialogPending && !VersionChecker.isLastVersionSupported()) {
            (mActivity as LandingActivityV7).betterShowDialog(3976)
            unsupportedVersionDialogPending = false
        } else if (genericErrorDialogPending) {
            (mActivity as LandingActivityV7).betterShowDialog(1059)
            genericErrorDialogPending = false
        }
    }

    /**
     * Handle received bootstrap info notification - update the disclaimer, branding, email suggestion, layout and
     * register message of this landing page.
     */
    override fun onBootstrapInfoReceived(data: BootstrapInfo) {
        log.info("bootstrapInfoReceived", null)
        // Runs first because it resets BootstrapManager and refreshes branding before the other
        // updates read the manager; the data parameter is not used.
        updateDisclaimerFromBootstrap()
        updateEmailSuggestions()
        updateGoogleSsoLayout()
        updateDisclaimerFromAccount()
        updateYxRegisterMessage()
    }

    override fun onSplitTestRefresh() {
        refreshSplitTestGroup()
    }

    override fun getCreateAccountLabel(c: Context, notifyCount: Int): String {
        // notifyCount does not affect the label.
        return c.getString(R.string.create_account_caps)
    }

    companion object {
        /**
         * Shared by every instance of the fragment; filled in onCreateView and read in
         * handleRegistrationResult.
         */
        private lateinit var invalidCaptchaMessage: String

        private lateinit var accountExistsMessage: String

        private lateinit var accountDeactivatedMessage: String

        protected val log = Logger.forClass(RegistrationFragment::class.java)

        /**
         * Records the id as the activity's current dialog before showing it, as the instance
         * methods do.
         */
        @JvmStatic
        internal fun showDialog(registrationFragment: RegistrationFragment<*>, dialogId: Int) {
            (registrationFragment.mActivity as LandingActivityV7).mCurrentDialog = dialogId
            (registrationFragment.mActivity as LandingActivityV7).betterShowDialog(dialogId)
        }
    }
}
