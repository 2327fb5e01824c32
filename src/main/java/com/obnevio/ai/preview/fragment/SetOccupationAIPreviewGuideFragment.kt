/*
 * Lets the user pick an occupation from a drop-down list and then either moves the guide on or
 * submits the registration request. It shares an activity-scoped view model, which holds the
 * occupation list, the selected index and the guide's state changes. The popup list and its
 * adapter are built on the first open and reused after that. Picking a row writes the index to the
 * view model and the adapter, fills the entry field and enables the next-step button. The next
 * click, and the applyResult status it can trigger, choose the next state by whether the account
 * has a bound mobile number.
 */
package com.obnevio.ai.preview.fragment

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.util.AccountUtils
import com.obnevio.R
import com.obnevio.ai.preview.AITrackHelper
import com.obnevio.ai.preview.adapter.OccupationListAdapter
import com.obnevio.ai.preview.vm.StartAiPreviewViewModel
import com.obnevio.databinding.LayoutGuideOccupationAiPreviewBinding
import logging3.Timber as Logger

class SetOccupationAIPreviewGuideFragment : Fragment() {

    /**
     * Non-null only from onCreateView to onDestroyView; every use goes through ?., so a call
     * outside that window does nothing.
     */
    private var binding: LayoutGuideOccupationAiPreviewBinding? = null
    /**
     * Created on the first toggleOccupationPopup call, then reused for every later open and close.
     */
    private var popupWindow: PopupWindow? = null

    private val TAG = "SetOccupationAIPreviewGuideFragment"
    /**
     * Scoped to the activity, so StartAIPreviewGuideFragment reads and writes the same instance,
     * including occupationIndex.
     */
    private val viewModel by activityViewModels<StartAiPreviewViewModel>()
    private val occupationClickListener: View.OnClickListener = View.OnClickListener {
        onOccupationItemClick(it)
    }
    /**
     * Built on first access. If the fragment has no activity then, the value is null, and lazy
     * keeps that null for good.
     */
    private val occupationAdapter by lazy {
        activity?.let {
            // Rows report clicks through occupationClickListener, which reads the row index from
            // the clicked view's tag.
            OccupationListAdapter(it, viewModel.occupationList).apply {
                clickListener = occupationClickListener
            }
        }
    }

