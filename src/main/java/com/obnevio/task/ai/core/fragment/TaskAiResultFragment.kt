/*
 * Runs an AI text-generation result screen: the user types up to 200 characters and sends them,
 * which locks the input, shows a spinning loader and asks the fragment's own result view model for
 * a response. The activity-shared view model holds the mode and checked state and, when commercial
 * mode is off, a usage slot and remaining-count limit. Results arrive through resultsLiveData and
 * failures through statusLiveData, and both paths call stopLoading first, which unlocks the input.
 * Input passed in the arguments is sent automatically for mode 0 until a non-empty result has been
 * recorded for that mode. Bottom padding follows the keyboard through an inset listener, because
 * the soft input mode is set to adjust nothing.
 */
package com.obnevio.task.ai.core.fragment

import android.animation.ValueAnimator
import android.graphics.Rect
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.R
import com.obnevio.ai.commercial.AiPaywallRemindManager
import com.obnevio.paywall.dialog.AiPayWallHelper
import com.obnevio.paywall.dialog.PayWallFeature
import com.obnevio.task.ai.core.net.model.CommonStatusModel
import com.obnevio.task.ai.core.net.model.LimitCountModel
import com.obnevio.task.util.NetworkUtil
import com.obnevio.task.util.showToastRes
import app.config2.ConfigManager
import kotlinx.android.synthetic.main.layout_task_ai_fragment_result.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import me.drakeet.multitype.MultiTypeAdapter
import app.util5.logTask
import app.helper.CommonUtils

/**
 * Views come from synthetic layout accessors, so every method touching them needs the view to
 * exist, that is, between onViewCreated and onDestroyView.
 */
