/*
 * Screen for naming a task list and picking its color, either editing the list named by the
 * intent's taskListGuid or starting blank. onCreate wires the input, an eight-column color grid
 * and the buttons; save hands the text and selected color to TaskListEditorVM, whose LiveData fill
 * the form when a list loads and close the screen once an edit is published. The optional AI
 * button sends the typed title through an AI paywall to a TaskAIDialogFragment, and its apply
 * result goes through a reminder paywall check, then createTaskList and updateTaskList, before the
 * screen closes and posts the result to the shared view model. The companion's static entry points
 * forward to the same private steps, and launch builds the intent carrying the extras onCreate
 * reads.
 */
package com.evernote.task.ui.activity

import com.evernote.util.KeyboardUtils
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.ai.AiFeatureGate
import com.evernote.Evernote
import com.evernote.ViewModelLocator
import com.evernote.task.paywall.PayWallChecker
import com.evernote.task.ui.binder.TaskListColorAdapter
import com.evernote.task.ui.presenter.TaskListColors
import com.evernote.task.ui.presenter.TaskListEditorShareVM
import com.evernote.task.ui.presenter.TaskListEditorVM
import com.evernote.task.util.AndroidUtils
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.StatusBarUtils
import com.obnevio.R
import com.obnevio.ai.commercial.AiPaywallRemindManager
import com.obnevio.databinding.ActivityTaskListEditorBinding
import com.obnevio.task.TaskActivity
import com.obnevio.task.ai.core.fragment.TaskAIDialogFragment
import app.util5.logTaskWithParams
import app.util5.typeLabel
import org.jetbrains.anko.sdk27.coroutines.textChangedListener
import java.util.HashMap

class TaskListEditorActivity : EvernoteFragmentActivity() {
    private val viewModel: TaskListEditorVM by viewModels()

    /**
     * Obtained through ViewModelLocator rather than viewModels(); it receives the AI result at the
     * end of onPayWallChecked, after finish() has been called.
     */
    internal val shareViewModel: TaskListEditorShareVM by lazy(LazyThreadSafetyMode.NONE) { ViewModelLocator.getViewModel(TaskListEditorShareVM::class.java) }

    /**
     * Set in onCreate; the save and AI paths read its selectedColor, so null yields a null color.
     */
    private var colorAdapter: TaskListColorAdapter? = null

    /**
     * Set by showAiDialog and dismissed in onPayWallChecked when the paywall is not hit.
     */
    private var aiDialog: TaskAIDialogFragment? = null

    /**
     * Inflated without synchronization on first access, which is setContentView in onCreate, so
     * every later access shares the same views.
     */
    private val binding: ActivityTaskListEditorBinding by lazy(LazyThreadSafetyMode.NONE) { ActivityTaskListEditorBinding.inflate(layoutInflater) }
    /**
     * Simple class name of the launching activity, taken from the intent extra that launch fills
     * in; null if the extra is absent.
     */
    private var startFrom: String? = null

