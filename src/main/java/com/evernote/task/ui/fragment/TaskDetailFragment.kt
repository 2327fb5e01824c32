/*
 * Shows one task for viewing and editing, or builds a new task linked to a note when opened from a
 * note. onCreateView binds the views, reads the arguments and calls initTask, which takes one of
 * two paths. From a note it builds the task in memory; otherwise loadTask reads the task and its
 * rule, and TaskRuleConsumer converts or applies the rule. Edits change `task` and `editingRule`,
 * a copy of `originalRule`, while `originalTask` keeps the loaded snapshot. Picker screens report
 * back through onActivityResult by request code, and the complete, delete and save operations
 * report to handleOperateResult, which reverts the due and rule fields or closes the page.
 */
package com.evernote.task.ui.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.format.DateUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.Keep
import androidx.core.content.ContextCompat
import app.popup.TaskPriorityChoosePopup
import app.push.AppNotifyHelper
import app.task.TaskListRepository
import app.task.TaskRepository
import app.task.TaskRuleDao
import app.util2.DateUtils2
import tracking.AppLogger
import com.evernote.Evernote
import com.evernote.client.tracker.Tracker
import com.evernote.task.event.SyncCompleteEvent
import com.evernote.task.model.Task
import com.evernote.task.model.TaskList
import com.evernote.task.model.TaskNote
import com.evernote.task.model.TaskRule
import com.evernote.task.paywall.PayWallChecker
import com.evernote.task.ui.activity.TaskListActivity
import com.evernote.task.ui.activity.TaskNoteSearchActivity
import com.evernote.task.ui.presenter.ClosePayWallEvent
import com.evernote.task.ui.presenter.TaskCompletePresenter
import com.evernote.task.ui.presenter.TaskConvertPresenter
import com.evernote.task.ui.presenter.TaskDeletePresenter
import com.evernote.task.ui.presenter.TaskMoveOperation
import com.evernote.task.ui.presenter.TaskOperateResult
import com.evernote.task.ui.widget.TaskTitleBar
import com.evernote.task.util.TaskAsyncCallback
import com.evernote.task.util.TaskNoteUtil
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.AccountUtils
import com.evernote.util.CollectionUtil
import com.evernote.util.StringUtils2
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.task.calendar.common.RecurrenceRule
import com.obnevio.task.calendar.helper.BatteryOptimizationHelper
import com.obnevio.task.calendar.helper.TaskRuleExt
import com.obnevio.task.calendar.helper.effectiveReminderTime
import com.obnevio.task.calendar.helper.taskCode
import com.obnevio.task.calendar.helper.updateTaskRuleCache
import com.obnevio.task.calendar.helper.validateDueTime
import com.obnevio.task.calendar.helper.logUi
import com.obnevio.task.calendar.helper.formatTime
import com.obnevio.task.matrix.helper.trackEvent
import com.obnevio.task.task.DateTimePickerActivity
import com.obnevio.task.task.RepeatCheckActivity
import com.obnevio.task.task.TaskSetUpActivity
import com.obnevio.task.util.getRemindText
import io.reactivex.internal.operators.observable.ObservableJust
import java.util.Calendar
import java.util.Collections

/**
 * task detail fragment
 */
class TaskDetailFragment : BaseRefreshFragment(), PopupMenu.OnMenuItemClickListener {
    /**
     * The task being edited. It is null until initTask builds it or loadTaskAndRule sets it.
     * refreshViews and bindTaskFields check for null, but the row refresh methods dereference it
     * with !!, so they need it set.
     */
    @JvmField
    var task: Task? = null
    /**
     * Parsed form of editingRule's rfc fields, rebuilt by updateRecurrenceRule and null when
     * editingRule has no repeat style. The repeat picker result (1008) replaces it. refreshRepeat
     * relies on it being non-null whenever editingRule has a repeat style.
     */
    private var recurrenceRule: RecurrenceRule? = null
    // original rule saved in db
    private var originalRule: TaskRule? = null
    // rule is temp state during activity display
    private var editingRule: TaskRule? = null
    /**
     * Clone of the task as loaded, left unchanged by edits. It is the base that saveTaskData
     * compares against and the source of the due and rule fields in resetTaskFromRule. It stays
     * null on the note path, so the state click and delete do nothing there.
     */
    private var originalTask: Task? = null
    /**
     * Created on the first state click and reused after that, bound to originalTask and
     * originalRule as they were at that moment.
     */
    private var completePresenter: TaskCompletePresenter? = null
    /**
     * Created on the first delete menu choice and reused after that, bound to originalTask and
     * originalRule as they were then.
     */
    private var deletePresenter: TaskDeletePresenter? = null

    /**
     * Repositories for tasks, rules and lists. Each call used here returns a reactive stream that
     * this fragment subscribes to.
     */
    private var taskRepo = TaskRepository()
    private var ruleRepo = TaskRuleDao()
    private var listRepo = TaskListRepository()
    private var tracker = AppLogger()
    private lateinit var titleBar: TaskTitleBar
    private lateinit var stateLayout: FrameLayout
    private lateinit var dueTimeLayout: LinearLayout
    private lateinit var listLayout: LinearLayout
    private lateinit var reminderLayout: LinearLayout
    private lateinit var noteLayout: LinearLayout
    private lateinit var repeatLayout: LinearLayout
    private lateinit var priorityLayout: LinearLayout
    private lateinit var stateIcon: ImageView
    lateinit var titleEdit: EditText
    private lateinit var dueTimeIcon: ImageView
    private lateinit var dueTimeDesc: TextView
    private lateinit var listIcon: ImageView
    private lateinit var listDesc: TextView
    private lateinit var reminderIcon: ImageView
    private lateinit var reminderDesc: TextView
    private lateinit var noteIcon: ImageView
    private lateinit var noteDesc: TextView
    lateinit var descriptionEdit: EditText
    private lateinit var noteOperationIcon: ImageView
    private lateinit var repeatIcon: ImageView
    private lateinit var repeatDesc: TextView
    private lateinit var priorityIcon: ImageView
    private lateinit var priorityDesc: TextView
    /**
     * Popup menu anchored to the title bar's menu icon. It is built at the end of onCreateView and
     * shared with the more-icon handlers.
     */
    private lateinit var deleteMenu: PopupMenu
    /**
     * Popup menu for a linked note. It is created on the first tap of the note operation icon.
     */
    private var noteMenu: PopupMenu? = null
    /**
     * Kept so that onPause can remove the same listener instance that onResume added.
     */
    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    private lateinit var charCountLayout: RelativeLayout
    private lateinit var charCountText: TextView
    /**
     * Stays -1 until loadRepeatCount counts the rule's tasks for a count-based repetition.
     * saveTaskData compares it with recurrenceRule.count, and the repeat row passes it on when it
     * is above 0.
     */
    private var repeatCount = -1
    private var priorityPopup: TaskPriorityChoosePopup? = null
    /**
     * Linked notes captured when the task is built or loaded. The picker result and the menu's
     * cancel change task.taskNotes, not this field, so the row's paywall decision in onClick uses
     * the value from load time.
     */
    private var taskNotes: List<TaskNote>? = null
    private var linkedNoteGuid: String? = null
    private var linkedNoteTitle: String? = null
    private var taskGuid: String? = null
    private var taskRuleGuid: String? = null
    /**
     * Due time from the arguments, -1 when the extra is absent. Together with taskRuleGuid it
     * builds a task from the in-memory rule when the stored task is empty.
     */
    private var initialDueTime: Long = 0
    /**
     * 2 makes isFromTaskPage true and 5 makes isFromNote true. Any other value from the arguments
     * makes both false.
     */
    private var redirectFrom = 2
    /**
     * Reminder time copied from the task at load time. The reminder picker changes
     * task.reminderTime but not this field, so the reminder row's paywall check reads the value
     * from load time.
     */
    private var reminderTime: Long = -1

    private val isFromTaskPage: Boolean
        get() = redirectFrom == 2

    private val isFromNote: Boolean
        get() = redirectFrom == 5

    /**
     * Without a linked note, this opens the note search. With one, it opens the first linked note.
     * When task is null it falls into the second branch and only logs the event.
     */
    private fun openRelatedNote() {
        if (task != null && !task!!.isLinkingNoteSet()) {
            Tracker.trackEvent("task", "task_detail", "related_note_sets", null)
            openNoteSearch()
        } else {
            Tracker.trackEvent("task", "task_detail", "related_note_review", null)
            if (task != null && !CollectionUtil.isCollectionEmpty(task!!.taskNotes)) {
                val note = task!!.taskNotes[0]
                if (note != null) {
                    TaskNoteUtil.openLinkedNote(context, note.noteGuid, childFragmentManager)
                }
            }
        }
    }

