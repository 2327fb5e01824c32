/*
 * Shows a bottom sheet listing the user's wallet balance, transaction time, premium level with its
 * renewal or expiry, and AI membership expiry, then lets the user confirm and go on. Each section
 * appears only when the activity-scoped ExpungeUserVM reports that it applies. The sheet is built
 * as a FixHeightBottomSheetDialog whose background is cleared on show. The host sets a confirm
 * callback beforehand: the next button runs it, closes the sheet and records a tracking event,
 * while the nav button only closes the sheet.
 */
package com.evernote.ui.expungeuser.fragment

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import com.evernote.ui.expungeuser.presenter.ExpungeUserAuthPresenter
import com.evernote.ui.expungeuser.vm.ExpungeUserVM
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.obnevio.R
import com.obnevio.databinding.DialogExpungeUserConfirmBalanceBinding
import com.obnevio.calrazo.ui.FixHeightBottomSheetDialog
import com.obnevio.membership.MembershipManager
import com.obnevio.membership.model.MembershipType
import com.obnevio.wallet.WalletManager
import app.config2.ConfigManager
import wallet.OrderFormatter
import java.text.SimpleDateFormat
import java.util.Locale

class ConfirmBalancePage : BottomSheetDialogFragment() {
    /**
     * Scoped to the host activity, so this sheet reads the same view model instance the rest of
     * the flow uses.
     */
    private val viewModel: ExpungeUserVM by activityViewModels()
    /**
     * Inflated on first access, which happens in onCreateView, and an unsynchronized lazy suffices
     * because fragment views are only touched on the main thread.
     */
    private val binding: DialogExpungeUserConfirmBalanceBinding by lazy(LazyThreadSafetyMode.NONE) {
        DialogExpungeUserConfirmBalanceBinding.inflate(layoutInflater)
    }

    /**
     * Both formats capture the default locale when the fragment is constructed, not when a date is
     * formatted.
     */
    private val chineseDateFormat =
        SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault())
    private val englishDateFormat =
        SimpleDateFormat("yyyy/MM/dd", Locale.getDefault())

    /**
     * Set by the host before the sheet is shown, and if it stays null the next button only
     * dismisses and tracks.
     */
    private var confirmCallback: (() -> Unit)? = null

    fun setConfirmCallback(confirmCallback: (() -> Unit)?) {
        this.confirmCallback = confirmCallback
    }

    /**
     * Takes epoch milliseconds; a default language starting with zh or tw, in any case, gets the
     * yyyy年MM月dd日 pattern, while any other language, such as en, gets yyyy/MM/dd.
     */
    private fun formatDate(date: Long): String {
        return if (Locale.getDefault().language.startsWith("zh", true) ||
            Locale.getDefault().language.startsWith("tw", true)
        ) {
            chineseDateFormat.format(date)
        } else {
            englishDateFormat.format(date)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_DEFAULT, R.style.recommend_feature_dialog_style)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Tapping outside does not close the sheet, and the show listener with type 0 clears the
        // sheet container's background once it appears.
        return FixHeightBottomSheetDialog(requireContext()).apply {
            this.setCanceledOnTouchOutside(false)
            setOnShowListener(BottomSheetBackgroundListener(this, 0))
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The callback runs before the sheet is dismissed and before the click is tracked, and
        // dismissAllowingStateLoss does not throw if the host's state has already been saved.
        binding.nextButton.setOnClickListener {
            confirmCallback?.invoke()
            dismissAllowingStateLoss()
            ExpungeUserAuthPresenter.trackHome("assets_page_next_click")
        }
        binding.navButton.setOnClickListener {
            dismissAllowingStateLoss()
        }
        // Each of the four sections below follows one pattern: a view model check sets the group's
        // visibility, and the text is filled only when the group is visible, so hidden groups keep
        // their layout defaults.
        val hasQuota = viewModel.hasWalletQuota()
        binding.groupBalance.isVisible = hasQuota
        if (hasQuota) {
            binding.balanceText.text = getString(
                R.string.expunge_user_ever_coin_num,
                WalletManager.getInstance().formattedBalance
            )
        }
        val hasEntries = viewModel.hasWalletEntries()
        binding.groupTransTime.isVisible = hasEntries
        if (hasEntries) {
            binding.transTimeText.text = getString(
                R.string.expunge_user_trans_time_num, OrderFormatter.formatDuration(
                    WalletManager.getInstance().selected
                )
            )
        }
        val isPremium = viewModel.isPremium()
        binding.groupServiceLevel.isVisible = isPremium
        if (isPremium) {
            binding.tvServiceLevel.setText(viewModel.getExpungeTitleRes())
            binding.serviceLevelIcon.setImageResource(viewModel.getExpungeIconRes())
            // A verified premium shows the auto-renewal line, and otherwise the expiry line shows
            // a date passed through formatDate.
            binding.renewalText.text = if (viewModel.isPremiumVerified()) {
                getString(R.string.expunge_user_is_auto_renewal)
            } else {
                getString(
                    R.string.expunge_user_expired,
                    formatDate(viewModel.getUserName())
                )
            }
        }
        val isPaidAccount = viewModel.isPaidAccount()
        binding.groupAiMember.isVisible = isPaidAccount
        if (isPaidAccount) {
            binding.aiMemberText.text = getString(
                R.string.expunge_user_expired,
                formatDate(
                    MembershipManager.getInstance().getNpd(
                        MembershipType.AI_VIP
                    )
                )
            )
        }
        // The description shows only outside channel review, and only when the paid account's
        // AI_VIP membership reports isResetting or premium is verified. For example, under review
        // it stays hidden even with verified premium.
        val isUnderReview = ConfigManager.getInstance().isUnderChannelReview()
        val shouldShowAutoRenewalDesc = ((viewModel.isPaidAccount() &&
                MembershipManager.getInstance().isResetting(MembershipType.AI_VIP)) ||
                viewModel.isPremiumVerified())
        binding.tvAutoRenewalDesc.isVisible =
            !isUnderReview && shouldShowAutoRenewalDesc
        // Tracked every time the view is created, so a recreated view records the event again.
        ExpungeUserAuthPresenter.trackHome("assets_page_view")
    }

    companion object {
        private const val STYLE_DEFAULT = 0

        /** The next step NavigationClickListener dispatches: what the next button's listener does. */
        @JvmStatic
        fun onNextStep(page: ConfirmBalancePage, v: View?) {
            page.confirmCallback?.invoke()
            page.dismissAllowingStateLoss()
            ExpungeUserAuthPresenter.trackHome("assets_page_next_click")
        }
    }
}
