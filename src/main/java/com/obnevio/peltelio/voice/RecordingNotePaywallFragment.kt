/*
 * Full-screen paywall dialog whose content comes from a RecordingNotePaywallType passed as the
 * "type" argument. onViewCreated turns the type into a RecordingNotePaywallUiModel, tracks the
 * impression with its category and offer code, and fills icon and texts from it. The unlock row is
 * hidden for Pro accounts, and an underlined extra link appears only when the model has extraRes.
 * The close button is pushed below the status bar. Clicks go to listener objects that receive this
 * fragment and the model.
 */
package com.obnevio.peltelio.voice

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import com.evernote.client.tracker.Tracker
import com.evernote.util.AccountUtils
import com.obnevio.R
import com.obnevio.ai.talk.ui.FragmentClickListener
import com.obnevio.databinding.DialogRecordingNotePaywallBinding
import com.obnevio.cyrilin.home.fragment.HomeDispatchClickListener
import app.lanlevel.MediaHelper
import app.image.ServiceLevel
import com.evernote.ui.NewTierCarouselActivity

class RecordingNotePaywallFragment: DialogFragment() {

    /**
     * Inflated once per fragment instance and returned by every onCreateView.
     */
    private val binding by lazy { DialogRecordingNotePaywallBinding.inflate(layoutInflater) }

    private val savedViews = mutableMapOf<Int, View?>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Applies the full-screen dialog style before the dialog is created.
        setStyle(STYLE_NORMAL, R.style.fullscreen_dialog_style)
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

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a valid type argument the layout keeps its defaults, and nothing is tracked or
        // wired.
        val type = arguments?.getSerializable("type") as? RecordingNotePaywallType ?: return
        val uiModel = type.getUiModel()
        MediaHelper.logInfo("category: ${uiModel.category} saw offerCode: ${uiModel.offerCode}")
        Tracker.trackEvent(uiModel.category, "saw_upsell", uiModel.offerCode, null)
        binding.apply {
            ivMainIcon.setImageResource(uiModel.iconRes)
            tvTitle.setText(uiModel.titleRes)
            tvSubTitle.setText(uiModel.descRes)
            tvOperateTitle.setText(uiModel.unlockRes)
            operateLayout.isVisible = !AccountUtils.accountManager().account.info.isPro
            // For example, AiTimes and RecordingTranscriptionTime show the extra link, while
            // MeetingRecordTime hides it.
            val hasExtraOperate = uiModel.extraRes != null
            tvExtraOperate.isVisible = hasExtraOperate
            if (hasExtraOperate) {
                // The fallback only satisfies the nullable type, since this branch runs with a
                // non-null extraRes.
                tvExtraOperate.setText(uiModel.extraRes ?: R.string.empty)
                tvExtraOperate.paint.isUnderlineText = true
                tvExtraOperate.setOnClickListener(PaywallClickListener(this@RecordingNotePaywallFragment, type, uiModel))
            }

            // 为关闭按钮做适配
            val p = ivClose.layoutParams as ConstraintLayout.LayoutParams
            val ctx = root.context
            val resId = ctx.resources.getIdentifier("status_bar_height", "dimen", "android")
            val statusBarHeight = ctx.resources.getDimensionPixelSize(resId)
            p.setMargins(0, statusBarHeight, 0, 0)
            ivClose.layoutParams = p

            root.apply {
                // Close uses FragmentClickListener kind 3 and the unlock row uses
                // HomeDispatchClickListener kind 2, each given this fragment and the model.
                ivClose.setOnClickListener(FragmentClickListener(uiModel, this@RecordingNotePaywallFragment, 3))
                operateLayout.setOnClickListener(HomeDispatchClickListener(this@RecordingNotePaywallFragment, uiModel, 2))
            }
        }
    }

    companion object {
        /**
         * The unlock row (operateLayout, through HomeDispatchClickListener kind 2): opens the
         * upgrade to Pro with the paywall's offer code, logs and tracks the acceptance, then
         * dismisses. Without a context nothing opens, but the acceptance is still tracked.
         */
        @JvmStatic
        fun onUnlockClick(fragment: RecordingNotePaywallFragment, uiModel: RecordingNotePaywallUiModel) {
            fragment.context?.let {
                it.startActivity(
                    NewTierCarouselActivity.newOpaqueIntent(
                        AccountUtils.accountManager().account, it, true, ServiceLevel.PRO, uiModel.offerCode
                    )
                )
            }
            MediaHelper.logInfo("category: ${uiModel.category} accepted offerCode: ${uiModel.offerCode}")
            Tracker.trackEvent(uiModel.category, "accepted_upsell", uiModel.offerCode, null)
            // Dismissal is allowed after state is saved, so an unlock tap late in the lifecycle
            // does not throw.
            fragment.dismissAllowingStateLoss()
        }
    }
}