    override fun finish() {
        super.finish()
        // Plays a slide-out-to-bottom exit on every close path, with no animation for the activity
        // underneath.
        overridePendingTransition(0, R.anim.slide_out_bottom_fade_out)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        val taskListGuid: String? = intent.getStringExtra("taskListGuid")
        // A list is loaded and the title changed only for a non-empty guid; otherwise the layout's
        // default title stays and nothing is queried.
        if (!(taskListGuid == null || taskListGuid.length <= 0)) {
            binding.tvTitle.setText(if (checkInboxGuid()) R.string.task_list_edit_inbox else R.string.task_list_edit)
            viewModel.queryTaskList(taskListGuid)
        }
        startFrom = intent.getStringExtra("startFrom")

        // The AI button appears only when AiFeatureGate allows AI and the caller asked for it; the
        // showAi extra defaults to false.
        binding.tvAi.setVisibility(if (AiFeatureGate.isAiAvailable() && intent.getBooleanExtra("showAi", false)) View.VISIBLE else View.GONE)

        val colorList: RecyclerView = binding.colorList
        // Eight color swatches per row.
        colorList.setLayoutManager(
            GridLayoutManager(
                this, 8
            )
        )
        val colorAdapter = TaskListColorAdapter(supportFragmentManager)
        // The default color stays selected unless a loaded list supplies a positive color.
        colorAdapter.selectedColor = TaskListColors.defaultColor
        this.colorAdapter = colorAdapter
        colorList.setAdapter(colorAdapter)

        KeyboardUtils.showKeyboardDelayed(binding.etInput, 50)
        // Run once before the listener exists, so an empty field starts with the save button
        // disabled.
        updateSaveButton()
        // Paired with the unregister call in onDestroy.
        com.obnevio.rxbus.RxBus.getDefault().register(this)

        binding.etInput.textChangedListener {
            onTextChanged { _, _, _, _ ->
                updateSaveButton()
            }
        }
        binding.cancelText.setOnClickListener { finish() }
        binding.outsideView.setOnClickListener { finish() }

        binding.tvAi.setOnClickListener {
            // The title is captured at click time and reaches the dialog only if prepareLaunchAI
            // calls onLaunch.
            val title: String = binding.etInput.text.toString()
            trackEvent("AI_click", null)
            AiPaywallRemindManager.prepareLaunchAI(
                this@TaskListEditorActivity,
                onLaunch = { showAiDialog(title) }
            )
        }

        binding.saveText.setOnClickListener { view ->
            if (binding.etInput.text.toString().trim().isEmpty()) {
                Toast.makeText(this, R.string.task_list_empty_hit, Toast.LENGTH_SHORT).show()
            } else {
                viewModel.submitTaskList(binding.etInput.text.toString(), this.colorAdapter?.selectedColor)
            }
        }

        viewModel.taskListLiveData.observe(this) { taskListData ->
            binding.etInput.setText(taskListData.title)
            // Places the cursor after the loaded title.
            binding.etInput.setSelection(binding.etInput.length())

            val color: Int = taskListData.color
            // A color of zero or below keeps the current selection.
            if (color > 0) {
                colorAdapter?.selectedColor = TaskListColors.findColor(color)
            }
        }
        // Any emission closes the editor; its value is not used.
        viewModel.editedTaskListLiveData.observe(this) { taskListData ->
            finish()
        }

        // Only successful conversions are announced; a failure shows nothing.
        viewModel.convertResultLiveData.observe(this) { pair ->
            if (pair.first.isConvertSuccess) {
                Toast.makeText(this, R.string.task_convert_done, Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onDestroy() {
        // Runs before super.onDestroy(), while the input view is still attached.
        KeyboardUtils.hideKeyboard(binding.etInput)
        com.obnevio.rxbus.RxBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun setStatusBarColor() {
        StatusBarUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.yxcommon_day_33000000))
    }

    override fun isPinLockable(): Boolean {
        return true
    }

    // Creates the AI-suggested task list and its tasks once the paywall allows it.
    private fun applyAiTaskList(taskListGuid: String?, taskListTitle: String?, taskTitles: List<String>?, promptIndex: Int) {
        // Passing promptIndex adds the "prompt" parameter to the event.
        trackEvent("applicate_click", promptIndex)
        PayWallChecker.getInstance().checkReminderHitPayWall(this) { hit ->
            onPayWallChecked(taskListGuid, taskListTitle, taskTitles, promptIndex, hit)
        }
    }

    // With no paywall hit, creates the list and its tasks; on a hit nothing happens.
    private fun onPayWallChecked(taskListGuid: String?, taskListTitle: String?, taskTitles: List<String>?, promptIndex: Int, hit: Boolean) {
            if (!hit) {
                aiDialog?.dismiss()
                // With nothing supplied, the list gets a new UUID, an empty title and no tasks.
                val listGuid = taskListGuid ?: Evernote.randomUuid()
                val listTitle = taskListTitle ?: ""
                val titles = taskTitles ?: emptyList()
                // Tasks are added only after the list exists; if creation fails nothing more
                // happens, although the dialog is already dismissed.
                viewModel.createTaskList(listGuid, listTitle, colorAdapter?.selectedColor) { created ->
                    if (created) {
                        viewModel.updateTaskList(listGuid, listTitle, titles) {
                            trackEvent("create_list_success", promptIndex)
                            // Only a launch from TaskHomeActivity also opens the new list in
                            // TaskActivity; every other origin just closes.
                            if (startFrom == "TaskHomeActivity") {
                                startActivity(
                                    AndroidUtils.newIntentWithExtras(
                                        this, TaskActivity::class.java,
                                        "task_list_title_extra" to listTitle,
                                        "task_list_guid_extra" to listGuid,
                                        "task_convert_extra" to null
                                    )
                                )
                            }
                            // finish() only requests closing, so the next line still runs inside
                            // this callback.
                            finish()
                            shareViewModel.postAiResult(listGuid, listTitle, titles, promptIndex)
                        }
                    }
                }
            }
    }

    private fun showAiDialog(title: String) {
        // The dialog's callback supplies titles, list title, guid and prompt index in that order;
        // they are reordered to match applyAiTaskList.
        aiDialog = TaskAIDialogFragment.Launcher.show(this, title, null, null, 2) { taskTitles, taskListTitle, taskListGuid, promptIndex ->
            applyAiTaskList(taskListGuid, taskListTitle, taskTitles, promptIndex)
        }
    }

    private fun updateSaveButton() {
        // The length is not trimmed, so "   " enables the button, and save then shows the
        // empty-name hint.
        val hasContent: Boolean = binding.etInput.text.toString().length > 0
        binding.saveText.setEnabled(hasContent)
        binding.saveText.setAlpha(if (hasContent) 1.0f else 0.5f)
    }

    private fun checkInboxGuid(): Boolean {
        val taskListGuid: String? = intent.getStringExtra("taskListGuid")
        // True only when the extra is exactly "default", the id TaskPaywallChecker uses for the
        // inbox list.
        return !(taskListGuid == null || taskListGuid.length <= 0) && taskListGuid == "default"
    }

    private fun trackEvent(action: String, listIndex: Int?) {
        val params: MutableMap<String, Any> = HashMap()
        // Any origin other than TaskHomeActivity, including a missing startFrom, is logged as
        // "from_listshift".
        params["Entrance"] = if (startFrom == "TaskHomeActivity") "from_homepage" else "from_listshift"
        if (listIndex != null) {
            params["prompt"] = typeLabel(listIndex.toInt())
        }
        // Every event shares the "list_creat" name and differs in its action.
        logTaskWithParams("list_creat", action, params)
    }

    companion object {
        const val NO_FLAGS = 0

        /** The AI dialog while it is shown, else null. */
        @JvmStatic
        fun getAiDialog(activity: TaskListEditorActivity): TaskAIDialogFragment? = activity.aiDialog

        /** The AI dialog's apply: creates the suggested list and tasks once the paywall allows it. */
        @JvmStatic
        fun onApplyClick(activity: TaskListEditorActivity, taskListGuid: String?, taskListTitle: String?, taskTitles: List<String>?, promptIndex: Int) =
            activity.applyAiTaskList(taskListGuid, taskListTitle, taskTitles, promptIndex)

        @JvmStatic
        fun showAiDialog(activity: TaskListEditorActivity, title: String) = activity.showAiDialog(title)

        /** Enables saving only while the name field holds text. */
        @JvmStatic
        fun refreshSaveButton(activity: TaskListEditorActivity) = activity.updateSaveButton()

        @JvmStatic
        fun onPayWallChecked(activity: TaskListEditorActivity, taskListGuid: String?, taskListTitle: String?, taskTitles: List<String>?, promptIndex: Int, hit: Boolean) =
            activity.onPayWallChecked(taskListGuid, taskListTitle, taskTitles, promptIndex, hit)

        /** The AI button's click: the title typed so far goes to the AI dialog once the AI paywall lets it open. */
        @JvmStatic
        fun onAiClick(activity: TaskListEditorActivity, view: View) {
            val title: String = activity.binding.etInput.text.toString()
            activity.trackEvent("AI_click", null)
            AiPaywallRemindManager.prepareLaunchAI(activity, onLaunch = { activity.showAiDialog(title) })
        }

        /** The save button's click: an empty name only shows a hint; otherwise the list is submitted. */
        @JvmStatic
        fun save(activity: TaskListEditorActivity, view: View) {
            if (activity.binding.etInput.text.toString().trim().isEmpty()) {
                Toast.makeText(activity, R.string.task_list_empty_hit, Toast.LENGTH_SHORT).show()
            } else {
                activity.viewModel.submitTaskList(activity.binding.etInput.text.toString(), activity.colorAdapter?.selectedColor)
            }
        }

        @JvmStatic
        fun launch(activity: FragmentActivity?, taskListGuid: String?, showAi: Boolean) {
            if (activity == null) {
                return
            }
            activity.startActivity(
                AndroidUtils.newIntentWithExtras(activity, TaskListEditorActivity::class.java)
                    .putExtra("taskListGuid", taskListGuid)
                    .putExtra("showAi", showAi)
                    .putExtra("startFrom", activity.javaClass.getSimpleName())
            )
        }
    }
}
