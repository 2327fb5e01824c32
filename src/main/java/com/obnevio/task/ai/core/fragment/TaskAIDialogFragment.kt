/*
 * Shows a bottom dialog with three AI result pages in a ViewPager2, lets the user select result
 * items on the visible page, and passes the chosen texts back through resultCallback.
 * Launcher.show packs the mode, input text and optional task-list title and guid into arguments.
 * onViewCreated copies the mode into the activity-scoped TaskAIViewModel, wires the observers and
 * buttons, and the tab listener keeps viewModel.index in step with the visible page. The
 * button-state helpers read the items of the page at viewModel.index, so the index must be set
 * before they run. With mode 1 a task-list title opens a picker whose result replaces listTitle
 * and listGuid; with mode 2 the callback also fires with an empty result whenever the dialog is
 * dismissed.
 */
package com.obnevio.task.ai.core.fragment

import android.app.Activity
import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.activityViewModels
import androidx.viewpager2.widget.ViewPager2
import app.util5.logTask
import app.util5.logTaskWithParams
import app.util5.typeLabel
import ai.AiFunction
import com.evernote.Evernote
import com.evernote.task.ui.activity.TaskListActivity
import com.evernote.ui.WebActivity
import com.evernote.ui.helper.DisplayUtils
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.obnevio.R
import com.obnevio.ai.AiFeatureGate
import com.obnevio.ai.commercial.AiPaywallRemindManager
import com.obnevio.task.ai.core.net.model.LimitCountModel
import com.obnevio.task.util.showToast

class TaskAIDialogFragment : DialogFragment() {

    /**
     * Activity window's soft-input mode captured in onCreateView, before the dialog is shown, and
     * written back in onDismiss.
     */
    private var savedSoftInputMode: Int = 0
    /**
     * Scoped to the host activity, so mode, index and the LiveData values outlive this dialog and
     * are seen by anything else sharing that activity's store.
     */
    private val viewModel: TaskAIViewModel by activityViewModels()
    /**
     * Receives (selected texts, list or group name, list or group guid, tab index); it is a plain
     * field rather than an argument, so a fragment recreated from saved state comes back without
     * it.
     */
    internal var resultCallback: ((List<String>, String, String, Int) -> Unit)? = null
    private var listTitle: String = ""
    private var listGuid: String = ""

    /**
     * Three pages in the same order as the tab titles built in onViewCreated; only the first page
     * is given the caller's input text.
     */
    private val pagerAdapter by lazy {
        val input = arguments?.getString("TYPE_INPUT_KEY")
        PagerAdapter(
            this,
            listOf(
                TaskAiResultFragment.newInstance(0, input),
                TaskAiResultFragment.newInstance(1, null),
                TaskAiResultFragment.newInstance(2, null)
            )
        )
    }

