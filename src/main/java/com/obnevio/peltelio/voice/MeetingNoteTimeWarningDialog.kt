/*
 * Shows a bottom-sheet upsell warning for meeting notes, with the "formatted_data" argument
 * highlighted inside its description. onCreateDialog builds the dialog and onStart expands the
 * sheet. onViewCreated fills the text, logs the impression and wires the upgrade, buy-hours and
 * continue buttons. Each click opens its screen or runs the stored continue action, tracks the
 * choice, and closes through dismissDialog. The continue action must be set with setContinueAction
 * before the click, or continuing only dismisses.
 */
package com.obnevio.peltelio.voice

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import com.evernote.client.tracker.Tracker
import com.evernote.ui.NewTierCarouselActivity
import com.evernote.util.AccountUtils
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.obnevio.R
import com.obnevio.ai.talk.widget.StableHeightBottomSheetDialog
import com.obnevio.databinding.DialogMeetingNoteTimeWarningBinding
import com.obnevio.wallet.TranscriptionsPaymentActivity
import app.lanlevel.MediaHelper
import app.image.ServiceLevel as UserLevel

class MeetingNoteTimeWarningDialog : BottomSheetDialogFragment() {
    /**
     * Runs only from onContinueClick; while null, continuing just tracks and dismisses.
     */
    private var onContinueAction: (() -> Unit)? = null
    /**
     * Inflated on first access and kept for the fragment instance, so every onCreateView returns
     * this same root.
     */
    private val binding by lazy { DialogMeetingNoteTimeWarningBinding.inflate(layoutInflater) }
    private val savedViews = mutableMapOf<Int, View?>()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A stable-height sheet is used while a context is attached; otherwise the default
        // bottom-sheet dialog is built.
        val dialog = context?.let {
            StableHeightBottomSheetDialog(requireContext())
        } ?: super.onCreateDialog(savedInstanceState)
        // A transparent window background lets the sheet's own shape show, with the content behind
        // dimmed to 0.3.
        dialog.window?.setBackgroundDrawableResource(R.color.transparent)
        dialog.window?.setDimAmount(0.3f)
        dialog.setOnShowListener(BottomSheetShowListener(dialog))
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = binding.root

    override fun onDestroyView() {
        super.onDestroyView()
        savedViews.clear()
    }

    override fun onStart() {
        super.onStart()
        // The root's parent is the sheet container, and posting waits for layout;
        // BottomSheetBehavior.from throws if that parent has no BottomSheetBehavior in its
        // CoordinatorLayout params.
        binding.root.parent.let {
            if (it is ViewGroup) {
                // 展开底部弹窗
                it.post {
                    val behavior = BottomSheetBehavior.from(it)
                    behavior.state = BottomSheetBehavior.STATE_EXPANDED
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no argument the description is formatted with an empty value.
        val formattedData = arguments?.getString("formatted_data") ?: ""

        // 设置高亮文字
        val fullText = getString(R.string.rn_paywall_meeting_warning_desc, formattedData)
        val spannable = SpannableString(fullText)
        // Only the first occurrence is colored: if formattedData is "25 min" and it first appears
        // at index 10, the span covers indices 10 to 16, end exclusive.
        val start = fullText.indexOf(formattedData)
        if (start >= 0) {
            spannable.setSpan(
                ForegroundColorSpan(Color.parseColor("#FD9444")),
                start,
                start + formattedData.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        binding.tvDesc.text = spannable

        // vip隐藏升级按钮
        val isPro = AccountUtils.accountManager().account.info.isPro
        // Pro accounts see no upgrade button, leaving buy-hours and continue.
        binding.tvUpgrade.isVisible = !isPro

        // 上报埋点
        MediaHelper.logInfo("category: yx_ai_meeting_less30 saw offerCode: ai_transcriptions_meeting_leftless30min")
        Tracker.trackEvent("yx_ai_meeting_less30", "saw_upsell", "ai_transcriptions_meeting_leftless30min", null)

        // 设置点击事件
        // 展示升级 tvUpgrade
        binding.tvUpgrade.setOnClickListener {
            // Upsell and buy-hours take offer code first and category second, while
            // onContinueClick takes category first; the literals are ordered to match each
            // signature.
            onAcceptUpsellClick("ai_transcriptions_meeting_leftless30min", "yx_ai_meeting_less30", it)
        }
        binding.tvPurchaseTime.setOnClickListener {
            onBuyHoursClick("ai_transcriptions_meeting_leftless30min", "yx_ai_meeting_less30", it)
        }
        binding.frameContinue.setOnClickListener {
            onContinueClick("yx_ai_meeting_less30", "ai_transcriptions_meeting_leftless30min", it)
        }

        // 监听关闭事件
        dialog?.setOnDismissListener(
            MeetingWarningDismissListener(this, "yx_ai_meeting_less30", "ai_transcriptions_meeting_leftless30min")
        )
    }

    /**
     * 跳转到订阅
     */
    fun onAcceptUpsellClick(offerCode: String, category: String, view: View?) {
        // 跳转到升级页
        context?.let {
            // Without a context no screen opens, but the acceptance is still logged, tracked and
            // the dialog dismissed.
            NewTierCarouselActivity.newOpaqueIntent(
                AccountUtils.accountManager().account,
                it,
                true,
                UserLevel.PRO,
                offerCode
            ).let { intent -> it.startActivity(intent) }
        }
        MediaHelper.logInfo("category: ${category} accepted offerCode: $offerCode")
        Tracker.trackEvent(category, "accepted_upsell", offerCode, null)
        dismissDialog()
    }

    /**
     * 继续录
     */
    fun onContinueClick(category: String, offerCode: String, view: View?) {
        // The caller's action runs before the dialog closes, and tracking follows both.
        onContinueAction?.invoke()
        dismissDialog()
        Tracker.trackEvent(category, "continue", offerCode, null)
    }

    /**
     * 购买时长
     */
    fun onBuyHoursClick(offerCode: String, category: String, view: View) {
        // Opens the transcription purchase screen for the offer code only when a context is
        // attached.
        context?.let { TranscriptionsPaymentActivity.startWithOfferCode(it, offerCode) }
        MediaHelper.logInfo("category: ${category} accepted buy hour offerCode: $offerCode")
        Tracker.trackEvent(category, "accepted_upsell_buyhours", offerCode, null)
        dismissDialog()
    }

    private fun dismissDialog() {
        // Any exception from dismissing or removing is swallowed, so a click after the fragment is
        // detached does not crash.
        runCatching {
            dismissAllowingStateLoss()
            // The explicit removal runs only while fragmentManager is non-null and commits even
            // after state is saved.
            fragmentManager?.beginTransaction()?.apply {
                remove(this@MeetingNoteTimeWarningDialog)
            }?.commitAllowingStateLoss()
        }
    }

    /**
     * Replaces any earlier action; passing null turns continue into a plain dismiss.
     */
    fun setContinueAction(action: (() -> Unit)?) {
        onContinueAction = action
    }
}