class TaskAiResultFragment: Fragment() {
    companion object {
        /** A new result list from the view model (null counts as empty). */
        @JvmStatic
        fun onItemsChanged(fragment: TaskAiResultFragment, list: List<*>?) =
            fragment.onItemsChanged(list?.filterIsInstance<AiTextItem>() ?: emptyList())

        /** The enter key's click: sends the typed request. */
        @JvmStatic
        fun onSendClick(fragment: TaskAiResultFragment, view: View) = fragment.onSendClick()

        /** A new request status from the view model, as the statusLiveData observer handles it. */
        @JvmStatic
        fun onStatusChanged(fragment: TaskAiResultFragment, status: Int?) = fragment.onStatusChanged(status)

        /**
         * The input is stored only when non-null, so getString("TYPE_INPUT_KEY") later returns
         * null and the auto-send block in onViewCreated is skipped.
         */
        fun newInstance(type: Int, inputStr: String?): TaskAiResultFragment {
            val fragment = TaskAiResultFragment()
            val bundle = Bundle()
            bundle.putInt("CREATE_AI_TAB", type)
            if (inputStr != null) {
                bundle.putString("TYPE_INPUT_KEY", inputStr)
            }
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Scoped to this fragment, while AiViewModel below is shared by the activity, which is why its
     * checked state is keyed by resultViewModel.mode.
     */
    private val resultViewModel: TaskAIResultViewModel by viewModels()
    private val adapter = MultiTypeAdapter()
    private val AiViewModel: TaskAIViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // With ADJUST_NOTHING the window neither resizes nor pans for the keyboard; the inset
        // listener in onViewCreated lifts the content instead.
        requireActivity().window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        return inflater.inflate(R.layout.layout_task_ai_fragment_result,container,false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Restarts the rotation when a request is still in flight on return, reusing the animation
        // already attached to the view if there is one.
        if(iv_loading.isVisible) {
            val rotateAnim = iv_loading.animation ?: AnimationUtils.loadAnimation(context, R.anim.rotate_loading)
            iv_loading.startAnimation(rotateAnim)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
            val imeHeight = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
            val navigationHeight = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom

            // The target padding is the keyboard height minus the navigation bar, or 0 when the
            // keyboard is not taller; for example, ime 900 and navigation 120 animate to 780, and
            // a hidden keyboard animates back to 0, starting each time from the current padding.
            val animator = ValueAnimator.ofInt(v.paddingBottom, imeHeight
                .takeIf { it > navigationHeight}?.let { it - navigationHeight } ?: 0)
            animator.addUpdateListener { valueAnimator ->
                val anim = valueAnimator.animatedValue as Int
                v.setPadding(0, 0, 0, anim)
            }

            animator.duration = 200
            animator.start()
            // Insets are returned unconsumed, so child views still receive them.
            insets
        }

        resultViewModel.resultsLiveData.observe(viewLifecycleOwner, {list -> onItemsChanged(list)})
        // The remaining-count observer is registered only when commercial mode is off; in
        // commercial mode limits surface as EXCEED_REQUEST_LIMIT statuses instead.
        if (!AiPaywallRemindManager.isCommercialEnabled()) {
            AiViewModel.limitCount.observe(viewLifecycleOwner, {model -> onLimitChanged(model)})
        }
        resultViewModel.statusLiveData.observe(viewLifecycleOwner, {status -> onStatusChanged(status)})

        et_input.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(200))
        et_input.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // The enter button is enabled exactly when the field is non-empty; setText calls
                // elsewhere also pass through here.
                if (et_input.text.isNullOrEmpty()) {
                    setEnterButtonState(false)
                } else {
                    setEnterButtonState(true)
                }
            }

            override fun afterTextChanged(s: Editable) {}
        })
        adapter.register(AiParagraphItem::class.java, AiParagraphItemBinder { hideKeyboard() })
        adapter.register(AiGroupItem::class.java, AiGroupItemBinder())
        val layoutManager = LinearLayoutManager(context)
        rv_list.layoutManager = layoutManager
        rv_list.adapter = adapter
        // The first row gets only a 6 dp bottom offset and the rest get 6 dp top and bottom, so
        // adjacent rows are separated by 12 dp.
        rv_list.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.set(0, 0, 0, CommonUtils.dpToPx(requireContext(), 6F))
                } else {
                    outRect.set(
                        0,
                        CommonUtils.dpToPx(requireContext(), 6F),
                        0,
                        CommonUtils.dpToPx(requireContext(), 6F)
                    )
                }
            }
        })
        iv_enter.setOnClickListener { onSendClick() }
        // Starts disabled; the prefilled setText below re-enables it through the text watcher when
        // the input is non-empty.
        setEnterButtonState(false)
        arguments?.getString("TYPE_INPUT_KEY")?.let {
            if (it.isNotEmpty()) {
                et_input.setText(it)
                et_input.setSelection(it.length)
            }
        }
        // Tab 0 picks its hint from the shared mode (1 gives the plan hint, otherwise the list
        // hint); unknown types keep the layout's hint.
        val type = arguments?.getInt("CREATE_AI_TAB") ?: 0
        when (type) {
            0 -> et_input.setHint(if (AiViewModel.mode == 1) R.string.task_ai_plan_for_me else R.string.task_ai_list_for_me)
            1 -> et_input.setHint(R.string.task_ai_outline_for_me)
            2 -> et_input.setHint(R.string.task_ai_inspiration_for_me)
            else -> {}
        }
        // The empty-list message stays until the first result or a send hides it.
        showError(getString(R.string.task_ai_list_empty))
        // The tab type becomes the result view model's mode, while the shared view model's mode
        // becomes its outputType.
        resultViewModel.mode = type
        resultViewModel.outputType = AiViewModel.mode
        // The checked state is read on the IO dispatcher, and startExecute switches to
        // Main.immediate before touching views.
        runCatching {
            arguments?.getString("TYPE_INPUT_KEY")?.let { input ->
                lifecycleScope.launch(Dispatchers.IO) {
                    //初始化，如果checkState为false说明是第一次创建
                    if (AiViewModel.getCheckedState(resultViewModel.mode).not()) {
                        startExecute(input)
                    }
                }
            }
        }
    }

    /**
     * A disabled button is drawn at 30% opacity.
     */
    private fun setEnterButtonState(isEnabled: Boolean) {
        iv_enter.isEnabled = isEnabled
        iv_enter.setAlpha(if (isEnabled) 1f else 0.3f)
    }

    private fun onSendClick() {
        // The shown list is cleared and the disclaimer hidden before the network check, so an
        // offline send still empties the screen.
        adapter.items.clear()
        adapter.notifyDataSetChanged()
        tv_ai_record.isGone = true
        AiViewModel.updateRefreshTime()
        val mode: String = AiViewModel.modeName
        logTask(mode, "send_click")
        if (!NetworkUtil.isNetworkConnected()) {
            showToastRes(R.string.txt_tip_retry_error_network)
        } else {
            // In non-commercial mode a send needs a remaining count above 0; the slot is acquired
            // after the request and released in stopLoading.
            if(AiPaywallRemindManager.isCommercialEnabled() || AiViewModel.remainingTimes > 0){
                hideErrorText()
                hideKeyboard()
                iv_loading.visibility = View.VISIBLE
                val rotateAnim = iv_loading.animation ?: AnimationUtils.loadAnimation(context, R.anim.rotate_loading)
                iv_loading.startAnimation(rotateAnim)
                setEnterButtonState(false)
                setInputState(false)
                resultViewModel.requestAi(et_input.text?.toString() ?: "", false)
                if(!AiPaywallRemindManager.isCommercialEnabled()) {
                    AiViewModel.acquireSlot()
                }
            }else{
                // Out of quota: nothing is sent, the count is reloaded if needed and the
                // unavailable message is shown.
                AiViewModel.loadLimitCountIfNeeded()
                showError(getString(R.string.task_ai_unavailable))
            }
        }
    }

    private fun onItemsChanged(list: List<AiTextItem>){
        stopLoading()
        // Every incoming item is marked selected before it is displayed.
        list.forEach { item -> item.setSelected(true) }
        // When the adapter already holds this very list instance, clearing it would also empty the
        // list being set, so clearing is skipped.
        if (adapter.items !== list) adapter.items.clear()
        adapter.setItems(list)
        adapter.notifyDataSetChanged()
        if (list.isEmpty()) {
            showError(getString(R.string.task_ai_list_empty))
            tv_ai_record.isGone = true
        } else {
            hideErrorText()
            // The disclaimer appears only for a non-empty result and a non-empty remote config
            // value for aigc_disclaimer_text.
            val value = ConfigManager.getInstance().getValue("aigc_disclaimer_text", "")
            if (TextUtils.isEmpty(value)) {
                tv_ai_record.isGone = true
            } else {
                tv_ai_record.isVisible = true
                tv_ai_record.text = value
            }
        }
        // An empty result records false, so the auto-send can run again for this mode the next
        // time the view is created.
        AiViewModel.setCheckedState(resultViewModel.mode, list.isNotEmpty())
    }

    /**
     * The model argument is not read; the decision uses the shared remainingTimes, and a value of
     * 0 or less locks the screen.
     */
    private fun onLimitChanged(model: LimitCountModel?){
        if (AiViewModel.remainingTimes <= 0) {
            if(adapter.items.isEmpty()) {
                showError(getString(R.string.task_ai_unavailable))
            }else{
                // With results on screen the message goes into the input field instead; setText
                // re-enables the button via the watcher, so the disable below must come after it.
                et_input.setText(R.string.task_ai_unavailable)
            }
            setInputState(false)
            setEnterButtonState(false)
        }
    }

    /**
     * Null and unlisted codes both fall to the network retry message.
     */
    private fun onStatusChanged(it: Int?) {
        stopLoading()
        when(it) {
            CommonStatusModel.EXCEED_REQUEST_LIMIT -> {
                if(AiPaywallRemindManager.isCommercialEnabled()){
                    // requireActivity throws when the fragment is detached; runCatching swallows
                    // that, so the business message below is still shown.
                    runCatching {
                        val activity = requireActivity()
                        val fragmentManager = childFragmentManager
                        val helper = AiPayWallHelper
                        // Shared mode 1 shows the task paywall and any other mode the to-do list
                        // paywall, each skipped when the helper says to suppress it.
                        if (AiViewModel.mode == 1) {
                            if (helper.shouldSuppressPayWall().not()) {
                                helper.showPayWallDialog(PayWallFeature.CREATE_TASK,activity,fragmentManager,"ai_tasks","","ai_tasks","yx_ai")
                            }
                        } else {
                            if (helper.shouldSuppressPayWall().not()) {
                                helper.showPayWallDialog(PayWallFeature.CREATE_TODO_LIST,activity,fragmentManager,"ai_tasklist","","ai_tasklist","yx_ai")
                            }
                        }
                    }
                    showError(getString(R.string.task_ai_unavailable_business))
                }else{
                    showError(getString(R.string.task_ai_unavailable))
                }
            }
            CommonStatusModel.CODE_AUDIT_FAILED -> {
                showError(getString(R.string.task_ai_audit_failed))
            }
            CommonStatusModel.CODE_AI_SERVER_INTERNAL_ERROR -> {
                showError(getString(R.string.task_ai_server_error))
            }
            CommonStatusModel.CODE_TIME_OUT_ERROR -> {
                showError(getString(R.string.task_ai_time_out_error))
            }
            CommonStatusModel.CODE_AI_DATA_ERROR -> {
                showError(getString(R.string.task_ai_operate_error))
            }
            CommonStatusModel.EXCEED_HIGH_RISK_REQUEST_LIMIT -> {
                showError(getString(R.string.task_ai_server_error_tomorrow_try_again))
            }
            CommonStatusModel.AI_FAILED -> {
                showError(getString(R.string.task_ai_server_error))
            }
            else -> {
                showError(getString(R.string.txt_tip_retry_error_network))
            }
        }
    }

    /**
     * Internal so that the paragraph binder's callback, registered in onViewCreated, can dismiss
     * the keyboard.
     */
    internal fun hideKeyboard() {
        (ContextCompat.getSystemService(requireContext(), InputMethodManager::class.java))?.hideSoftInputFromWindow(et_input.windowToken, 0)
    }

    /**
     * The keyboard is hidden on both locking and unlocking the input.
     */
    private fun setInputState(isEnabled: Boolean){
        hideKeyboard()
        et_input.isEnabled = isEnabled
    }

    private fun showError(message: String) {
        tv_error.isVisible = true
        tv_error.text = message
    }

    private fun hideErrorText() {
        tv_error.isGone = true
        tv_error.text = ""
    }
    /**
     * Runs on every result list and every status, re-enabling the button even if the input is
     * empty, and in non-commercial mode releasing the slot and refreshing the remaining count.
     */
    private fun stopLoading() {
        setEnterButtonState(true)
        setInputState(true)
        iv_loading.clearAnimation()
        iv_loading.isGone = true
        if(!AiPaywallRemindManager.isCommercialEnabled()){
            AiViewModel.releaseSlot()
            AiViewModel.requestLimitCount()
        }
        AiViewModel.updateRefreshTime()
    }

    /**
     * Only mode 0 with non-empty content sends; unlike onSendClick it does not clear the list,
     * log, check the network or read the field, and it sends the given content directly.
     */
    private suspend fun startExecute(content: String) {
        runCatching {
            if(content.isNotEmpty() && resultViewModel.mode == 0) {
                lifecycleScope.launch(Dispatchers.Main.immediate) {
                    resultViewModel.let {
                        // Out of quota here also locks the input and the button, where onSendClick
                        // only shows the message.
                        if (!AiPaywallRemindManager.isCommercialEnabled() && AiViewModel.remainingTimes <= 0) {
                            AiViewModel.loadLimitCountIfNeeded()
                            showError(getString(R.string.task_ai_unavailable))
                            setInputState(false)
                            setEnterButtonState(false)
                        } else {
                            hideErrorText()
                            setEnterButtonState(false)
                            setInputState(false)
                            iv_loading.isVisible = true
                            val rotateAnim = iv_loading.animation ?: AnimationUtils.loadAnimation(context, R.anim.rotate_loading)
                            iv_loading.startAnimation(rotateAnim)
                            it.requestAi(content, false)
                            if(!AiPaywallRemindManager.isCommercialEnabled()){
                                AiViewModel.acquireSlot()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the adapter's live list, so later results change what a caller holds.
     */
    fun getResultItems(): List<*> {
        return adapter.items
    }

    fun getContent(): String {
        // An empty string when the content LiveData has no value yet.
        return resultViewModel.contentLiveData.value ?: ""
    }

    /**
     * Rebinds every row without changing the list, so changes to the item objects' own state
     * become visible.
     */
    fun refreshAllItems() {
        adapter.notifyItemRangeChanged(0, adapter.itemCount)
    }
}