    /**
     * This returns early when the fragment isn't resumed or the popup is already showing, which
     * stops a second "!" from stacking popups. Each call builds a new popup seeded with the
     * current priority, anchored to the priority row. The source tag tells a title "!" trigger
     * apart from a row tap.
     */
    private fun showPriorityPicker(fromTitle: Boolean) {
        if (!isResumed) {
            return
        }
        val source = if (fromTitle) "task_title" else "task_page"
        if (priorityPopup != null && priorityPopup!!.isShowing) {
            return
        }
        priorityPopup = TaskPriorityChoosePopup(context!!, task!!.priorityLevel) { priority: Int ->
            onPriorityChosen(fromTitle, source, priority)
        }
        priorityPopup?.showAt(priorityDesc, false)
        trackEvent("task", source, "priority_show", -1)
    }

    /**
     * When the picker was opened by typing "!" and a different priority is picked, the character
     * before the cursor is removed. For example, "Buy milk!" with the cursor at 9 loses index 8
     * and becomes "Buy milk". When the same priority is picked, the "!" stays. Exceptions from the
     * edit are swallowed, and the priority is stored and shown either way.
     */
    private fun onPriorityChosen(fromTitle: Boolean, source: String, priority: Int) {
        if (fromTitle && priority != task!!.priorityLevel) {
            try {
                val title = titleEdit.text.toString()
                val selectionStart = titleEdit.selectionStart
                // This keeps selectionStart - 1 inside the text, so a cursor at 0 or with no
                // selection removes nothing.
                if (selectionStart <= title.length && selectionStart >= 1) {
                    // remove the "!" typed to open the picker
                    titleEdit.text.replace(selectionStart - 1, selectionStart, "")
                }
            } catch (e: Exception) {
            }
        }
        trackEvent("task", source, "priority_choose", priority)
        task!!.priorityLevel = priority
        refreshPriority()
    }

    /**
     * Never returns null: when the base class has no result, an empty Intent is sent back.
     */
    public override fun getResultData(): Intent {
        val resultData = super.getResultData()
        return resultData ?: Intent()
    }

    /**
     * The result code is always RESULT_OK, whatever happened on the page.
     */
    override fun getResultCode(): Int {
        return Activity.RESULT_OK
    }

    /**
     * Reads the extras with their defaults: redirect source 2, empty note title and rule guid, and
     * due time -1. Without a task guid, the page is closed.
     */
    private fun readArguments() {
        if (arguments != null) {
            redirectFrom = requireArguments().getInt("extra_redirect_from", 2)
            taskGuid = requireArguments().getString("extra_task_guid")
            linkedNoteGuid = requireArguments().getString("extra_note_guid")
            linkedNoteTitle = requireArguments().getString("extra_note_title", "")
            taskRuleGuid = requireArguments().getString("extra_task_rule_guid", "")
            initialDueTime = requireArguments().getLong("extra_due_time", -1L)

            // From a note with an empty title, a fallback label is used. initTask uses it as both
            // the note title and the task title.
            if (isFromNote && linkedNoteTitle!!.isEmpty()) {
                linkedNoteTitle = requireContext().getString(R.string.task_new_label)
            }
        }
        if (TextUtils.isEmpty(taskGuid)) {
            finishPage("taskGuid is empty")
        }
    }

    /**
     * From a note, the task is built only in memory. It goes to the "default" list, is due now
     * without a time of day, has no reminder (-1), is marked dirty, has syncState -1 and taskState
     * 1, and links the one note. It gets an empty TaskRule. Nothing is stored until
     * createTaskForNote, and originalTask stays null. Every other source loads the task
     * asynchronously.
     */
    private fun initTask() {
        if (isFromNote) {
            val note = TaskNote.newTaskNote()
                .taskId(taskGuid)
                .noteGuid(linkedNoteGuid)
                .noteTitle(linkedNoteTitle)
                .build()
            val notes = ArrayList<TaskNote>()
            notes.add(note)

            task = Task.newTask()
                .guid(taskGuid)
                .taskListName(context!!.getString(R.string.task_inbox))
                .title(linkedNoteTitle)
                .dueTime(System.currentTimeMillis())
                .taskListId("default")
                .isIncludeTimeInDueTime(false)
                .clientUpdatedTime(System.currentTimeMillis())
                .reminderTime(-1)
                .createTime(System.currentTimeMillis())
                .dirty(1)
                .syncState(-1)
                .taskState(1)
                .taskNotes(notes)
                .build()
            task!!.taskState
            reminderTime = task!!.reminderTime
            taskNotes = task!!.taskNotes

            originalRule = TaskRule()
            // The editing copy gets a fresh guid. The repeat picker result copies it into
            // task.ruleId and rfcRuleGuid when a repeat is chosen.
            editingRule = originalRule!!.copyNewRule()
            updateRecurrenceRule()
            editingRule!!.ruleGuid = Evernote.randomUuid()

            // The state click listener is attached only here and in applyRule, once the task and
            // its rule exist.
            stateLayout.setOnClickListener { onStateClick() }
            bindTaskFields()
        } else {
            loadTask()
        }
    }

