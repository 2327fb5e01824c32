/*
 * Builds the first screen of the AI preview guide, which reacts to the registration status it
 * requests from the shared activity-scoped view model. Status 0 goes to mobile binding or to the
 * last state, depending on whether the account has a bound mobile number. Status 99 shows the
 * start entry, and any other status shows a generic error. A message or status code from the view
 * model shows the entry but disables it. After each status, a detail link is shown only when the
 * config holds a non-empty URL for it.
 */
package com.obnevio.ai.preview.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.Navigation
import com.evernote.util.AccountUtils
import com.obnevio.R
import com.obnevio.ai.preview.AITrackHelper
import com.obnevio.ai.preview.vm.StartAiPreviewViewModel
import com.obnevio.databinding.LayoutGuideStartAiPreviewBinding
import app.config2.ConfigManager
import logging3.Timber as Logger

class StartAIPreviewGuideFragment : Fragment() {

    companion object {
        const val DEFAULT_VALUE = 0

        /** The entry's continue click, as the fragment's own listener handles it. */
        @JvmStatic
        fun onContinueClick(fragment: StartAIPreviewGuideFragment, view: View) = fragment.onJoinWaitlistClick(view)

        /** The registration status, as the fragment's own observer handles it. */
        @JvmStatic
        fun onRegistrationStatusChanged(fragment: StartAIPreviewGuideFragment, status: Int?) = fragment.onRegistrationStatusChanged(status)

        /** The apply request's status code, as the fragment's own observer handles it. */
        @JvmStatic
        fun onNumberChanged(fragment: StartAIPreviewGuideFragment, code: Int?) = fragment.onApplyErrorCode(code)

        /** The view model's message, as the fragment's own observer shows it (null shows nothing). */
        @JvmStatic
        fun onErrorMessageChanged(fragment: StartAIPreviewGuideFragment, message: String?) = fragment.showErrorMessage(message)
    }

    /**
     * Non-null only between onCreateView and onDestroyView; all uses go through ?.
     */
    private var binding: LayoutGuideStartAiPreviewBinding? = null

    private val TAG = "StartAIPreviewGuideFragment"
    /**
     * The same activity-scoped instance that SetOccupationAIPreviewGuideFragment uses, so state
     * changes made here carry over to it.
     */
    private val viewModel by activityViewModels<StartAiPreviewViewModel>()

    var viewCache: MutableMap<Int, View> = mutableMapOf()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned root.
        binding = LayoutGuideStartAiPreviewBinding.inflate(inflater, container, false)
        binding?.tvEntryStartAiPreview?.setOnClickListener {
            onJoinWaitlistClick(it)
        }
        // A new status request goes out each time the view is created. Its result arrives through
        // registrationStatus at onRegistrationStatusChanged.
        viewModel.getAiRegistrationStatus()
        viewModel.registrationStatus.observe(viewLifecycleOwner) {
            onRegistrationStatusChanged(it)
        }
        viewModel.message.observe(viewLifecycleOwner) {
            showErrorMessage(it)
        }
        viewModel.statusCode.observe(viewLifecycleOwner) {
            // Goes through the companion's onNumberChanged, which calls onApplyErrorCode.
            onNumberChanged(this, it)
        }
        viewModel.loading.observe(viewLifecycleOwner) {
            updateLayoutVisibility(it)
        }
        AITrackHelper.trackRegistrationPopup("page_shown_1")
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewCache.clear()
        binding = null
    }

    private fun updateLayoutVisibility(loading: Boolean) {
        binding?.layoutProgress?.visibility = if (loading) View.VISIBLE else View.GONE
    }

    /**
     * A non-null message shows the tip and also disables the entry; a null message changes
     * nothing.
     */
    private fun showErrorMessage(message: String?) {
        message?.let {
            binding?.tvTipError?.run {
                visibility = View.VISIBLE
                text = message
            }
            showDisabledPreviewEntry()
        }
    }

    /**
     * Every emission, including null, disables the entry. The code itself is only logged.
     */
    private fun onApplyErrorCode(code: Int?) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "AI_PREVIEW: $TAG initObserver mApplyErrCodeEvent code=$code")
        }
        showDisabledPreviewEntry()
    }

    /**
     * Makes the entry visible, then disables and dims it, so it is shown but cannot be tapped.
     */
    private fun showDisabledPreviewEntry() {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "AI_PREVIEW: $TAG showDisabledPreviewEntry")
        }
        showStartPreviewEntry()
        binding?.tvEntryStartAiPreview?.isEnabled = false
        // Nothing here sets the entry back to enabled.
        binding?.tvEntryStartAiPreview?.alpha = 0.3f
    }

    private fun onJoinWaitlistClick(view: View) {
        // The state moves on only when checkNetwork returns true; the click is tracked either way.
        if (viewModel.checkNetwork()) {
            viewModel.goNextState()
        }
        AITrackHelper.trackRegistrationPopup("click_join_waitlist")
    }

    /**
     * checkShowDetail runs after every status, including null.
     */
    private fun onRegistrationStatusChanged(status: Int?) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "AI_PREVIEW: $TAG initObserver mGetAIRegistrationStatus status=$status")
        }
        when (status) {
            0 -> {
                if (TextUtils.isEmpty(AccountUtils.accountManager().getAccount().getInfo().getBoundMobile())) {
                    viewModel.goBindMobile()
                } else {
                    viewModel.goLastState()
                }
            }
            99 -> {
                showStartPreviewEntry()
            }
            else -> {
                // This branch shows the error but, unlike showErrorMessage, leaves the entry's
                // enabled state alone.
                val message = getString(R.string.txt_tip_error_universal)
                binding?.tvTipError?.run {
                    visibility = View.VISIBLE
                    text = message
                }
            }
        }
        checkShowDetail()
    }

    private fun checkShowDetail() {
        // When the config has no non-empty value for this key, the detail link is hidden.
        val detailUrl = ConfigManager.getInstance().getValue("url_detail_ai_preview", "")
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "AI_PREVIEW: $TAG checkShowDetail detailUrl=$detailUrl")
        }
        if (TextUtils.isEmpty(detailUrl)) {
            binding?.tvEntryDetailPreview?.visibility = View.GONE
        } else {
            binding?.tvEntryDetailPreview?.run {
                visibility = View.VISIBLE
                // Each call replaces the listener. A tap navigates to the detail destination and
                // passes the URL as the "detailUrl" argument.
                setOnClickListener {
                    Navigation.findNavController(it).navigate(
                        R.id.action_startAIPreviewGuideFragment_to_detailFragment,
                        bundleOf("detailUrl" to detailUrl)
                    )
                }
            }
        }
    }

    /**
     * Only sets visibility. A disabled, dimmed entry stays that way.
     */
    private fun showStartPreviewEntry() {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "AI_PREVIEW: $TAG showStartPreviewEntry")
        }
        binding?.tvTipGuideAi?.visibility = View.VISIBLE
        binding?.tvEntryStartAiPreview?.visibility = View.VISIBLE
    }
}