    /**
     * Registered as a field initializer so registration happens before the fragment reaches
     * STARTED, which the Activity Result API requires.
     */
    private val listPickerLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result -> onListPicked(this, result) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.ai_dialog_style)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Read here, while the activity window still has its own setting, so onDismiss can restore
        // exactly this value.
        savedSoftInputMode = requireActivity().window.attributes.softInputMode
        return inflater.inflate(R.layout.dialog_ai_task_layout, container, false)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // In mode 2 a dismissal, including the one after a cancel click, reports an empty list and
        // empty name and guid together with the current tab index.
        if (viewModel.mode == 2) {
            resultCallback?.invoke(emptyList(), "", "", viewModel.index)
        }
        // 恢复窗口的软键盘设置
        runCatching {
            requireActivity().window.setSoftInputMode(savedSoftInputMode)
        }
    }

    override fun onStart() {
        super.onStart()
        // 设置弹窗出现在底部
        runCatching {
            val params = dialog?.window?.attributes
            params?.gravity = Gravity.BOTTOM
            params?.width = WindowManager.LayoutParams.MATCH_PARENT

            // onViewCreated sets mode before onStart runs, so the height follows this dialog's
            // mode; on a 2000 px screen mode 1 gets 1800 px and any other mode 1600 px.
            if (viewModel.mode == 1) {
                params?.height = (DisplayUtils.getScreenHeight() * 0.9f).toInt()
            } else {
                params?.height = (DisplayUtils.getScreenHeight() * 0.8f).toInt()
            }

            dialog?.window?.attributes = params
            dialog?.setCanceledOnTouchOutside(true)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Mode falls back to 1 when no arguments are present; later code, including onStart and
        // onDismiss, branches on this stored value.
        viewModel.mode = arguments?.getInt("TYPE_KEY") ?: 1
        logTask(viewModel.modeName, "show")

        // When commercial mode is enabled, the remaining-count observer and request are skipped,
        // and the beta, exemption and remaining views below are hidden.
        if (!AiPaywallRemindManager.isCommercialEnabled()) {
            viewModel.limitCount.observe(this) { onLimitCountChanged(this, it) }
        }
        // Any refreshTime change recomputes the apply and select-all buttons from the current
        // page's items.
        viewModel.refreshTime.observe(this) { onSelectionChanged() }
        viewModel.checkedStates.observe(this) { onItemsChanged(it) }
        if (!AiPaywallRemindManager.isCommercialEnabled()) {
            viewModel.requestLimitCount()
        }

        val isCommercialEnabled = AiPaywallRemindManager.isCommercialEnabled()
        requireView().findViewById<AppCompatTextView>(R.id.tv_ai_beta).isVisible =
            !isCommercialEnabled
        requireView().findViewById<AppCompatTextView>(R.id.tv_ai_exemption).isVisible =
            !isCommercialEnabled
        requireView().findViewById<View>(R.id.cl_remaining).isVisible = !isCommercialEnabled

        // Same key as mode, read again; only type 1 gets a list title, a guid and the picker
        // click.
        val type = arguments?.getInt("TYPE_KEY") ?: 1
        requireView().findViewById<AppCompatTextView>(R.id.tv_ai_help).setOnClickListener {
            onTipsClick(it)
        }
        if (type == 1) {
            // Without a supplied title the inbox string is shown, and without a guid the literal
            // "default" is passed on to the picker and the callback.
            listTitle = arguments?.getString("TYPE_TITLE_KEY") ?: getString(R.string.task_inbox)
            listGuid = arguments?.getString("TYPE_GUID_KEY") ?: "default"
            requireView().findViewById<AppCompatTextView>(R.id.tv_task_list_title)
                .setOnClickListener { onFilterButtonClick(this, it) }
            updateTitle()
        }

        val viewPager = requireView().findViewById<ViewPager2>(R.id.view_pager)
        viewPager.adapter = pagerAdapter

        val tabLayout = requireView().findViewById<TabLayout>(R.id.tab_layout)
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.let { selectTab(it.position) }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {}

            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })

        // The title lookup indexes a three-element array, so the adapter must keep exactly three
        // pages.
        TabLayoutMediator(tabLayout, viewPager) { tab, position ->
            tab.text = arrayOf(
                getString(R.string.ai_tab_recommend),
                getString(R.string.ai_tab_summary),
                getString(R.string.ai_tab_translate)
            )[position]
        }.attach()

        requireView().findViewById<AppCompatTextView>(R.id.btn_select_all).setOnClickListener {
            onSelectAllClick(it)
        }
        requireView().findViewById<AppCompatTextView>(R.id.tv_ai_report)
            ?.setOnClickListener {
                AiFeatureGate.launchAiReport(
                    context,
                    AiFunction.YXBJ_AI_LIST,
                    currentResultFragment().getContent()
                )
            }
        requireView().findViewById<AppCompatTextView>(R.id.btn_cancel).setOnClickListener {
            onCancelClick(it)
        }
        requireView().findViewById<AppCompatTextView>(R.id.btn_apply).setOnClickListener {
            onApplyClick(it)
        }

        updateSelectAllButton()
        updateApplyButton()
    }

    /**
     * Exceptions from the body are caught by runCatching and returned as a Result, so a failed tab
     * update does not crash the listener.
     */
    internal fun selectTab(position: Int) = runCatching {
        viewModel.index = position

        // Index is stored first because the apply, select-all and report helpers below all read
        // viewModel.index.
        val index = viewModel.index
        val label = typeLabel(index)
        logTaskWithParams(viewModel.modeName, "tab_click", mutableMapOf<String, Any>("prompt" to label))

        updateApplyButton()
        updateSelectAllButton()
        updateReportVisibility()
    }

    private fun currentResultFragment(): TaskAiResultFragment {
        // Assumes viewModel.index is between 0 and 2; any other value throws from the list lookup.
        return pagerAdapter.fragments[viewModel.index] as TaskAiResultFragment
    }

    private fun currentItems() = currentResultFragment().getResultItems()

    private fun onSelectionChanged() {
        updateApplyButton()
        updateSelectAllButton()
    }

    private fun updateApplyButton() {
        val items = currentItems()
        // Apply is enabled when at least one selectable item on the current page is selected, and
        // is dimmed to alpha 0.3 otherwise.
        val isAnySelected = items.any { it is AiSelectableItem && it.isSelected() }

        val applyBtn = requireView().findViewById<AppCompatTextView>(R.id.btn_apply)
        applyBtn.isEnabled = isAnySelected
        applyBtn.alpha = if (isAnySelected) 1.0f else 0.3f
    }

    private fun updateSelectAllButton() {
        val items = currentItems()
        val btn = requireView().findViewById<AppCompatTextView>(R.id.btn_select_all)
        btn.isEnabled = items.isNotEmpty()

        // Full alpha only when the page has items and every paragraph item is selected; a page
        // with items but no paragraph items also counts as all selected, because all() on an empty
        // list is true.
        val selectAll =
            items.isNotEmpty()
                    && items.filter { it is AiSelectableItem && it.isParagraph() }
                .all { it is AiSelectableItem && it.isSelected() }
        btn.alpha = if (selectAll) 1.0f else 0.3f
    }

    private fun updateTitle() {
        val underLine = requireView().findViewById<View>(R.id.underline)
        underLine.isVisible = true
        // Titles longer than 15 characters are cut, so a 20-character title becomes its first 15
        // characters followed by "...".
        val displayTitle = if (listTitle.length > 15) listTitle.take(15) + "..." else listTitle
        requireView().findViewById<AppCompatTextView>(R.id.tv_task_list_title).apply {
            text = displayTitle
            isVisible = true
        }
    }

    private fun updateReportVisibility() {
        // No checked-state list yet means the report view keeps its current visibility.
        val states = viewModel.checkedStates.value ?: return
        val index = viewModel.index

        // An index outside the list also leaves the visibility unchanged; otherwise the report
        // view is shown only when that tab's state is true.
        if (states.isNotEmpty() && index in states.indices) {
            val isChecked = states[index]
            requireView().findViewById<AppCompatTextView>(R.id.tv_ai_report)
                ?.isVisible = isChecked
        }
    }

    // region action
    internal fun onCancelClick(view: View) {
        logTask(viewModel.modeName, "cancel_click")
        // Dismissing runs onDismiss, so in mode 2 a cancel still invokes the callback with an
        // empty result.
        dismissAllowingStateLoss()
    }

    private fun onTipsClick(it: View?) {
        logTask(viewModel.modeName, "tips_click")
        val url = "https://tips.example/l/Tq0"
        startActivity(WebActivity.createUriIntent(requireContext(), Uri.parse(url)))
    }

    internal fun onListShiftClick(view: View) {
        logTask(viewModel.modeName, "list_shift")
        // Current guid and title are handed to the picker, and its result is delivered to
        // onListPicked through listPickerLauncher.
        val intent = TaskListActivity.createIntent(context, listGuid, listTitle, true, false)
        listPickerLauncher.launch(intent)
    }

    private fun onSelectAllClick(view: View) {
        val items = currentItems()
        val hasItems = items.isNotEmpty()
        val allItems = items.filter { it is AiSelectableItem && it.isParagraph() }
        // Same rule as updateSelectAllButton, so the click toggles whatever state the button
        // currently shows.
        val allSelected = hasItems
                && allItems.all { it is AiSelectableItem && it.isSelected() }
        if (allSelected) {
            logTask(viewModel.modeName, "all_click")
        }
        // Every selectable item is flipped, not only the paragraph items, so one click selects or
        // clears the whole page.
        items.forEach { if (it is AiSelectableItem) it.setSelected(!allSelected) }

        currentResultFragment().refreshAllItems()
        updateApplyButton()
        updateSelectAllButton()
    }

    private fun onApplyClick(view: View) {
        val items = currentItems()

        // Only items that are text items, selected and paragraph items are applied; other selected
        // items are ignored.
        val selectedItems = items.filter {
            it is AiTextItem
                    && it.isSelected()
                    && it is AiParagraphItem
        }
        // Items whose text is null are dropped, so the list can be shorter than selectedItems.
        val selectedTexts = selectedItems.mapNotNull { (it as AiTextItem).text }

        if (selectedItems.isEmpty()) {
            showToast("请选择")
        } else {
            if (viewModel.mode == 2) {
                // Mode 2 names the result after the first group item, or an empty string if there
                // is none, and gets a fresh guid from Evernote.randomUuid() on each apply.
                val group = items.filterIsInstance<AiGroupItem>().firstOrNull()
                val groupName = group?.text ?: ""
                val newGroupGuid = Evernote.randomUuid()
                resultCallback?.invoke(
                    selectedTexts,
                    groupName,
                    newGroupGuid,
                    viewModel.index
                )
            } else {
                // Other modes return the current task list, which the picker may have replaced
                // since the dialog opened.
                resultCallback?.invoke(
                    selectedTexts,
                    listTitle,
                    listGuid,
                    viewModel.index
                )
            }
        }
    }

    private fun onItemsChanged(items: List<*>?) {
        updateReportVisibility()
    }

    // endregion

    // -----------------------以下是AI次数相关代码---------------
    private fun updateLimitCount(limitCountModel: LimitCountModel) {
        // Count shown comes from viewModel.remainingTimes, not from the passed model.
        val remainingTimes = viewModel.remainingTimes
        val remainingText = requireView().findViewById<AppCompatTextView>(R.id.tv_remaining)
        remainingText.isVisible = true
        remainingText.text = getString(R.string.task_ai_free_times_str, remainingTimes.toString())
        remainingText.setTextColor(
            remainingText.context.resources.getColor(
                if (remainingTimes > 0) {
                    R.color.task_ai_free_times_text_color
                } else {
                    R.color.task_ai_free_times_text_color1
                }
            )
        )
    }

    // -----------------------以下是Launcher相关代码---------------
    companion object {
        /** The task-list picker's result (ActivityResultDispatcher kind 0): takes the picked list. */
        @JvmStatic
        fun onListPicked(fragment: TaskAIDialogFragment, result: ActivityResult): Unit = with(fragment) {
            // Only RESULT_OK with both extras present and non-empty changes the list; any other
            // outcome leaves listGuid and listTitle as they were.
            if (result.resultCode == Activity.RESULT_OK) {
                result.data?.let {
                    val guid = it.getStringExtra("selected_task_list_guid_extra")
                    val title = it.getStringExtra("selected_task_list_title_extra")
                    if (!guid.isNullOrEmpty() && !title.isNullOrEmpty()) {
                        listGuid = guid
                        listTitle = title
                        // The toast cuts at 10 characters, while the title view cuts at 15: a
                        // 12-character title is toasted as its first 10 plus "..." but shown in
                        // full.
                        val displayTitle = if (title.length > 10) title.take(10) + "..." else title
                        showToast(getString(R.string.task_ai_list_selected, displayTitle))
                        updateTitle()
                    }
                }
            }
        }

        /** The select-all click, as the view's own listener does. */
        @JvmStatic
        fun onSelectAllClick(fragment: TaskAIDialogFragment, view: View) = fragment.onSelectAllClick(view)

        const val defaultTab = 0

        /** The apply button's click, as the fragment's own listener handles it. */
        @JvmStatic
        fun onApplyClick(fragment: TaskAIDialogFragment, view: View) = fragment.onApplyClick(view)

        /** The AI's remaining-uses count, as the fragment's own observer shows it. */
        @JvmStatic
        fun onLimitCountChanged(fragment: TaskAIDialogFragment, limitCountModel: LimitCountModel) = fragment.updateLimitCount(limitCountModel)

        /** The help tips click, as the fragment's own listener handles it. */
        @JvmStatic
        fun onTipsClick(fragment: TaskAIDialogFragment, view: View?) = fragment.onTipsClick(view)

        /** The list title, which filters the tasks the AI works on: it opens the task-list picker. */
        @JvmStatic
        fun onFilterButtonClick(fragment: TaskAIDialogFragment, view: View) = fragment.onListShiftClick(view)
    }

    object Launcher {
        private const val TAG = "TaskAIDialogFragment"

        fun show(
            activity: FragmentActivity?,
            input: String?,
            listTitle: String?,
            listGuid: String?,
            mode: Int,
            callback: ((List<String>, String, String, Int) -> Unit)?
        ): TaskAIDialogFragment? {
            // A null activity yields null and nothing is shown.
            if (activity == null) return null
            // A visible dialog with the same tag is returned as is, and the new input, list and
            // callback are not applied to it.
            activity.supportFragmentManager.findFragmentByTag(TAG)?.also { existing ->
                if (existing.isVisible) return (existing as TaskAIDialogFragment)
                // 强制移除旧的（如果存在但不可见）
                runCatching {
                    // commitNow removes the hidden instance synchronously, so the tag is free
                    // before show adds the new one; a failure here is swallowed.
                    activity.supportFragmentManager.beginTransaction()
                        .remove(existing)
                        .commitNowAllowingStateLoss()
                }
            }
            val fragment = TaskAIDialogFragment().apply {
                arguments = bundleOf(
                    "TYPE_KEY" to mode //弹出模式
                ).apply {
                    // A null input is stored as an empty string, while a null title or guid is
                    // left out so onViewCreated's defaults apply.
                    putString("TYPE_INPUT_KEY", input ?: "")
                    listTitle?.let { putString("TYPE_TITLE_KEY", it) }
                    listGuid?.let { putString("TYPE_GUID_KEY", it) }
                }
                resultCallback = callback
            }

            // show commits asynchronously, so the returned fragment has no view yet when this
            // returns.
            fragment.show(activity.supportFragmentManager, TAG)

            return fragment
        }

    }
}