    /**
     * Reads the task by guid, then flatMaps into the rule lookup with delayErrors false and
     * unbounded concurrency, and delivers the rule on the main thread to TaskRuleConsumer. Errors
     * go to RxJava's default missing-error handler. onRuleConverted calls this again after a
     * conversion.
     */
    private fun loadTask() {
        taskRepo.getTaskByGuidAsync(taskGuid)
            .flatMap({ loaded -> loadTaskAndRule(loaded) }, false, Int.MAX_VALUE)
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(TaskRuleConsumer(this), io.reactivex.internal.functions.Functions.ON_ERROR_MISSING, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
    }

    /** The loaded task's rule: an old-style rule is converted first, any other is applied. */
    class TaskRuleConsumer(@JvmField val fragment: TaskDetailFragment) : io.reactivex.functions.Consumer<Any?> {
        /**
         * Casts the emitted value to TaskRule. A convertible rule is converted against the host
         * activity, and the result goes through handleConvertResult to onRuleConverted. Nothing
         * happens when task or mActivity is null.
         */
        override fun accept(result: Any?): Unit = with(fragment) {
            val rule = result as TaskRule
            if (TaskConvertPresenter.isConvertible(rule)) {  // convert to new
                TaskConvertPresenter.run { task?.runEnsureConvert(mActivity ?: return@run, rule) { operateResult: TaskOperateResult ->
                    handleConvertResult(fragment, rule, operateResult)
                } }
            } else {
                applyRule(rule)
            }
        }
    }

    /**
     * Keeps the loaded task (or the one built from the rule for an empty task) and loads its rule.
     */
    private fun loadTaskAndRule(loaded: Task): io.reactivex.ObservableSource<*> {
        var loadedTask: Task? = loaded
        // An empty task read by guid is replaced with one built from the in-memory rule, using
        // taskRuleGuid and initialDueTime.
        if (loaded.isEmptyTask()) {
            loadedTask = TaskRuleExt.loadTaskInRuleFromMemory(taskRuleGuid, initialDueTime)
        }
        // When no task results, the fields keep their earlier values.
        if (loadedTask != null) {
            task = loadedTask
            originalTask = loadedTask.clone()
            reminderTime = loadedTask.reminderTime
            taskNotes = loadedTask.taskNotes
        }
        // A task with a rule triggers a rule lookup by its effective rule id. Any other task gets
        // an empty TaskRule wrapped in a single-item source, so the consumer receives a TaskRule
        // either way.
        return if (loadedTask != null && loadedTask.hasRule()) {
            ruleRepo.getTaskRuleByRuleId(loadedTask.getEffectiveRuleId())
        } else {
            io.reactivex.plugins.RxJavaPlugins.onAssembly(ObservableJust(TaskRule()))
        }
    }

    /**
     * There are three outcomes. A rule that was already converted is applied as is. A successful
     * conversion takes the first generated rule guid into taskRuleGuid and reloads, so
     * loadTaskAndRule can build the task from that rule. A missing guid list, an empty guid or a
     * failed conversion closes the page.
     */
    private fun onRuleConverted(rule: TaskRule, result: TaskOperateResult) {
        if (result.isConvertAlready) {
            applyRule(rule)
        } else if (result.isConvertSuccess) {
            val convertGenerateRuleGuids = result.convertGenerateRuleGuids
            if (convertGenerateRuleGuids != null && !convertGenerateRuleGuids.isEmpty()) {
                val ruleGuid = convertGenerateRuleGuids[0]
                taskRuleGuid = ruleGuid
                if (ruleGuid != null && !ruleGuid.isEmpty()) {
                    loadTask()
                } else {
                    finishPage("taskRuleGuidInExtra is nullOrEmpty")
                }
            } else {
                finishPage("convertGenerateRuleGuids is empty")
            }
        } else {
            finishPage("convert failed")
        }
    }

    /**
     * Collects the guids of the notes now linked so the search screen receives them. The picked
     * note comes back under request code 1007.
     */
    private fun openNoteSearch() {
        val noteGuids = ArrayList<String>()
        val taskNotes = task!!.taskNotes
        if (taskNotes != null) {
            for (taskNote in taskNotes) {
                noteGuids.add(taskNote.noteGuid)
            }
        }

        startActivityForResult(TaskNoteSearchActivity.createIntent(context, noteGuids), 1007)
    }

    /**
     * Handles the results for the complete, delete and save operations. A cancel reverts the due
     * and rule fields from the rule. A pending result closes the page only after a successful
     * conversion, and leaves it open otherwise. Any other result closes the page with the
     * handler's tag.
     */
    private fun handleOperateResult(result: TaskOperateResult, logTag: String) {
        if (result.isCanceled) {
            resetTaskFromRule("on cancel operate")
        } else if (result.pendingOperate()) {
            if (result.isConvertSuccess) {
                refreshViews()
                finishPage("convert success")
            }
        } else {
            finishPage(logTag)
        }
    }

    /**
     * Installs a loaded rule. It becomes originalRule, and a copy with a fresh guid becomes
     * editingRule. updateRecurrenceRule must run before loadRepeatCount, which reads
     * recurrenceRule.
     */
    private fun applyRule(rule: TaskRule) {
        originalRule = rule
        editingRule = rule.copyNewRule()
        updateRecurrenceRule()
        editingRule!!.ruleGuid = Evernote.randomUuid()
        stateLayout.setOnClickListener { onStateClick() }
        bindTaskFields()
        loadRepeatCount(rule)
    }

    /**
     * Completion works on originalTask.toCompleteState() and originalRule, so it is based on the
     * snapshot from load time, not on unsaved edits in task.
     */
    private fun onStateClick() {
        if (originalTask == null) {
            return
        }
        tracker.trackStateClick()
        if (completePresenter == null) {
            completePresenter = TaskCompletePresenter(originalTask!!, originalRule) { result: TaskOperateResult ->
                handleOperateResult(result, "completeTaskHandler")
            }
        }
        completePresenter!!.completeTask(context, originalTask!!.toCompleteState(), isFromTaskPage)
    }

    /**
     * Opened from the reminder row. It returns early when there is no context or task, or when the
     * battery optimization dialog is shown instead. A due time with a time of day opens
     * RepeatCheckActivity with the current reminder type. Otherwise the date-time picker opens.
     * Both use task.taskCode as the request code.
     */
    private fun showDueTimePicker() {
        if (context == null || task == null) {
            return
        }
        Tracker.trackEvent("task", "time_reminder", "picker_show", null)
        if (BatteryOptimizationHelper.showIgnoreBatteryDialog()) {
            return
        }
        if (task!!.isIncludeTimeInDueTime && task!!.dueTime > 0) {
            startActivityForResult(RepeatCheckActivity.createIntent(
                context!!,
                task!!.effectiveReminderTime,
                task!!.reminderType,
                task!!.taskCode
            ), task!!.taskCode)
        } else {
            DateTimePickerActivity.startForResult(this, task!!.effectiveReminderTime,
                task!!.isIncludeTimeInDueTime, task!!.taskCode)
        }
    }

    /**
     * Only a count-based repetition is counted. The number of tasks the rule fetch returns is
     * stored in both repeatCount and recurrenceRule.count, and the repeat row is redrawn. For
     * example, a rule that fetches 3 tasks shows a count of 3.
     */
    private fun loadRepeatCount(rule: TaskRule) {
        if (recurrenceRule != null && recurrenceRule!!.repeatByCount()) {
            ruleRepo.fetchActiveTasks(rule.ruleGuid, true)
                .subscribe(object : TaskAsyncCallback<Any?>() {
                    public override fun onNext(result: Any?) {
                        val tasks = result as List<*>
                        repeatCount = tasks.size
                        recurrenceRule!!.count = repeatCount
                        refreshRepeat()
                    }
                })
        }
    }

    /**
     * Keeps recurrenceRule in step with editingRule. With no editing rule, or one without a repeat
     * style, it is null. Otherwise it is parsed from the rule, extra and style strings.
     */
    private fun updateRecurrenceRule() {
        if (editingRule == null || !editingRule!!.hasRepeatStyle()) {
            recurrenceRule = null
        } else {
            recurrenceRule = RecurrenceRule.buildRule(
                editingRule!!.rfcRule,
                editingRule!!.rfcRepeatExtra,
                editingRule!!.rfcRepeatStyle
            )
        }
    }

    /**
     * refresh all ui fields
     */
    private fun refreshViews() {
        // The state icon depends on the task. A finished task shows the plain finished icon. An
        // unfinished one is tinted by priority: 1 blue, 2 orange, 3 red, any other value gray.
        // Each row is then redrawn.
        if (task == null) {
            return
        }
        if (task!!.isTaskFinished) {
            stateIcon.clearColorFilter()
            stateIcon.setImageResource(R.drawable.ic_task_state_finished)
        } else {
            stateIcon.setImageResource(R.drawable.ic_task_state_uncomplete)
            stateIcon.setColorFilter(ContextCompat.getColor(
                stateIcon.context,
                when (task!!.priorityLevel) {
                    1 -> {
                        R.color.evertime_color_blue
                    }
                    2 -> {
                        R.color.evertime_color_orange
                    }
                    3 -> {
                        R.color.evertime_color_red
                    }
                    else -> {
                        R.color.evertime_color_a0a0af
                    }
                }
            ))
        }
        refreshDueTime()
        refreshList()
        refreshReminder()
        refreshNote()
        refreshRepeat()
        refreshPriority()
    }

    /**
     * reset task from rule
     */
    private fun resetTaskFromRule(logTag: String?) {
        // Reverts only the repeat-related edits. The rule goes back to a fresh copy of
        // originalRule, and dueTime, ruleId, rfcRuleGuid and the include-time flag come back from
        // originalTask. Title, reminder, list and priority edits stay. It needs both originalRule
        // and originalTask, which only the loaded-task path sets.
        editingRule = originalRule!!.copyNewRule()
        updateRecurrenceRule()
        task!!.dueTime = originalTask!!.dueTime
        task!!.ruleId = originalTask!!.ruleId
        task!!.rfcRuleGuid = originalTask!!.rfcRuleGuid
        task!!.isIncludeTimeInDueTime = originalTask!!.isIncludeTimeInDueTime
        refreshViews()
        loadRepeatCount(originalRule!!)
        logUi("reset update value in range for $logTag")
    }

    /**
     * Copies the trimmed title and description into the task, and an empty title falls back to the
     * loaded title. TaskMoveOperation.saveTask then compares the task with originalTask. When it
     * returns false, the page closes as unchanged. When it returns true, the outcome is left to
     * the handler given to the operation.
     */
    private fun saveTaskData() {
        if (task == null) {
            finishPage("task is null when saveTaskData")
            return
        }

        task!!.title = app.helper.getTrimmedText(titleEdit)
        if (task!!.title.isEmpty() && originalTask != null) {
            task!!.title = originalTask!!.title
        }
        task!!.description = app.helper.getTrimmedText(descriptionEdit)

        val operation = TaskMoveOperation(task!!, originalRule) { result: TaskOperateResult ->
            handleOperateResult(result, "updateTaskBasicPropHandler")
        }
        // The last argument is true only for a count-based repetition whose loaded count differs
        // from recurrenceRule.count, which happens when the repeat picker changed the count. For
        // example, 3 loaded and 5 picked gives true.
        if (operation.saveTask(
                context,
                originalTask!!,
                editingRule!!,
                isFromTaskPage,
                recurrenceRule != null
                        && recurrenceRule!!.repeatByCount()
                        && repeatCount > 0
                        && repeatCount != recurrenceRule!!.count
            )
        ) {
            return
        }
        finishPage("nothing change when saveTaskData")
    }

    /**
     * Stores the task built from a note. With a repeat style, one new guid becomes the rule's guid
     * and the task's ruleId and rfcRuleGuid, and the rule is created together with the task.
     * Without one, only the task is created. An empty title is stored as is here, unlike in
     * saveTaskData.
     */
    private fun createTaskForNote() {
        val hasRepeatStyle = editingRule!!.hasRepeatStyle()
        val ruleGuid = Evernote.randomUuid()
        if (hasRepeatStyle) {
            editingRule!!.ruleGuid = ruleGuid
            task!!.ruleId = ruleGuid
            task!!.rfcRuleGuid = ruleGuid
        }
        task!!.title = app.helper.getTrimmedText(titleEdit)
        task!!.description = app.helper.getTrimmedText(descriptionEdit)
        val createAction = if (hasRepeatStyle) {
            ruleRepo.createRule(task!!, editingRule!!, ruleGuid)
        } else {
            taskRepo.createTask(task!!)
        }
        createAction.doOnComplete { onCreateComplete(hasRepeatStyle, ruleGuid) }.subscribe()
    }

    /**
     * Shows a toast only when opened from a note. It refreshes the rule cache for a new repeating
     * rule, then closes the page.
     */
    private fun onCreateComplete(hasRepeatStyle: Boolean, ruleGuid: String) {
        if (isFromNote) {
            ToastUtils.show(R.string.task_create_success)
        }
        if (hasRepeatStyle) {
            updateTaskRuleCache(ruleGuid, true)
        }
        finishPage("createTaskForNote complete")
    }

    /**
     * An unfinished task (state 1) due before the start of today is red. One due today is red only
     * when it has a time of day that is already past, and green otherwise. A later day is dark,
     * and a task in any other state is gray. For example, at 15:30 a timed due time of 15:00 today
     * is red, while the same day without a time is green.
     */
    private fun refreshDueTime() {
        val ctx: Context = context ?: Evernote.getAppContext()
        if (task!!.dueTime > 0) {
            dueTimeIcon.setImageResource(R.drawable.ic_task_due_time_setted)
            dueTimeDesc.setTextColor(
                ContextCompat.getColor(
                    ctx, if (task!!.taskState == 1) { // not finished
                        if (task!!.dueTime < com.obnevio.task.calendar.helper.DateTimeUtils.startOfDay()) {
                            R.color.task_red
                        } else {
                            if (DateUtils.isToday(task!!.dueTime)) {
                                // Drops seconds and milliseconds from the due time before
                                // comparing it with now. A due time of 15:30 is already before now
                                // at 15:30:20.
                                val t =
                                    java.util.Calendar.getInstance().apply {
                                        timeInMillis = task!!.dueTime;
                                        set(Calendar.SECOND,
                                        0
                                    ) }
                                t.set(Calendar.MILLISECOND, 0)
                                val c = Calendar.getInstance()
                                val isBeforeNow = t.timeInMillis < c.timeInMillis
                                if (isBeforeNow
                                    && task!!.isIncludeTimeInDueTime
                                ) {
                                    R.color.task_red
                                } else {
                                    R.color.task_green
                                }
                            } else {
                                R.color.yxcommon_day_363636
                            }
                        }
                    } else {
                        R.color.task_gray
                    }
                )
            )
            // Picks one of three formats, for today, a date with a year, or a date without one,
            // and includes the hour only when the task has a time of day.
            dueTimeDesc.text = DateUtils2.formatTime(
                task!!.dueTime,
                task!!.isIncludeTimeInDueTime,
                ctx.getString(R.string.task_time_format_today_with_hour),
                ctx.getString(R.string.task_time_format_with_year_with_hour),
                ctx.getString(R.string.task_time_format_without_year_with_hour)
            )
        } else {
            dueTimeIcon.setImageResource(R.drawable.ic_task_due_time_unset)
            dueTimeDesc.setTextColor(ContextCompat.getColor(ctx, R.color.yxcommon_day_ffa8a8a8))
            dueTimeDesc.setText(R.string.task_detail_due_time)
        }
    }

    /**
     * Shows "length/200", red at exactly 200 and gray below. For example, a 12-character text
     * reads "12/200". It is used for both the description and the title.
     */
    private fun updateCharCount(content: String) {
        charCountText.text = String.format("%d/%d", content.length, MAX_DES_LENGTH)
        if (context != null) {
            if (content.length == MAX_DES_LENGTH) {
                charCountText.setTextColor(ContextCompat.getColor(context!!, R.color.task_red))
            } else {
                charCountText.setTextColor(ContextCompat.getColor(context!!, R.color.task_detail_count_gray))
            }
        }
    }

    /**
     * Text longer than 200 characters is cut to its first 200 and written back, with the cursor
     * moved to the end. Writing it back fires the watcher again with 200 characters, which cuts
     * nothing and stops the loop. A 250-character paste keeps the first 200.
     */
    private fun onDescriptionChanged(editable: Editable, editText: EditText) {
        var content = editable.toString()
        if (editable.length > MAX_DES_LENGTH) {
            content = content.substring(0, MAX_DES_LENGTH)
            editText.setText(content)
            editText.setSelection(content.length)
        }
        updateCharCount(content)
    }

    /**
     * Opens the priority picker when "!" is typed right before the cursor.
     */
    private fun onTitleInputChanged(content: String, length: Int) {
        try {
            val selectionStart = titleEdit.selectionStart
            if (selectionStart >= 1 && selectionStart <= length) {
                val ch = content[selectionStart - 1]
                if (ch == '!' || ch == '\uff01') {
                    titleEdit.post { showPriorityPicker(true) }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            EvernoteFragment.LOG.error("error setTaskPriorityByInput", null)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun refreshRepeat() {
        val ctx: Context = context ?: Evernote.getAppContext()
        if (editingRule != null && editingRule!!.hasRepeatStyle()) {
            repeatIcon.setImageResource(R.drawable.ic_task_recycle_setted)
            val desc = recurrenceRule!!.getOldRepeatStyleStr(editingRule!!.rfcStartDate)
            val end = recurrenceRule!!.getRepeatEndStyleStr()
            repeatDesc.text = "$desc  $end"
            if (editingRule!!.isActive) {
                repeatDesc.setTextColor(ContextCompat.getColor(ctx, R.color.yxcommon_day_363636))
            } else {
                repeatDesc.setTextColor(ContextCompat.getColor(ctx, R.color.yxcommon_day_ffa8a8a8))
            }
        } else {
            repeatDesc.setText(R.string.task_detail_repeat)
            repeatDesc.setTextColor(ContextCompat.getColor(ctx, R.color.yxcommon_day_ffa8a8a8))
            repeatIcon.setImageResource(R.drawable.ic_task_recycle_unset)
        }
    }

    /**
     * Only the first linked note's title is shown. The operation icon that opens the note menu is
     * visible only while a note is linked.
     */
    fun refreshNote() {
        val ctx: Context = context ?: Evernote.getAppContext()
        if (task!!.isLinkingNoteSet()) {
            noteIcon.setImageResource(R.drawable.ic_task_note_setted)
            noteDesc.setTextColor(ContextCompat.getColor(ctx, R.color.yxcommon_day_363636))
            noteDesc.text = task!!.taskNotes[0].noteTitle
            noteOperationIcon.visibility = View.VISIBLE
        } else {
            noteIcon.setImageResource(R.drawable.ic_task_note_unset)
            noteDesc.setTextColor(ContextCompat.getColor(ctx, R.color.yxcommon_day_ffa8a8a8))
            noteDesc.setText(R.string.task_detail_notes)
            noteOperationIcon.visibility = View.GONE
        }
    }

    /**
     * An empty list id or "default" shows the inbox label in gray. Any other id shows the task's
     * list title.
     */
    fun refreshList() {
        val ctx: Context = context ?: Evernote.getAppContext()
        if (StringUtils2.isEmpty(task!!.taskListId)
            || StringUtils2.isEqual(task!!.taskListId, "default")
        ) {
            listIcon.setImageResource(R.drawable.ic_task_list_unset)
            listDesc.setTextColor(ContextCompat.getColor(ctx, R.color.yxcommon_day_ffa8a8a8))
            listDesc.setText(R.string.task_inbox)
        } else {
            listIcon.setImageResource(R.drawable.ic_task_list_setted)
            listDesc.setTextColor(ContextCompat.getColor(ctx, R.color.yxcommon_day_363636))
            listDesc.text = task!!.taskListTitle
        }
    }

    /**
     * Clears the priority icon's tint, then re-tints the state icon of an unfinished task with the
     * same colors refreshViews uses. Only the no-priority case tints the priority icon itself.
     * Levels 1 to 3 rely on their own drawables and text colors.
     */
    private fun refreshPriority() {
        priorityIcon.clearColorFilter()
        if (!task!!.isTaskFinished) stateIcon.setColorFilter(ContextCompat.getColor(
            stateIcon.context,
            when (task!!.priorityLevel) {
                1 -> {
                    R.color.evertime_color_blue
                }
                2 -> {
                    R.color.evertime_color_orange
                }
                3 -> {
                    R.color.evertime_color_red
                }
                else -> {
                    R.color.evertime_color_a0a0af
                }
            }
        ))
        when (task!!.priorityLevel) {
            1 -> {
                priorityIcon.setImageResource(R.drawable.ic_new_task_priority_low)
                priorityDesc.text = getString(R.string.task_low_priority)
                priorityDesc.setTextColor(resources.getColor(R.color.evertime_color_blue))
            }
            2 -> {
                priorityIcon.setImageResource(R.drawable.ic_new_task_priority_medium)
                priorityDesc.text = getString(R.string.task_medium_priority)
                priorityDesc.setTextColor(resources.getColor(R.color.evertime_color_orange))
            }
            3 -> {
                priorityIcon.setImageResource(R.drawable.ic_new_task_priority_high)
                priorityDesc.text = getString(R.string.task_high_priority)
                priorityDesc.setTextColor(resources.getColor(R.color.evertime_color_red))
            }
            else -> {
                priorityIcon.setColorFilter(resources.getColor(R.color.calendar_icon_fill_color))
                priorityIcon.setImageResource(R.drawable.ic_new_task_priority_none)
                priorityDesc.text = getString(R.string.task_no_priority)
                priorityDesc.setTextColor(resources.getColor(R.color.yxcommon_day_ffa8a8a8))
            }
        }
    }

    private fun refreshReminder() {
        val ctx: Context = context ?: Evernote.getAppContext()
        // A reminder that is already due on an unfinished task (state 1) shows red, and any other
        // reminder shows dark. The text is built from the reminder type and time.
        if (task!!.isReminderTimeSet()) {
            reminderIcon.setImageResource(R.drawable.ic_task_reminder_time_setted)
            reminderDesc.setTextColor(ContextCompat.getColor(
                ctx,
                (if (task!!.reminderTime <= System.currentTimeMillis()
                        && task!!.taskState == 1
                    ) R.color.task_red
                else R.color.yxcommon_day_363636)
            ))

            val remindText = getRemindText(task!!.reminderType,
                task!!.reminderTime, false, false, null)

            reminderDesc.text = remindText
        } else {
            reminderIcon.setImageResource(R.drawable.ic_task_reminder_time_unset)
            reminderDesc.setTextColor(ContextCompat.getColor(ctx, R.color.yxcommon_day_ffa8a8a8))
            reminderDesc.setText(R.string.task_detail_reminder_time)
        }
    }

    private fun bindTaskFields() {
        if (task == null) {
            return
        }
        // An empty title is filled with the untitled label as real text, not as a hint.
        // saveTaskData then reads that text back as the title.
        if (TextUtils.isEmpty(task!!.title)) {
            titleEdit.setText(R.string.task_untitled)
        } else {
            titleEdit.setText(task!!.title)
        }
        descriptionEdit.setText(task!!.description)
        refreshViews()
    }

    /**
     * Does nothing once the fragment has no activity. Otherwise it finishes the host activity and
     * logs the reason.
     */
    private fun finishPage(logTag: String?) {
        if (mActivity != null) {
            finishActivity()
            logUi("finish task detail activity for $logTag")
        }
    }

    /**
     * Reminder time for the given type relative to the due time; type 6 keeps the hour and
     * minute of [reminderTime]. Without a due time the reminder time is kept.
     */
    private fun getReminderTime(dueTime: Long, reminderType: Int, reminderTime: Long): Long {
        // With no due time, the given reminder time is kept. Type 1 is the due time itself. Types
        // 2, 3, 4 and 5 subtract 5 minutes, 30 minutes, 1 hour and 1 day, so a 10:00 due time with
        // type 3 gives 09:30.
        if (dueTime <= 0) {
            return reminderTime
        }
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = dueTime
        return when (reminderType) {
            1 -> calendar.timeInMillis
            2 -> calendar.timeInMillis - 300000L
            3 -> calendar.timeInMillis - 1800000L
            4 -> calendar.timeInMillis - 3600000L
            5 -> calendar.timeInMillis - 86400000L
            // Takes the due date with the hour and minute of the earlier reminder. Seconds and
            // milliseconds come from the due time. For example, a due date at 00:00 with a
            // reminder at 08:15 gives 08:15 on the due date.
            6 -> {
                val reminderCalendar = Calendar.getInstance()
                reminderCalendar.timeInMillis = reminderTime
                calendar.set(Calendar.HOUR_OF_DAY, reminderCalendar.get(Calendar.HOUR_OF_DAY))
                calendar.set(Calendar.MINUTE, reminderCalendar.get(Calendar.MINUTE))
                calendar.timeInMillis
            }
            else -> -1L
        }
    }

    /**
     * Reminder time for a picked time; a custom time (type 6) is used as picked unless the task repeats.
     */
    private fun getReminderTime(dueTime: Long, reminderType: Int, pickedTime: Long, hasRepeatStyle: Boolean): Long {
        // A custom time (type 6) on a task that doesn't repeat is used exactly as picked. A
        // repeating task instead keeps only the picked hour and minute, placed on the due date.
        if (reminderType == 6 && !hasRepeatStyle) {
            return pickedTime
        }
        return getReminderTime(dueTime, reminderType, pickedTime)
    }

    override fun handleKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Only the key code is checked, not the action. Any open priority popup is dismissed. From
        // a note, the unsaved task is dropped. Otherwise the edits are saved. A back key is always
        // consumed.
        if (event?.keyCode == KeyEvent.KEYCODE_BACK) {
            if (priorityPopup != null) {
                priorityPopup!!.dismiss()
            }
            if (isFromNote) {
                finishPage("click back button when from note")
            } else {
                saveTaskData()
            }
            return true
        }
        return false
    }

    /**
     * Rebuilds the page for the new account from the same arguments.
     */
    override fun refreshForAccountChange() {
        readArguments()
        initTask()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Handles results by request code: 1008 repeat setup, 1007 note search, 21001 and 30010
        // reminder, 23003 due time, 1005 list choice. Any other code goes to the base class.
        when (requestCode) {
            1008 -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // repeat rule picked
                    recurrenceRule = data.getParcelableExtra<Parcelable>("TASK_RULE") as RecurrenceRule?
                    if (recurrenceRule != null) {
                        // Copies the picked repeat style, extra and rule string into the editing
                        // rule. When the parcel holds no rule, editingRule keeps its previous
                        // fields.
                        editingRule!!.rfcRepeatStyle = recurrenceRule!!.repeatStyle
                        editingRule!!.rfcRepeatExtra = recurrenceRule!!.repeatExtra
                        editingRule!!.rfcRule = recurrenceRule!!.formatRuleStr()
                    }
                    if (editingRule!!.hasRepeatStyle()) {
                        // A newly repeating task is marked active. With no due date, it becomes
                        // due today at 00:00 without a time of day, so that validateDueTime has a
                        // date to work from.
                        editingRule!!.isActive = true
                        if (task!!.dueTime <= 0) {
                            task!!.isIncludeTimeInDueTime = false
                            val tc = java.util.Calendar.getInstance().apply {
                                timeInMillis = System.currentTimeMillis();
                                set(Calendar.HOUR_OF_DAY, 0
                            ) }
                            tc[Calendar.MINUTE] = 0
                            task!!.dueTime = tc.apply { set(Calendar.SECOND, 0);
                                set(Calendar.MILLISECOND, 0) }.timeInMillis
                        }
                        task!!.dueTime = validateDueTime(task!!.dueTime)
                        // Links the task to editingRule's guid, which initTask or applyRule set to
                        // a new random value.
                        task!!.ruleId = editingRule!!.ruleGuid
                        task!!.rfcRuleGuid = task!!.ruleId
                        refreshDueTime()
                        // Recomputes the reminder for the new due time with the same type. For
                        // example, type 4 with a 09:00 due time gives 08:00, and type 0 gives -1.
                        task!!.reminderTime = getReminderTime(
                            task!!.dueTime, task!!.reminderType,
                            task!!.reminderTime
                        )
                        refreshReminder()
                    } else {
                        // Without a repeat style, the task's rule links are cleared and
                        // recurrenceRule is dropped.
                        task!!.ruleId = ""
                        task!!.rfcRuleGuid = ""
                        recurrenceRule = null
                    }
                    refreshRepeat()
                }
            }
            1007 -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val noteTitle = data.getStringExtra("extra_result_note_title")
                    val noteGuid = data.getStringExtra("extra_result_note_guid")
                    // Replaces any linked notes with exactly the one picked note and sets the note
                    // count to match.
                    val notes = ArrayList<TaskNote>(1)
                    val taskNote = TaskNote.newTaskNote()
                        .taskId(task!!.guid)
                        .noteGuid(noteGuid)
                        .noteTitle(noteTitle)
                        .build()
                    notes.add(taskNote)
                    task!!.taskNotes = notes
                    task!!.taskNoteCount = notes.size
                    refreshNote()
                }
            }
            21001, 30010 -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    var newReminderType: Int
                    val dateTimePickerResult: Long
                    // A due time with a time of day comes from RepeatCheckActivity with its own
                    // type and time. Otherwise the date-time picker returns only a time, which
                    // becomes type 6 when it is positive and 0 (off) when it isn't.
                    if (task!!.isIncludeTimeInDueTime && task!!.dueTime > 0) {
                        newReminderType = data.getIntExtra("REMINDER_TYPE", 0)
                        dateTimePickerResult = data.getLongExtra("REMINDER_TIME", -1L)
                    } else {
                        dateTimePickerResult = data.getLongExtra("EXTRA_DATE_TIME_PICK", -1L)
                        newReminderType = if (dateTimePickerResult > 0) {
                            6
                        } else { // turn off
                            0
                        }
                    }

                    var result = dateTimePickerResult
                    // Keeps the due date's year, month and day and takes the time of day from the
                    // picked value, with milliseconds zeroed. For example, a due date of the 12th
                    // and a pick of the 15th at 09:45 give the 12th at 09:45.
                    if (result > 0 && TaskRuleExt.shouldKeepDueDate(task)) {
                        // keep the date of the due time, take the time of day from the picked time
                        val rc = Calendar.getInstance()
                        rc.timeInMillis = task!!.dueTime
                        val year = rc[Calendar.YEAR]
                        val month = rc[Calendar.MONTH]
                        val day = rc[Calendar.DAY_OF_MONTH]

                        rc.timeInMillis = result
                        rc[Calendar.MILLISECOND] = 0
                        rc.set(year, month, day)
                        result = rc.timeInMillis
                    }

                    // Type 0 gives -1. A picked value of -1 stays -1 when the task has no due
                    // time.
                    task!!.reminderTime = getReminderTime(
                        task!!.dueTime, newReminderType, result,
                        editingRule!!.hasRepeatStyle()
                    )
                    task!!.reminderType = newReminderType

                    // Both events can be logged: turning the reminder off logs "picker_cancel",
                    // and a -1 result also logs "picker_clean".
                    if (newReminderType == 0) {
                        Tracker.trackEvent("task", "time_reminder", "picker_cancel", null)
                    }
                    if (dateTimePickerResult == -1L) { // clean
                        Tracker.trackEvent("task", "time_reminder", "picker_clean", null)
                    } else {
                        Tracker.trackEvent("task", "time_reminder", "picker_finish", null)
                    }
                    refreshReminder()
                    // Asks the user to enable notifications only when alerts are off and the
                    // helper allows the prompt.
                    if (!AppNotifyHelper.enableNotificationAlerts(hostActivity) && AppNotifyHelper.shouldShowNotifyAlert(hostActivity)) {
                        AppNotifyHelper.showNotificationDialog(hostActivity, AppNotifyHelper.TYPE_TASK_REMINDER,
                            R.string.notify_dialog_content_list)
                    }
                }
            }
            REQUEST_CODE_PICK_DUE_TIME_NEW -> {
                if (resultCode == Activity.RESULT_OK && data != null) { // selected
                    var ret = data.getLongExtra("EXTRA_DATE_TIME_PICK", -1L)
                    val includeTimeInDueTime = data.getBooleanExtra("TASK_TIME_INCLUDE", true)
                    // A date without a time of day is cut to midnight. For example, a pick at
                    // 17:40 becomes 00:00 of that day.
                    if (!includeTimeInDueTime && ret > 0) {
                        val c = java.util.Calendar.getInstance().apply { timeInMillis = ret; set(Calendar.HOUR_OF_DAY, 0) }
                        c[Calendar.MINUTE] = 0
                        ret = c.apply { set(Calendar.SECOND, 0);
                            set(Calendar.MILLISECOND, 0) }.timeInMillis
                    }
                    task!!.isIncludeTimeInDueTime = includeTimeInDueTime
                    logUi("on due time result : ${formatTime(ret)} include time : ${task!!.isIncludeTimeInDueTime}")
                    // For a repeating task, the due time is validated first, and a set reminder is
                    // moved relative to the validated time using its type.
                    if (editingRule!!.hasRepeatStyle()) { // fix due time for repeatStyle
                        ret = validateDueTime(ret)
                        if (task!!.isReminderTimeSet()) {
                            val reminderType = task!!.reminderType
                            val reminderTime = getReminderTime(
                                ret, reminderType,
                                task!!.reminderTime
                            )
                            task!!.reminderTime = reminderTime
                            refreshReminder()
                        }
                    }
                    // Without a time of day, a reminder relative to the due time (types 1 to 5 or
                    // any other nonzero type except 6) is cleared. A custom time (type 6) is kept.
                    if (!task!!.isIncludeTimeInDueTime && task!!.reminderType != 0
                        && task!!.reminderType != 6
                    ) {
                        task!!.reminderTime = -1
                        task!!.reminderType = 0
                        refreshReminder()
                    }
                    // A timed due time with no reminder gets an at-due-time reminder (type 1), but
                    // only when the account has paid premium functions.
                    if (task!!.isIncludeTimeInDueTime && task!!.reminderType == 0
                    ) {
                        if (AccountUtils.accountManager().getCurrentAccount().info().hasEffectivePaidPremiumFunc()) {
                            task!!.reminderTime = ret
                            task!!.reminderType = 1
                            refreshReminder()
                        }
                    }

                    // The due time is written last, so the reminder steps above work from the new
                    // value ret while task.dueTime still holds the old one.
                    task!!.dueTime = ret
                    refreshDueTime()
                }
            }
            1005 -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val listId = data.getStringExtra("selected_task_list_guid_extra")
                    val listTitle = data.getStringExtra("selected_task_list_title_extra")
                    // Moving into a non-empty list first goes through the list paywall check.
                    // TaskListSelectCallback receives the chosen list's id and title.
                    if (!StringUtils2.isEmpty(listId)) {
                        PayWallChecker.getInstance()
                            .checkTaskListHitPayWall(context, Collections.singletonList(task), listId,
                                TaskListSelectCallback(this, listId, listTitle))
                    }
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Opens the linked note's menu, which offers cancel, reset and view.
            R.id.iv_task_note_operation -> {
                Tracker.trackEvent("task", "task_detail", "more_action", null)
                val ctx: Context = context ?: Evernote.getAppContext()
                if (noteMenu == null) {
                    noteMenu = PopupMenu(ctx, noteOperationIcon)
                    noteMenu!!.inflate(R.menu.task_note_operation_menu)
                    noteMenu!!.setOnMenuItemClickListener(this)
                }
                noteMenu!!.show()
            }
            R.id.ll_task_list -> startActivityForResult(TaskListActivity.createIntent(
                context, task!!.taskListId, task!!.taskListTitle, true, true),
                1005)
            R.id.ll_reminder_time -> {
                Tracker.trackEvent("task", "task_detail", "alert_time_sets", null)
                // With no reminder at load time, setting one first passes the reminder paywall
                // check. An existing reminder opens the picker directly.
                if (reminderTime <= 0) {
                    PayWallChecker.getInstance()
                        .checkIfTaskReminderHitPayWall(context, mActivity,
                            object : PayWallChecker.PayWallCallback {
                                override fun onResult(isPayWall: Boolean) {
                                    if (!isPayWall) {
                                        showDueTimePicker()
                                    }
                                }
                            })
                } else {
                    showDueTimePicker()
                }
            }
            R.id.ll_task_due_time -> { //due time
                Tracker.trackEvent("task", "task_detail", "due_time_sets", null)
                // The due row always opens the date-time picker, seeded with the current due time
                // and include-time flag, under 23003.
                DateTimePickerActivity.startForResult(this, task!!.dueTime,
                    task!!.isIncludeTimeInDueTime, REQUEST_CODE_PICK_DUE_TIME_NEW)
            }
            R.id.ll_task_priority -> {
                trackEvent("task", "task_page", "priority_click", -1)
                showPriorityPicker(false)
            }
            R.id.ll_task_repeat -> { // select date repeat rule
                // A task that has a rule, but whose editing rule is inactive, can't open the
                // repeat setup.
                if (!editingRule!!.isActive && task!!.hasRule()) {
                    return
                }

                val rule = editingRule!!.copyNewRule()
                // Passes the current active count instead of the stored one. The rule string is
                // rebuilt with that count, so a rule set to 10 occurrences with 3 active tasks is
                // sent with a count of 3.
                if (recurrenceRule != null && repeatCount > 0) {
                    recurrenceRule!!.count = repeatCount
                    rule.repeatCount = repeatCount

                    // reset to current count
                    val temp = RecurrenceRule.buildRule(
                        rule.rfcRule, rule.rfcRepeatExtra, rule.rfcRepeatStyle
                    )
                    temp.count = repeatCount
                    rule.rfcRule = temp.formatRuleStr()
                }

                val dueTime = task!!.dueTime
                val intent = Intent(context, TaskSetUpActivity::class.java)
                if (rule != null) {
                    intent.putExtra("TASK_RULE", rule)
                    intent.putExtra("TASK_TIME_INCLUDE", rule.getBasicProp().rfcIncludeTimeInDueTime)
                }
                // The setup screen receives the editing copy, its include-time flag, the current
                // due time and source 2. Its result returns under 1008.
                intent.putExtra("TASK_DUE_TIME", dueTime)
                intent.putExtra("WHERE_FROM", 2)
                startActivityForResult(intent, 1008)
            }
            else -> if (taskNotes != null && taskNotes!!.size > 0) {
                // Any other clicked view, such as the note row, opens the note search or the
                // linked note. With notes already captured in taskNotes, the paywall check is
                // skipped.
                openRelatedNote()
            } else {
                getAccount()
                // Linking a first note goes through the note paywall check, and the note is opened
                // only when the paywall doesn't apply.
                PayWallChecker.getInstance()
                    .checkIfTaskNoteHitPayWall(context, mActivity,
                        object : PayWallChecker.PayWallCallback {
                            override fun onResult(isPayWall: Boolean) {
                                if (!isPayWall) {
                                    openRelatedNote()
                                }
                            }
                        })
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // All lateinit views are found before readArguments and initTask run, because the note
        // path binds fields into them right away.
        val root = View.inflate(context, R.layout.task_detail_layout, null)
        val container = root.findViewById<View>(R.id.rl_task_detail_container) as RelativeLayout
        titleBar = root.findViewById<View>(R.id.task_title_bar) as TaskTitleBar
        dueTimeLayout = root.findViewById<View>(R.id.ll_task_due_time) as LinearLayout
        listLayout = root.findViewById<View>(R.id.ll_task_list) as LinearLayout
        reminderLayout = root.findViewById<View>(R.id.ll_reminder_time) as LinearLayout
        noteLayout = root.findViewById<View>(R.id.ll_task_note) as LinearLayout
        repeatLayout = root.findViewById<View>(R.id.ll_task_repeat) as LinearLayout
        priorityLayout = root.findViewById<View>(R.id.ll_task_priority) as LinearLayout
        stateLayout = root.findViewById<View>(R.id.fl_task_state) as FrameLayout
        stateIcon = root.findViewById<View>(R.id.iv_task_state) as ImageView
        titleEdit = root.findViewById<View>(R.id.et_task_title) as EditText
        dueTimeIcon = root.findViewById<View>(R.id.iv_task_due_time) as ImageView
        dueTimeDesc = root.findViewById<View>(R.id.tv_task_due_time_desc) as TextView
        listIcon = root.findViewById<View>(R.id.iv_task_list) as ImageView
        listDesc = root.findViewById<View>(R.id.tv_task_list_desc) as TextView
        reminderIcon = root.findViewById<View>(R.id.iv_reminder_time) as ImageView
        reminderDesc = root.findViewById<View>(R.id.tv_reminder_time_desc) as TextView
        noteIcon = root.findViewById<View>(R.id.iv_task_note) as ImageView
        noteDesc = root.findViewById<View>(R.id.tv_task_note_desc) as TextView
        noteOperationIcon = root.findViewById<View>(R.id.iv_task_note_operation) as ImageView
        descriptionEdit = root.findViewById<View>(R.id.et_task_description) as EditText
        repeatIcon = root.findViewById<View>(R.id.iv_task_repeat) as ImageView
        repeatDesc = root.findViewById<View>(R.id.tv_task_repeat) as TextView
        priorityIcon = root.findViewById<View>(R.id.iv_task_priority) as ImageView
        priorityDesc = root.findViewById<View>(R.id.tv_task_priority) as TextView
        charCountLayout =
            root.findViewById<View>(R.id.rl_task_input_char_count) as RelativeLayout
        charCountText = root.findViewById<View>(R.id.tv_task_input_char_count) as TextView
        // Accounts with hidden task features lose the reminder and note rows.
        val hideFeatures = getAccount().info().isTaskFeatureHidden()
        reminderLayout.visibility = if (hideFeatures) View.GONE else View.VISIBLE
        noteLayout.visibility = if (!hideFeatures) View.VISIBLE else View.GONE
        // register listener
        dueTimeLayout.setOnClickListener(this)
        listLayout.setOnClickListener(this)
        reminderLayout.setOnClickListener(this)
        noteLayout.setOnClickListener(this)
        noteOperationIcon.setOnClickListener(this)
        repeatLayout.setOnClickListener(this)
        priorityLayout.setOnClickListener(this)

        readArguments()
        initTask()

        // The back icon behaves like the back key: from a note it drops the task, otherwise it
        // saves.
        titleBar.setLeftIconState(R.drawable.ic_back_green, View.OnClickListener { v: View? ->
            if (isFromNote) {
                finishPage("click back button when from note")
            } else {
                saveTaskData()
            }
        })
        // From a note, the right button creates the task. Otherwise the more icon opens the delete
        // menu.
        if (isFromNote) {
            titleBar.setTitleState(getString(R.string.link_task), false, null)
            titleBar.setRightBtn("", 0) {
                createTaskForNote()
            }
        } else {
            titleBar.setTitleState(getString(R.string.task_detail), false, null)
            titleBar.setRightMenuState(0,
                R.drawable.ic_more_green, View.OnClickListener { v: View ->
                    deleteMenu.show()
                }, null)
        }
        descriptionEdit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {
                onDescriptionChanged(editable, descriptionEdit)
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })
        // On focus, the description logs the event and shows its current count.
        descriptionEdit.onFocusChangeListener = View.OnFocusChangeListener { _: View?, hasFocus: Boolean ->
            if (hasFocus) {
                Tracker.trackEvent("task", "task_detail", "comment_sets", null)
                if (descriptionEdit.text != null) {
                    updateCharCount(descriptionEdit.text.toString())
                }
            }
        }
        titleEdit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {}

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            // Runs only when characters were added. For example, typing one character gives before
            // 0 and count 1, while a deletion has count 0 and is ignored.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // only react to typed text, not to deletions
                if (count > before) {
                    onTitleInputChanged(s.toString(), s.length)
                }
            }
        })
        // The title's focus handler shows its count against the same 200 maximum, although the
        // title's watcher doesn't cut its text.
        titleEdit.onFocusChangeListener = View.OnFocusChangeListener { v: View?, hasFocus: Boolean ->
            onTitleFocusChanged(this, v, hasFocus)
        }

        val ctx: Context = context ?: Evernote.getAppContext()
        // Built last, once the title bar's menu icon exists to anchor it.
        deleteMenu = PopupMenu(
            ctx, titleBar.getMenuIcon())
        deleteMenu.inflate(R.menu.task_delete_menu)
        deleteMenu.setOnMenuItemClickListener(this)
        return root
    }

    /**
     * Serves both the delete menu and the note menu. Delete needs originalTask. Cancel removes the
     * linked note from the task in memory only. Reset opens the search again. View opens the first
     * linked note.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        // delete/cancel/reset/view note
        when (item!!.itemId) {
            R.id.delete_task -> {
                if (originalTask != null) {
                    if (deletePresenter == null) {
                        deletePresenter = TaskDeletePresenter(originalTask!!, originalRule) { result: TaskOperateResult ->
                            handleOperateResult(result, "deleteTaskHandler")
                        }
                    }
                    deletePresenter?.deleteTask(context, isFromTaskPage)
                }
                Tracker.trackEvent("task", "task_detail", "task_deletes", null)
                deleteMenu.dismiss()
                return true
            }
            R.id.task_note_cancel -> {
                Tracker.trackEvent("task", "task_detail", "cancel", null)
                task!!.taskNotes = null
                task!!.taskNoteCount = 0
                refreshNote()
                noteMenu!!.dismiss()
                return true
            }
            R.id.task_note_reset -> {
                Tracker.trackEvent("task", "task_detail", "update", null)
                openNoteSearch()
                noteMenu!!.dismiss()
                return true
            }
            R.id.task_note_view -> {
                Tracker.trackEvent("task", "task_detail", "view_note", null)
                if (task != null && !CollectionUtil.isCollectionEmpty(task!!.taskNotes)) {
                    val note = task!!.taskNotes[0]
                    if (note != null) {
                        TaskNoteUtil.openLinkedNote(context, note.noteGuid,
                            childFragmentManager)
                    }
                }
                noteMenu!!.dismiss()
                return true
            }
        }
        // Any other item dismisses both menus and isn't handled.
        deleteMenu.dismiss()
        noteMenu!!.dismiss()
        return false
    }

    /**
     * Removes the keyboard listener that shows the character count.
     */
    override fun onPause() {
        super.onPause()
        // Removes the same listener instance that onResume stored.
        if (hostActivity != null) {
            val content = hostActivity.window.decorView.findViewById<View>(android.R.id.content)
            content.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
        }
    }

    override fun onResume() {
        super.onResume()

        //update note title name
        if (task != null && !CollectionUtil.isCollectionEmpty(task!!.taskNotes)) {
            // Reloads the first linked note's title on the io thread. A failure becomes an empty
            // string, which NoteTitleConsumer receives on the main thread.
            val note = task!!.taskNotes[0]
            if (note != null) {
                val titleLoader = NoteTitleLoader(this, note)
                io.reactivex.plugins.RxJavaPlugins.onAssembly(io.reactivex.internal.operators.single.SingleCreate<String>(titleLoader)).onErrorReturnItem("")
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(NoteTitleConsumer(this, note), io.reactivex.internal.functions.Functions.ON_ERROR_MISSING)
            }
        }
        if (hostActivity != null) {
            val content = hostActivity.window.decorView.findViewById<View>(android.R.id.content)
            // show the character count while the keyboard is up
            val listener = ViewTreeObserver.OnGlobalLayoutListener {
                // The keyboard counts as shown when the root view is more than 300dp taller than
                // the content view. At density 3, for example, a 1000px difference is more than
                // 900px, so the count is shown.
                if (content.rootView.height - content.height > DisplayUtils.dpToPx(300f)) {
                    charCountLayout.visibility = View.VISIBLE
                } else {
                    charCountLayout.visibility = View.GONE
                }
            }
            layoutListener = listener
            content.viewTreeObserver.addOnGlobalLayoutListener(listener)
        }
    }

    @RxBusSubscribe
    @Keep
    fun onTaskPayWallCloseEvent(event: ClosePayWallEvent) {
        // Only paywall type 4 reverts the due and rule fields from the rule.
        if (event.payWallType == 4) {
            resetTaskFromRule("onTaskPayWallCloseEvent")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Tracker.trackEvent("task", "task_detail", "page_view", null)
    }

    @RxBusSubscribe
    @Keep
    fun syncCompleteRefresh(event: SyncCompleteEvent) {
        // After a sync the task's list is read again. If it no longer exists the page closes, and
        // otherwise the list row refreshes. Nothing is done while no task is loaded.
        if (task == null) return
        // Looks up the task's list by id. A list with a guid updates the task's list id and title.
        // A missing list closes the page. refreshList runs when the stream completes.
        listRepo.getTaskListByGuid(task!!.taskListId)
            .subscribe(object : TaskAsyncCallback<Any?>() {
                public override fun onNext(result: Any?) {
                    val list = result as TaskList?
                    if (list != null && !StringUtils2.isEmpty(list.guid)) {
                        task!!.taskListId = list.guid
                        task!!.taskListTitle = list.title
                    } else {
                        finishPage("syncCompleteRefresh taskList is null")
                    }
                }

                public override fun onComplete() {
                    refreshList()
                }
            })
    }

    companion object {
        /**
         * Limit for the description's cut and for both character counters.
         */
        private const val MAX_DES_LENGTH = 200

        /** The title bar's more icon: opens the delete menu. */
        @JvmStatic
        fun showMoreMenu(fragment: TaskDetailFragment, view: View) = fragment.deleteMenu.show()

        /** The title bar's back icon: from a note the new task is dropped; otherwise the edits are saved. */
        @JvmStatic
        fun onBackClick(fragment: TaskDetailFragment, view: View) {
            if (fragment.isFromNote) {
                fragment.finishPage("click back button when from note")
            } else {
                fragment.saveTaskData()
            }
        }

        /** The title bar's right button when opened from a note: creates the task. */
        @JvmStatic
        fun saveNewTask(fragment: TaskDetailFragment) = fragment.createTaskForNote()

        /** The presenters' results: complete, update (save) and delete, each with its handler's tag. */
        @JvmStatic
        fun onCompleteResult(fragment: TaskDetailFragment, result: TaskOperateResult) =
            fragment.handleOperateResult(result, "completeTaskHandler")

        @JvmStatic
        fun onUpdateResult(fragment: TaskDetailFragment, result: TaskOperateResult) =
            fragment.handleOperateResult(result, "updateTaskBasicPropHandler")

        @JvmStatic
        fun onDeleteResult(fragment: TaskDetailFragment, result: TaskOperateResult) =
            fragment.handleOperateResult(result, "deleteTaskHandler")

        /** The priority popup's choice. */
        @JvmStatic
        fun onPriorityChosen(fragment: TaskDetailFragment, fromTitle: Boolean, source: String, priority: Int) =
            fragment.onPriorityChosen(fromTitle, source, priority)

        /** A rule conversion's result for the loaded rule. */
        @JvmStatic
        fun handleConvertResult(fragment: TaskDetailFragment, rule: TaskRule, result: TaskOperateResult) =
            fragment.onRuleConverted(rule, result)

        /** The description's (or title's) text change: cut to the maximum length and counted. */
        @JvmStatic
        fun onDescriptionChanged(fragment: TaskDetailFragment, editable: Editable, editText: EditText) =
            fragment.onDescriptionChanged(editable, editText)

        /** The title's text change: a "!" typed before the cursor opens the priority picker. */
        @JvmStatic
        fun onTitleInputChanged(fragment: TaskDetailFragment, content: String, length: Int) =
            fragment.onTitleInputChanged(content, length)

        /** The "!" typed in the title opens the priority picker. */
        @JvmStatic
        fun showTitlePriorityPicker(fragment: TaskDetailFragment) = fragment.showPriorityPicker(true)

        /** The title's focus listener: shows the title's character count. */
        @JvmStatic
        fun onTitleFocusChanged(fragment: TaskDetailFragment, view: View?, hasFocus: Boolean) {
            if (hasFocus && fragment.titleEdit.text != null) {
                fragment.updateCharCount(fragment.titleEdit.text.toString())
            }
        }
        /**
         * Request code for the due-time picker from the due row. onActivityResult treats it apart
         * from the reminder codes 21001 and 30010.
         */
        private const val REQUEST_CODE_PICK_DUE_TIME_NEW = 23003
        @JvmField
        val logger: logging2.Logger2 = logging2.Logger2.forClass(TaskDetailFragment::class.java)
    }
}