    var viewCache: MutableMap<Int, View> = mutableMapOf()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned root.
        binding = LayoutGuideOccupationAiPreviewBinding.inflate(inflater, container, false)
        binding?.tvNextStep?.setOnClickListener {
            onNextClick(it)
        }
        binding?.tvEntryOccupationList?.setOnClickListener {
            toggleOccupationPopup(it)
        }
        // The button stays dimmed and disabled until a row click in onOccupationItemClick enables
        // it.
        binding?.tvNextStep?.run {
            alpha = 0.3f
            isEnabled = false
        }
        // Observers are bound to viewLifecycleOwner, so they stop when the view is destroyed and
        // are added again on the next onCreateView.
        viewModel.applyResult.observe(viewLifecycleOwner) {
            onApplyStatusChanged(it)
        }
        viewModel.message.observe(viewLifecycleOwner) {
            showErrorMessage(it)
        }
        viewModel.loading.observe(viewLifecycleOwner) {
            updateLayoutVisibility(it)
        }
        AITrackHelper.trackRegistrationPopup("page_shown_2")
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewCache.clear()
        binding = null
    }

    private fun onNextClick(view: View) {
        // TextUtils.isEmpty is true for null or "". With no bound mobile the state just moves on.
        // Otherwise the request is submitted, and its result comes back through applyResult to
        // onApplyStatusChanged.
        if (TextUtils.isEmpty(AccountUtils.accountManager().getAccount().getInfo().getBoundMobile())) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "AI_PREVIEW: $TAG handleNextStep goNextState")
            }
            viewModel.goNextState()
        } else {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "AI_PREVIEW: $TAG handleNextStep applyAIRegistration")
            }
            viewModel.applyAiRegistration()
        }
        // Tracked on every click, whichever branch ran.
        AITrackHelper.trackRegistrationPopup("click_next_step")
    }

    private fun updateLayoutVisibility(loading: Boolean) {
        if (loading) {
            binding?.layoutProgress?.visibility = View.VISIBLE
        } else {
            binding?.layoutProgress?.visibility = View.GONE
        }
    }

    private fun toggleOccupationPopup(view: View) {
        // A local copy, so the null check and isShowing read the same object.
        val pop = popupWindow
        if (pop != null && pop.isShowing) {
            popupWindow?.dismiss()
        } else {
            // If the activity is null, nothing is built, popupWindow stays null and the
            // showAsDropDown call below does nothing.
            if (popupWindow == null) {
                activity?.let { context ->
                    val content =
                        LayoutInflater.from(context).inflate(R.layout.layout_simple_list_view, null)
                    content.findViewById<RecyclerView>(R.id.rv_list)?.apply {
                        layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
                        adapter = occupationAdapter
                    }
                    // Runs before the list is shown so the adapter highlights the stored index. It
                    // writes the same index back and redraws that row.
                    updateOccupationSelection(viewModel.occupationIndex)
                    // Matches the entry field's width, or 0 if there is no binding. The height is
                    // six rows of d_45; for example, 135 px per row gives 810 px.
                    val width = binding?.etEntrySetOccupation?.width ?: 0
                    val height =
                        resources.getDimensionPixelOffset(R.dimen.d_45) * 6
                    popupWindow = PopupWindow(content, width, height).apply {
                        // Focusable, outside-touchable and with a background drawable set, the
                        // popup closes on a tap outside it.
                        isFocusable = true
                    }
                    popupWindow?.isOutsideTouchable = true
                    popupWindow?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    popupWindow?.contentView = content
                }
            }

            // Shown below the entry field with a d_6 vertical offset, on the first open and every
            // later one.
            binding?.etEntrySetOccupation?.let {
                popupWindow?.showAsDropDown(it, 0, resources.getDimensionPixelOffset(R.dimen.d_6))
            }
        }
    }

    private fun onOccupationItemClick(view: View) {
        // The adapter must put an Int position in the tag. Any other tag leaves the selection,
        // text and button unchanged.
        val index = view.tag
        if (index is Int) {
            updateOccupationSelection(index)
            // Read after updateOccupationSelection, so the text matches the newly stored index.
            binding?.etEntrySetOccupation?.setText(viewModel.occupation)
            binding?.tvNextStep?.run {
                alpha = 1.0f
                isEnabled = true
            }
            popupWindow?.dismiss()
        }
    }

    /**
     * Any value other than 0 or 99, including null, shows the generic error. Only status 0 checks
     * the bound mobile.
     */
    private fun onApplyStatusChanged(status: Int?) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "AI_PREVIEW: $TAG initObserver mApplyForRegistrationStatus status=$status")
        }
        when (status) {
            0 -> {
                if (TextUtils.isEmpty(AccountUtils.accountManager().getAccount().getInfo().getBoundMobile())) {
                    viewModel.goNextState()
                } else {
                    viewModel.goLastState()
                }
            }
            99 -> {
                viewModel.goNextState()
            }
            else -> {
                showErrorMessage(getString(R.string.txt_tip_error_universal))
            }
        }
    }

    /**
     * A null message is ignored. Once shown, the tip is never hidden here.
     */
    private fun showErrorMessage(message: String?) {
        message?.let {
            binding?.tvTipError?.run {
                visibility = View.VISIBLE
                text = message
            }
        }
    }

    /**
     * Keeps the view model's index and the adapter's selectedPosition in step and redraws only the
     * old and new rows. -1 means no row. For example, moving from 2 to 5 redraws rows 2 and 5;
     * moving from -1 to 0 redraws only row 0.
     */
    private fun updateOccupationSelection(index: Int) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(
                4, null, null,
                "AI_PREVIEW: $TAG updateOccupationSelection oldIndex=${viewModel.occupationIndex} newIndex=$index"
            )
        }
        // Read before the assignment below; otherwise the old row would never be redrawn.
        val preIndex = viewModel.occupationIndex
        viewModel.apply {
            occupationIndex = index
        }
        occupationAdapter?.apply {
            selectedPosition = index
        }
        if (preIndex != -1) {
            occupationAdapter?.notifyItemChanged(preIndex)
        }
        if (index != -1) {
            occupationAdapter?.notifyItemChanged(index)
        }
    }

    /**
     * Static entry points that pass an event to the private handlers of the given fragment
     * instance.
     */
    companion object {
        /** An occupation row's click, as the list's own listener handles it. */
        @JvmStatic
        fun onOccupationItemClick(fragment: SetOccupationAIPreviewGuideFragment, view: View) = fragment.onOccupationItemClick(view)

        /** The apply-for-registration status, as the fragment's own observer handles it. */
        @JvmStatic
        fun onApplyStatusChanged(fragment: SetOccupationAIPreviewGuideFragment, status: Int?) = fragment.onApplyStatusChanged(status)

        /** The loading state: shows or hides the progress layout, as the fragment's own observer does (null hides it). */
        @JvmStatic
        fun onLoadingChanged(fragment: SetOccupationAIPreviewGuideFragment, loading: Boolean?) =
            fragment.updateLayoutVisibility(loading == true)

        /** A failed submit's message, as the fragment's own observer shows it. */
        @JvmStatic
        fun submitFailed(fragment: SetOccupationAIPreviewGuideFragment, message: String?) = fragment.showErrorMessage(message)

        /** The occupation entry's click, as the fragment's own listener handles it: opens or closes the list. */
        @JvmStatic
        fun toggleOccupationPopup(fragment: SetOccupationAIPreviewGuideFragment, view: View) = fragment.toggleOccupationPopup(view)

        /** The next-step click, as the fragment's own listener handles it. */
        @JvmStatic
        fun onNextClick(fragment: SetOccupationAIPreviewGuideFragment, view: View) = fragment.onNextClick(view)
    }
}
