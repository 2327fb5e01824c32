/*
 * Shows the expunge-user start page: account info with the nickname in bold and a darker color,
 * then the username, email, WeChat and Apple ID fields, each showing an unbound label when empty.
 * The two nicknames arrive through view model LiveData, which is observed before the requests are
 * made. The next button sends users with a wallet balance, wallet entries, a paid account or
 * premium status to a ConfirmBalancePage. All other users go straight to
 * VerifyExpungeUserActivity, and the click is tracked either way.
 */
package com.evernote.ui.expungeuser.activity

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.evernote.Evernote
import com.evernote.task.util.AndroidUtils
import com.evernote.ui.BetterFragmentActivity
import com.evernote.ui.expungeuser.fragment.ConfirmBalancePage
import com.evernote.ui.expungeuser.presenter.ExpungeUserAuthPresenter
import com.evernote.ui.expungeuser.vm.ExpungeUserVM
import com.obnevio.R
import com.obnevio.databinding.ActivityExpungeUserBinding
import com.obnevio.discoveryinxiang.util.UserInfoManager
import com.obnevio.wallet.WalletManager
import java.text.SimpleDateFormat
import java.util.Locale
import logging3.Timber as AppLogger

class ExpungeUserActivity : BetterFragmentActivity() {

    companion object {
        @JvmField
        val DEFAULT_INDEX = 0
    }

    /**
     * An unsynchronized lazy is used because the binding is only read from UI callbacks on the
     * main thread.
     */
    private val viewBinding: ActivityExpungeUserBinding by lazy(LazyThreadSafetyMode.NONE) {
        ActivityExpungeUserBinding.inflate(layoutInflater)
    }

    private val viewModel by viewModels<ExpungeUserVM>()

    /**
     * Label shown for each account field below that has no value.
     */
    private val unboundString: String by lazy(LazyThreadSafetyMode.NONE) {
        getString(R.string.expunge_user_unbound)
    }

    override fun initToolbar() {
        mToolbar = viewBinding.root.findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(mToolbar)
        supportActionBar?.apply {
            title = getString(R.string.expunge_user)
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowHomeEnabled(true)
            setDisplayShowTitleEnabled(true)
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setContentView(viewBinding.root)
        // The creation date is formatted with a pattern from resources in the default locale.
        val createTime = SimpleDateFormat(
            getString(R.string.expunge_user_account_create_time_format),
            Locale.getDefault()
        ).format(account.userInfo.accountCreatedDate)
        val displayUsername = UserInfoManager.getInstance().nickname
        val text = getString(R.string.expunge_user_account_info_content, createTime, displayUsername)
        // The first match of the nickname marks where the styling starts; for the text "Hi Bob,
        // bye" and the nickname "Bob", start is 3 and end is 6.
        val nickNameStartIndex = text.indexOf(displayUsername, ignoreCase = false)
        val nickNameEndIndex = nickNameStartIndex + displayUsername.length
        // The user name inside the account info is shown bold and in a darker color
        viewBinding.accountInfoText.text = SpannedString(SpannableStringBuilder().apply {
            append(text.substring(0, nickNameStartIndex))
            // Both spans start where the nickname is appended and end after it;
            // INCLUSIVE_EXCLUSIVE extends them to text inserted at their start but not at their
            // end.
            val boldStart = length
            val colorSpan = ForegroundColorSpan(
                ContextCompat.getColor(
                    this@ExpungeUserActivity,
                    R.color.expunge_user_black_text_color
                )
            )
            val colorStart = length
            append(displayUsername)
            setSpan(colorSpan, colorStart, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            setSpan(StyleSpan(Typeface.BOLD), boldStart, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            append(text.substring(nickNameEndIndex))
        })
        // The username may be null, so it is tested with isNullOrEmpty; the email from the view
        // model is checked only for being empty.
        viewBinding.usernameText.text = account.userInfo.username.run {
            if (isNullOrEmpty()) unboundString else this
        }
        viewBinding.emailText.text = viewModel.getDisplayEmail().run {
            if (isEmpty()) unboundString else this
        }
        // The observers are tied to this activity's lifecycle and are attached before the requests
        // below, so the results reach the views.
        viewModel.getWechatNickNameLiveData().observe(this) {
            viewBinding.wechatText.text = if (it.isNullOrEmpty()) unboundString else it
        }
        viewModel.getAppleIdNickNameLiveData().observe(this) {
            viewBinding.appleIdText.text = if (it.isNullOrEmpty()) unboundString else it
        }
        viewModel.requestWechatNickName()
        viewModel.requestAppleIdNickName()
        viewBinding.nextButton.setOnClickListener {
            // Any one of the four checks sends the user to the confirmation page, and each check
            // that holds is logged on its own first.
            if (viewModel.hasWalletQuota() || viewModel.hasWalletEntries() || viewModel.isPaidAccount() || viewModel.isPremium()) {
                if (viewModel.hasWalletQuota()) {
                    AppLogger.i { "remain " + WalletManager.getInstance().totalBalance + " balance" }
                }
                if (viewModel.hasWalletEntries()) {
                    AppLogger.i { "remain " + WalletManager.getInstance().selected + " trans time" }
                }
                if (viewModel.isPaidAccount()) {
                    AppLogger.i { "it is ai paying user" }
                }
                if (viewModel.isPremium()) {
                    AppLogger.i { "it is " + Evernote.getAppContext()
                            .getString(viewModel.getExpungeTitleRes()) + " user" }
                }
                // The page gets a VerifyActivityLauncher on this activity as its confirm callback
                // and is shown under the tag ConfirmBalancePage.
                ConfirmBalancePage().apply {
                    setConfirmCallback(VerifyActivityLauncher(this@ExpungeUserActivity))
                }.run { show(supportFragmentManager, "ConfirmBalancePage") }
            } else {
                AppLogger.i { "it is not a paying user and has no balance" }
                startActivity(
                    AndroidUtils.newIntentWithExtras(
                        this,
                        VerifyExpungeUserActivity::class.java
                    )
                )
            }
            // Recorded after either branch, so every click is tracked once.
            ExpungeUserAuthPresenter.trackHome("next_click")
        }
        // Tracked once per onCreate, so it is tracked again after the activity is recreated.
        ExpungeUserAuthPresenter.trackHome("page_view")
    }

    /**
     * Returns true so the base activity treats this page as PIN lockable.
     */
    override fun isPinLockable(): Boolean = true

    /** The next button's click (FragmentActionClickListener, action 2): runs the next step. */
    fun onNextClick(view: android.view.View) {
        // performClick runs the button's listener, including its routing and tracking.
        viewBinding.nextButton.performClick()
    }
}
