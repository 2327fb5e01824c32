/*
 * Drives a quick task-entry screen: an edit box plus chips for due time, priority, linked note and
 * task list, whose state lives in this fragment's fields until a save turns them into a Task.
 * onCreateView reads the launch arguments, binds the views and calls refreshViews. onViewCreated
 * then attaches the text watcher, which on each edit checks for a typed exclamation mark and runs
 * the time parser to fill dueTime and highlight the matched words. Chip taps start child screens
 * with request codes 1006, 1007 and 1008, whose results come back through onActivityResult,
 * rewrite the fields and refresh the chips. Saving first passes a paywall check, then hands
 * buildTask to the rule DAO when the rule repeats or to the task repository otherwise; back and
 * the blank area instead stash the typed text and finish.
 */
package com.evernote.task.ui.fragment

import com.evernote.util.KeyboardUtils
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.Spannable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.format.DateUtils
import android.text.style.BackgroundColorSpan
import android.text.style.CharacterStyle
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView

import androidx.annotation.Keep
import androidx.annotation.NonNull
import androidx.annotation.Nullable
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.helper.widget.Flow
import androidx.core.widget.TextViewCompat

import app.util5.typeLabel
import app.util2.DateUtils2
import tracking.AppLogger
import app.popup.TaskPriorityChoosePopup
import io.reactivex.Observable as Observable2
import app.task.TaskListRepository
import app.task.TaskRepository
import app.task.TaskRuleDao

import com.obnevio.ai.AiFeatureGate
import com.evernote.Evernote
import com.evernote.client.tracker.Tracker
import com.evernote.task.event.SyncCompleteEvent
import com.evernote.task.model.Task
import com.evernote.task.model.TaskBasicProp
import com.evernote.task.model.TaskNote
import com.evernote.task.model.TaskRule
import com.evernote.task.paywall.PayWallChecker
import com.evernote.task.ui.activity.TaskListActivity
import com.evernote.task.ui.activity.TaskNoteSearchActivity
import com.evernote.task.util.TaskNoteUtil
import com.evernote.task.util.trackRepeat
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.CollectionUtil
import com.evernote.util.StringUtils2
import com.obnevio.R
import com.obnevio.ai.commercial.AiPaywallRemindManager
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.task.ai.core.fragment.TaskAIDialogFragment
import com.obnevio.task.calendar.helper.SchedulerHelper
import com.obnevio.task.matrix.helper.priorityLabel
import com.obnevio.task.matrix.helper.trackEvent as trackPriority
import com.obnevio.task.task.TaskSetUpActivity
import com.obnevio.task.task.nlp.TimeNlpParser
import com.obnevio.task.task.nlp.TimeResult

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.Locale

/**
 * The same instance is the click listener for every chip (registered in onCreateView) and the item
 * listener for the linked-note PopupMenu built in showNoteMenu, so both kinds of input end up
 * changing the shared fields below.
 */
class TaskInputFragment : BaseRefreshFragment(), PopupMenu.OnMenuItemClickListener {
    /**
     * 输入框
     */
    lateinit var inputEdit: EditText

    /**
     * 保存按钮
     */
    private lateinit var saveButton: ImageView

    /**
     * 时间选择
     */
    private lateinit var dueTimeView: TextView

    /**
     * 任务列表选择
     */
    private lateinit var taskListView: TextView

    /**
     * 关联笔记选择
     */
    private lateinit var taskNoteView: TextView

    /**
     * 优先级选择
     */
    private lateinit var priorityView: TextView

    /**
     * 智能AI
     */
    private lateinit var aiView: TextView

    /**
     * 底部空白区域，点击区域保存后退出
     */
    private lateinit var spaceView: View

    /**
     * 背景区域，作为优先级弹框的锚点
     */
    private lateinit var backgroundView: View

    /**
     * 修改关联笔记的菜单
     */
    private lateinit var noteMenu: PopupMenu

    /**AI对话框*/
    private var aiDialog: TaskAIDialogFragment? = null

    /**
     *选择优先级弹框
     */
    private var priorityPopup: TaskPriorityChoosePopup? = null

    /**
     * 布局流辅助类
     */
    private lateinit var referencedFlow: Flow

    /**
     * 输入的任务所属的列表Guid
     */
    @JvmField
    var taskListGuid: String? = null

    /**
     * 输入的任务所属的列表标题
     */
    @JvmField
    var taskListTitle: String? = ""

    /**
     * 输入的任务的到期时间
     */
    @JvmField
    var dueTime: Long = -1

    /**
     * 选择的任务重复规则
     */
    private var taskRule: TaskRule? = null

    /**
     * 输入的任务的提醒时间
     * 点击时间选择中的保存按钮后，会更新此值
     */
    @JvmField
    var reminderTime: Long = -1

    /**
     * 输入的任务的提醒类型
     *
     * 0:不提醒
     * 1:截止日期
     * 2:截止日期前5分钟
     * 3:截止日期前30分钟
     * 4:截止日期前1小时
     * 5:截止日期前1天
     * 6:自定义时间
     */
    @JvmField
    var reminderType = 0

    /**
     * 设置的优先级
     */
    @JvmField
    var priority = 0

    private var tracker = AppLogger()

    /**
     * Used by saveTask for tasks whose rule does not repeat, and by createTasks for the AI batch.
     */
    private var taskRepository = TaskRepository()

    /**
     * Looked up by guid both after a list is picked (request 1006) and after every sync-complete
     * event.
     */
    private var taskListRepository = TaskListRepository()

    /**
     * saveTask sends tasks whose rule repeats through this DAO's createRule instead of
     * taskRepository.
     */
    private var repeatTaskRepository = TaskRuleDao()

    /**
     * 关联选择或者修改的关联笔记
     */
    private var taskNotes: MutableList<TaskNote>? = ArrayList()

    /**
     * 本次创建时候的guid，用来在反向绑定笔记的时候使用
     */
    @JvmField
    var taskGuid = Evernote.randomUuid()

    /**
     * 到期时间中时分秒是否有效（解析的时候是否有时间生效）false:00:00:00 true:时分秒生效
     */
    private var includeTimeInDueTime = false

    /**
     * 是否已经选择到期时间或提醒时间
     */
    private var ruleChanged = false

    /*是否通过键盘的下一步按钮触发保存*/
    @JvmField
    var enterPressed = false

    /**
     * One parser reused for every edit; parseNaturalLanguage uses only the first result it
     * returns.
     */
    private var nlpParser = TimeNlpParser()
    /**
     * Shared scratch calendar; parseNaturalLanguage clears it before setting each field, so values
     * from a previous parse do not carry into a new due time.
     */
    private var calendar = Calendar.getInstance()

    /**
     * 重复任务保存时使用的规则guid
     */
    @JvmField
    var repeatRuleGuid: String? = null


    /**
     * Returns the "where_from_extra" argument, which is null when the key is absent. It returns an
     * empty string when there is no arguments bundle or reading it throws. Callers only use the
     * result as a tracking label or as the Entrance property.
     */
    fun getWhereFrom(): String? {
        try {
            arguments?.let {
                return it.getString("where_from_extra")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * Repaints the hint and every chip from the current fields, then reorders the flow. It must
     * run after the views are bound, since every step touches lateinit views, and it needs an
     * attached context because of the context!! calls.
     */
    fun refreshViews() {
        updateHint()
        // A missing guid or "default" means the inbox, shown grey with no background. Any other
        // list shows its stored title on the green field background.
        if (StringUtils2.isEqual(taskListGuid, "default") || StringUtils2.isEmpty(taskListGuid)) {
            taskListView.text = getString(R.string.task_inbox)
            val colorStateList =
                AppCompatResources.getColorStateList(context!!, R.color.evertime_color_707080)
            taskListView.setTextColor(colorStateList)
            TextViewCompat.setCompoundDrawableTintList(taskListView, colorStateList)
            taskListView.setBackgroundResource(0)
        } else {
            taskListView.text = taskListTitle
            val colorStateList =
                AppCompatResources.getColorStateList(context!!, R.color.evertime_color_green)
            taskListView.setTextColor(colorStateList)
            TextViewCompat.setCompoundDrawableTintList(taskListView, colorStateList)
            taskListView.setBackgroundResource(R.drawable.ic_shape_task_input_field_green_bg)
        }
        updateDueTimeView()
        updateNoteView()
        updatePriorityView()
        updateReferencedIds()
    }

    /**
     * Lets showNoteMenu build the PopupMenu on first use and reuse it afterwards.
     */
    private fun isNoteMenuReady() = this::noteMenu.isInitialized

    /**
     * The chip stays grey and empty when dueTime is zero or negative. A positive value turns it
     * green, or red once it counts as overdue.
     */
    fun updateDueTimeView() {
        if (dueTime > 0) {
            dueTimeView.setBackgroundResource(R.drawable.ic_shape_task_input_field_green_bg)
            var colorStateList =
                AppCompatResources.getColorStateList(context!!, R.color.evertime_color_green)
            // A due time with a clock time is overdue once it is before now. A date-only due time
            // is compared with DateUtils2.now() instead of the current instant.
            if ((includeTimeInDueTime && dueTime < System.currentTimeMillis())
                || (!includeTimeInDueTime && dueTime < DateUtils2.now())
            ) {
                colorStateList =
                    AppCompatResources.getColorStateList(context!!, R.color.evertime_color_red)
                dueTimeView.setBackgroundResource(R.drawable.ic_shape_task_input_field_red_bg)
            }
            TextViewCompat.setCompoundDrawableTintList(dueTimeView, colorStateList)
            dueTimeView.setTextColor(colorStateList)
            val context: Context = context!!
            // 今天、今年内、跨年分别使用不同的日期格式，包含时分时追加时间格式
            val datePattern = when {
                DateUtils.isToday(dueTime) -> context.getString(R.string.task_time_format_today)
                with(DateUtils2) { dueTime.isCurYear() } -> context.getString(R.string.task_time_format_without_year)
                else -> context.getString(R.string.task_time_format_with_year)
            }
            // Example: a due time later today with includeTimeInDueTime true uses the today
            // pattern, then ", ", then the hour pattern. A date-only due time in another year uses
            // only the with-year pattern.
            val pattern = if (includeTimeInDueTime) {
                datePattern + ", " + context.getString(R.string.task_time_format_with_hour)
            } else {
                datePattern
            }
            dueTimeView.text = SimpleDateFormat(pattern, Locale.getDefault()).format(Date(dueTime))
        } else {
            dueTimeView.text = ""
            val colorStateList =
                AppCompatResources.getColorStateList(context!!, R.color.evertime_color_707080)
            TextViewCompat.setCompoundDrawableTintList(dueTimeView, colorStateList)
            dueTimeView.setTextColor(colorStateList)
            dueTimeView.setBackgroundResource(0)
        }
    }

    /**
     * 设置优先级
     *
     *
     * 1:低
     * 2:中
     * 3:高
     */
    fun setPriority(fromInput: Boolean, level: Int?) {
        // When the level comes from the typed "!", the character just before the cursor is deleted
        // only if the level differs from the current one. Picking the same level again leaves the
        // "!" in the text. On this path level must be non-null.
        if (fromInput) {
            if (level!! != priority) {
                try {
                    val text = inputEdit.text.toString()
                    val selectionStart = inputEdit.selectionStart
                    // A cursor at 0 has nothing before it, so nothing is deleted. Any exception
                    // from the edit is swallowed, and the priority is still applied below.
                    if (selectionStart <= text.length && selectionStart >= 1)
                        inputEdit.text.replace(selectionStart - 1, selectionStart, "")
                } catch (ignored: Exception) {
                }
            }
            trackPriority("task", "task_title", "priority_choose", level)
        } else {
            trackPriority("task", "task_create", "priority_click", level!!)
        }
        // Both paths require a non-null level. The chip order is recomputed because a non-zero
        // priority moves its chip ahead of inactive ones.
        priority = level!!
        updatePriorityView()
        updateReferencedIds()
    }

    /**
     * Orders the four chip ids for the Flow so active chips come first, keeping the fixed order
     * due time, priority, note, list among them. position counts how many active chips are already
     * in place, and each active chip is swapped into that slot.
     */
    private fun updateReferencedIds() {
        val ids = IntArray(4)
        val list = ArrayList<Int>()
        list.add(R.id.tv_due_time)
        list.add(R.id.tv_task_priority)
        list.add(R.id.tv_task_note)
        list.add(R.id.tv_task_list)
        // Example: no due time, priority 2, no note, custom list. position starts at 0. Priority
        // swaps index 1 with 0, giving [priority, due, note, list], and position becomes 1. The
        // note is skipped. The list swaps index 3 with 1, giving [priority, list, note, due].
        var position = if (dueTime > 0) 1 else 0
        if (priority > 0) {
            if (position < 1) {
                Collections.swap(list, 1, position)
            }
            position++
        }
        if (taskNotes?.isNotEmpty() == true) {
            if (position < 2) {
                Collections.swap(list, 2, position)
            }
            position++
        }
        if (!StringUtils2.isEqual(taskListGuid, "default") && !StringUtils2.isEmpty(taskListGuid)) {
            if (position < 3) {
                Collections.swap(list, 3, position)
            }
        }
        for (i in ids.indices) {
            ids[i] = list[i]
        }
        // The Flow helper places its referenced views in array order, so this assignment sets the
        // chip order on screen.
        referencedFlow.referencedIds = ids
    }

    /**
     * Requires taskNotes to be non-null. Only the first linked note's title is shown; the 1007
     * result clears the list before adding, so a pick leaves a single entry.
     */
    private fun updateNoteView() {
        if (taskNotes!!.isEmpty()) {
            val colorStateList =
                AppCompatResources.getColorStateList(context!!, R.color.evertime_color_707080)
            taskNoteView.setTextColor(colorStateList)
            TextViewCompat.setCompoundDrawableTintList(taskNoteView, colorStateList)
            taskNoteView.setBackgroundResource(0)
            taskNoteView.text = ""
        } else {
            val colorStateList =
                AppCompatResources.getColorStateList(context!!, R.color.evertime_color_green)
            taskNoteView.setTextColor(colorStateList)
            TextViewCompat.setCompoundDrawableTintList(taskNoteView, colorStateList)
            taskNoteView.setBackgroundResource(R.drawable.ic_shape_task_input_field_green_bg)
            var noteTitle: String? = ""
            try {
                // If reading the title fails, the chip keeps the green style with empty text.
                noteTitle = taskNotes!![0].noteTitle
            } catch (e: Exception) {
                e.printStackTrace()
            }
            taskNoteView.text = noteTitle
        }
    }

    /**
     * Sends the guids of the notes already linked to the search screen. The picked note comes back
     * in onActivityResult under request code 1007.
     */
    private fun openNoteSearch() {
        val ids = ArrayList<String?>()
        taskNotes?.apply {
            for (taskNote in this) {
                ids.add(taskNote.noteGuid)
            }
        }
        startActivityForResult(TaskNoteSearchActivity.createIntent(context, ids), 1007)
    }

    /**
     * Maps priority 3, 2 and 1 to the high, medium and low strings, icons and field backgrounds. A
     * value of 0, or any other value, shows the "none" icon in grey with empty text and no
     * background.
     */
    private fun updatePriorityView() {
        val colorStateList: ColorStateList?
        val selectedPriorityLevel: String
        val drawableResId: Int
        val backgroundRes: Int
        when (priority) {
            3 -> {
                colorStateList =
                    AppCompatResources.getColorStateList(context!!, R.color.evertime_color_red)
                selectedPriorityLevel = getString(R.string.task_high_priority)
                drawableResId = R.drawable.ic_new_task_priority_high
                backgroundRes = R.drawable.ic_shape_task_input_field_red_bg
            }
            2 -> {
                colorStateList =
                    AppCompatResources.getColorStateList(context!!, R.color.evertime_color_orange)
                selectedPriorityLevel = getString(R.string.task_medium_priority)
                drawableResId = R.drawable.ic_new_task_priority_medium
                backgroundRes = R.drawable.ic_shape_task_input_field_orange_bg
            }
            1 -> {
                colorStateList =
                    AppCompatResources.getColorStateList(context!!, R.color.evertime_color_blue)
                selectedPriorityLevel = getString(R.string.task_low_priority)
                drawableResId = R.drawable.ic_new_task_priority_low
                backgroundRes = R.drawable.ic_shape_task_input_field_blue_bg
            }
            else -> {
                colorStateList =
                    AppCompatResources.getColorStateList(context!!, R.color.evertime_color_707080)
                selectedPriorityLevel = ""
                drawableResId = R.drawable.ic_new_task_priority_none
                backgroundRes = 0
            }
        }
        priorityView.setTextColor(colorStateList)
        priorityView.setCompoundDrawablesWithIntrinsicBounds(drawableResId, 0, 0, 0)
        TextViewCompat.setCompoundDrawableTintList(priorityView, colorStateList)
        priorityView.setBackgroundResource(backgroundRes)
        priorityView.text = selectedPriorityLevel
    }

    /**
     * Rewrites the placeholder. With a positive due time it names the list and the day, using the
     * "today" string when the date is today and a formatted date otherwise. Without one it names
     * only the list. For the inbox it first reloads taskListTitle from resources.
     */
    private fun updateHint() {
        if (StringUtils2.isEqual(taskListGuid, "default")) {
            taskListTitle = getString(R.string.task_inbox)
        }
        val hintText: String
        // Only positive values produce the hint with a date.
        if (dueTime > 0) {
            val day: String = if (DateUtils.isToday(dueTime)) {
                getString(R.string.task_today)
            } else {
                DateUtils2.formatTime(
                    dueTime, true,
                    context!!.getString(R.string.task_time_format_today_with_hour),
                    context!!.getString(R.string.task_time_format_with_year),
                    context!!.getString(R.string.task_time_format_without_year)
                )
            }
            hintText = getString(R.string.add_task_with_due_time, taskListTitle, day)
        } else {
            hintText = getString(R.string.add_task_without_due_time, taskListTitle)
        }
        inputEdit.hint = hintText
    }

    /**
     * Assembles the Task to save from the current fields. The title is the trimmed input,
     * taskState is always 1 and the rfc source flag is always set. The reminder is recomputed here
     * from dueTime and reminderType rather than taken as stored.
     */
    private fun buildTask(): Task {
        val taskName = inputEdit.text.toString().trim { it <= ' ' }
        val builder = Task.newTask()
            .guid(taskGuid)
            .taskState(1)
            .taskListName(taskListTitle)
            .title(taskName)
            .dueTime(dueTime)
        var taskReminderTime = reminderTime
        // Example: dueTime at 10:00 with reminderType 3 gives 09:30. Type 6 keeps the stored
        // custom reminderTime, and 0 or an unknown type gives -1. Without a positive dueTime, the
        // stored reminderTime is used unchanged. The offsets are Int products; the largest, one
        // day, is 86,400,000 ms, which fits in an Int.
        if (dueTime > 0) {
            val dueTimeCalendar: Calendar = Calendar.getInstance()
            dueTimeCalendar.timeInMillis = dueTime
            when (reminderType) {
                1 -> {
                    taskReminderTime = dueTimeCalendar.timeInMillis
                }
                2 -> { //在截止日期前5分钟
                    taskReminderTime = dueTimeCalendar.timeInMillis - 1000 * 60 * 5
                }
                3 -> { //在截止日期前30分钟
                    taskReminderTime = dueTimeCalendar.timeInMillis - 1000 * 60 * 30
                }
                4 -> { //在截止日期前1小时
                    taskReminderTime = dueTimeCalendar.timeInMillis - 1000 * 60 * 60
                }
                5 -> { //在截止日期前1天
                    taskReminderTime = dueTimeCalendar.timeInMillis - 1000 * 60 * 60 * 24
                }
                6 -> { //自定义提醒时间
                }
                else -> taskReminderTime = -1L
            }
        }
        return builder.reminderTime(taskReminderTime)
            .setPriorityLevel(priority)
            .taskListId(taskListGuid)
            .taskReminderType(reminderType)
            .isIncludeTimeInDueTime(includeTimeInDueTime)
            .isRfcSource(true) //标记为rfc来源
            .taskNotes(taskNotes)
            .build()
    }

    /**
     * Loads the list, due time, title and priority from the launch bundle and clamps a negative
     * priority to 0. An empty guid, or one of the aggregate ids "all_task_list", "today_task" and
     * "recent_seven_day_task", becomes the inbox "default". onCreateView runs this before
     * refreshViews, so the first paint already shows the launch values.
     */
    fun initFromArguments() {
        arguments?.apply {
            taskListGuid = getString("task_list_guid_extra", null)
            dueTime = getLong("due_time_extra", -1L)
            taskListTitle = getString("task_list_title_extra", null)
            priority = getInt("task_priority_extra", 0)
            if (priority < 0) {
                priority = 0
            }
        }
        if (StringUtils2.isEmpty(taskListGuid)
            || StringUtils2.isEqual(taskListGuid, "all_task_list")
            || StringUtils2.isEqual(taskListGuid, "today_task")
            || StringUtils2.isEqual(taskListGuid, "recent_seven_day_task")
        ) {
            taskListGuid = "default"
            // Uses the application context when the fragment is not attached yet.
            if (context != null) {
                taskListTitle = context!!.getString(R.string.task_inbox)
            } else {
                taskListTitle = Evernote.getAppContext().getString(R.string.task_inbox)
            }
        }
        // Creates a fresh rule that points at this input's taskGuid as both the task and the group
        // reference, marked dirty with syncState -1. The due-time click and saveTask both read
        // taskRule with !!, so they rely on this assignment or on the rule returned under request
        // 1008.
        val guid = taskGuid
        taskRule = TaskRule().apply {
            ruleGuid = Evernote.randomUuid()
            refTaskGuid = guid
            refTaskGroupGuid = guid
            createdTime = System.currentTimeMillis()
            clientUpdateTime = System.currentTimeMillis()
            isActive = true
            dirty = 1
            syncState = -1
            copiedDate = System.currentTimeMillis()
        }
    }

    /**
     * When taskListTitle is null, as it is after saveAndExit, the returned intent carries no title
     * extra.
     */
    override fun getResultData(): Intent? {
        val intent = Intent()
        taskListTitle?.apply {
            intent.putExtra("task_list_title_extra", this)
        }
        return intent
    }

    /**
     * Back closes any open priority popup, stores the draft text and finishes, and the key is
     * consumed. Every other key returns false.
     */
    override fun handleKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (event?.keyCode == KeyEvent.KEYCODE_BACK) {
            priorityPopup?.dismiss()
            saveAndExit()
            return true
        }
        return false
    }

    /**
     * Asks for the keyboard on the input once the activity exists, only if onCreateView has
     * already bound inputEdit. Errors are only logged.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        try {
            if (this::inputEdit.isInitialized) {
                KeyboardUtils.showKeyboardDelayed(inputEdit, 1)
            }
        } catch (e: Exception) {
            EvernoteFragment.LOG.debug("TaskInputFragment set key board focus got an exception: $e", null)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Each request code matches a child screen started from onClick or openNoteSearch. Any
        // other code is passed to the superclass.
        when (requestCode) {
            1006 -> { //选择清单回调
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val guid = data.getStringExtra("selected_task_list_guid_extra")
                    if (StringUtils2.isEmpty(guid)) {
                        return
                    }
                    // The list is fetched asynchronously and the result goes to a TaskListObserver
                    // holding this fragment and the chosen guid. An empty guid returns early.
                    taskListRepository.getTaskListByGuid(guid).subscribe(TaskListObserver(this, guid))
                }
            }
            1007 -> {
                if (resultCode == Activity.RESULT_OK && data != null) {//选择关联笔记回调
                    val title = data.getStringExtra("extra_result_note_title")
                    val guid = data.getStringExtra("extra_result_note_guid")
                    // If the picked note is already linked (same guid), nothing changes. Otherwise
                    // the list is cleared before adding, so only one linked note is kept.
                    if (taskNotes != null) {
                        var hasGuid = false
                        taskNotes?.apply {
                            for (taskNote in this) {
                                if (taskNote != null && guid != null
                                    && TextUtils.equals(taskNote.noteGuid, guid)
                                ) {
                                    hasGuid = true
                                    break
                                }
                            }
                        }
                        if (hasGuid) {
                            return
                        }
                        taskNotes?.clear()
                    } else {
                        // A null list is replaced with a new one before the add below.
                        taskNotes = ArrayList()
                    }
                    val taskNote = TaskNote.newTaskNote()
                        .taskId(taskGuid)
                        .noteGuid(guid)
                        .noteTitle(title)
                        .build()
                    taskNotes?.add(taskNote)
                    updateNoteView()
                    updateReferencedIds()
                }
            }
            1008 -> { //选择到期日/重复回调
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // Marks the schedule as set by hand. From now on parseNaturalLanguage returns
                    // early, so later typing no longer overrides dueTime.
                    ruleChanged = true
                    // The rule from the set-up screen replaces the one made in initFromArguments.
                    // hasRepeatStyle is called on it with !! below, so the result is expected to
                    // carry one.
                    taskRule = data.getSerializableExtra("TASK_RULE") as TaskRule?
                    reminderTime = data.getLongExtra("REMINDER_TIME", -1L)
                    reminderType = data.getIntExtra("REMINDER_TYPE", 0)
                    dueTime = data.getLongExtra("TASK_DUE_TIME", -1L)
                    includeTimeInDueTime =
                        data.getBooleanExtra("TASK_TIME_INCLUDE", false)
                    //如果到期时间是全天，则提醒跟随到期日
                    if (dueTime == 0L) {
                        reminderTime = -1L
                        reminderType = 0
                    }
                    // Whether the rule repeats matters only for reminder type 6 below.
                    val repeatRule = taskRule!!.hasRepeatStyle()
                    // The offsets match buildTask. For type 6 on a repeating rule, the custom
                    // reminder keeps only its hour and minute, moved onto the due date. Example:
                    // due at 09:00 on some day with a custom 08:15 two days earlier gives 08:15 on
                    // the due day, with seconds taken from dueTime. Without a repeat, the custom
                    // time stays as chosen.
                    if (dueTime > 0) { //截止时间
                        val dueTimeCalendar: Calendar = Calendar.getInstance()
                        dueTimeCalendar.timeInMillis = dueTime
                        when (reminderType) {
                            1 -> {
                                reminderTime = dueTimeCalendar.timeInMillis
                            }
                            2 -> { //在截止日期前5分钟
                                reminderTime = dueTimeCalendar.timeInMillis - 1000 * 60 * 5
                            }
                            3 -> { //在截止日期前30分钟
                                reminderTime = dueTimeCalendar.timeInMillis - 1000 * 60 * 30
                            }
                            4 -> { //在截止日期前1小时
                                reminderTime = dueTimeCalendar.timeInMillis - 1000 * 60 * 60
                            }
                            5 -> { //在截止日期前1天
                                reminderTime = dueTimeCalendar.timeInMillis - 1000 * 60 * 60 * 24
                            }
                            6 -> { //自定义提醒时间
                                if (repeatRule) {
                                    val customTimeCalendar = Calendar.getInstance()
                                    customTimeCalendar.timeInMillis = reminderTime
                                    reminderTime = dueTimeCalendar.apply {
                                        set(Calendar.HOUR_OF_DAY,
                                            customTimeCalendar.get(Calendar.HOUR_OF_DAY))
                                        set(Calendar.MINUTE,
                                            customTimeCalendar.get(Calendar.MINUTE))
                                    }.timeInMillis
                                }
                            }
                            else -> reminderTime = -1L
                        }
                    }
                    // Refreshes the chip, hint and order together, because the due time drives all
                    // three.
                    updateDueTimeView()
                    updateHint()
                    updateReferencedIds()
                    // Tracks only when a positive reminder results.
                    if (reminderTime > 0) {
                        Tracker.trackEvent("task", "new_task", "alert_time_sets", null)
                    }
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * 返回时保存输入的内容并退出。
     */
    private fun saveAndExit() {
        // Non-blank text is kept in the account's tempTaskInfo so onViewCreated can restore it the
        // next time this screen opens. Whitespace-only text is not stored.
        if (!TextUtils.isEmpty(inputEdit.text.toString().trim { it <= ' ' })) { //保存输入内容，用于返回时显示。
            account.statsTracker.tempTaskInfo.setValue(inputEdit.text.toString())
        }
        taskListTitle = null
        finishActivity()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.v_space -> {
                saveAndExit()
            }
            R.id.iv_save -> {
                // Nothing is saved while the input is empty. taskListGuid must be non-null here.
                // The paywall callback decides whether saveTask writes anything.
                if (!StringUtils2.isEmpty(inputEdit.text)) {
                    PayWallChecker.getInstance()
                        .checkNewTaskHitPayWall(context, taskListGuid!!) { hasPayWall ->
                            saveTask(this, hasPayWall)
                        }
                }
            }
            R.id.tv_ai -> {
                // The launch goes through the AI paywall manager, with TaskInputInvoker wrapping
                // this fragment. The click is tracked with the Entrance taken from getWhereFrom.
                AiPaywallRemindManager.prepareLaunchAI(getHostActivity(), onLaunch = TaskInputInvoker(this))
                val whereFrom = getWhereFrom()
                val map = HashMap<String, String?>()
                map["Entrance"] = whereFrom
                Tracker.trackEvent("task", "task_creat", "AI_click", null, map)
            }
            R.id.tv_due_time -> {
                Tracker.trackEvent("task", "new_task", "due_time_sets", null)
                // Before the set-up screen opens, the rule receives a snapshot of the draft:
                // trimmed title, list, reminder, priority and notes. The rule and the current
                // schedule go out as extras and come back under request 1008 with the same keys.
                taskRule!!.setBasicProp(
                    TaskBasicProp(
                        inputEdit.text.toString().trim { it <= ' ' },
                        taskListGuid!!,
                        taskListTitle,
                        includeTimeInDueTime,
                        "",
                        reminderTime,
                        reminderType,
                        priority,
                        taskNotes
                    )
                )
                val rule = taskRule
                val intent = Intent(context, TaskSetUpActivity::class.java)
                if (rule != null) {
                    intent.putExtra("TASK_RULE", rule)
                }
                intent.putExtra("REMINDER_TIME", reminderTime)
                intent.putExtra("REMINDER_TYPE", reminderType)
                intent.putExtra("TASK_DUE_TIME", dueTime)
                intent.putExtra("WHERE_FROM", 1)
                intent.putExtra("TASK_TIME_INCLUDE", includeTimeInDueTime)
                startActivityForResult(intent, 1008)
            }
            // The chosen list comes back under request 1006.
            R.id.tv_task_list -> {
                startActivityForResult(
                    TaskListActivity.createIntent(context, taskListGuid, taskListTitle),
                    1006
                )
            }
            R.id.tv_task_priority -> {
                showPriorityPopup(false)
            }
            R.id.tv_task_note -> {
                Tracker.trackEvent("task", "new_task", "related_note_sets", null)
                // When there is no paywall, an empty note list opens the search directly. An
                // existing link opens the menu with the view, reset and cancel items instead.
                val checker = PayWallChecker.getInstance()
                val currentContext = context
                val activity = mActivity
                getAccount()
                checker.checkIfTaskNoteHitPayWall(currentContext, activity, object : PayWallChecker.PayWallCallback {
                    override fun onResult(hasPayWall: Boolean) {
                        if (!hasPayWall) { //判断权益
                            if (taskNotes!!.isEmpty()) {
                                openNoteSearch()
                            } else {
                                showNoteMenu(this@TaskInputFragment)
                            }
                        }
                    }
                })
            }
            else -> {
            }
        }
    }

    @Nullable
    override fun onCreateView(
        @NonNull inflater: LayoutInflater,
        @Nullable container: ViewGroup?,
        @Nullable savedInstanceState: Bundle?
    ): View {
        val contentView = View.inflate(context, R.layout.task_input_layout, null)
        // Arguments are read before any view is touched, so refreshViews sees the launch list, due
        // time and priority.
        initFromArguments()
        spaceView = contentView.findViewById(R.id.v_space)
        backgroundView = contentView.findViewById(R.id.v_background)
        referencedFlow = contentView.findViewById(R.id.cl_flow)
        inputEdit = contentView.findViewById(R.id.et_input)
        saveButton = contentView.findViewById(R.id.iv_save)
        dueTimeView = contentView.findViewById(R.id.tv_due_time)
        taskListView = contentView.findViewById(R.id.tv_task_list)
        taskNoteView = contentView.findViewById(R.id.tv_task_note)
        priorityView = contentView.findViewById(R.id.tv_task_priority)
        aiView = contentView.findViewById(R.id.tv_ai)
        //AI输出开关
        val aigcAigroupSwitch = AiFeatureGate.isAiAvailable()
        aiView.visibility = if (aigcAigroupSwitch) View.VISIBLE else View.GONE
        //关联笔记开关
        val businessOpen = account.getAccountInfo().canAccessBusiness()
        // The note chip is hidden when canAccessBusiness is true and shown otherwise.
        taskNoteView.visibility = if (businessOpen) View.GONE else View.VISIBLE
        spaceView.setOnClickListener(this)
        saveButton.setOnClickListener(this)
        dueTimeView.setOnClickListener(this)
        taskListView.setOnClickListener(this)
        taskNoteView.setOnClickListener(this)
        priorityView.setOnClickListener(this)
        aiView.setOnClickListener(this)
        refreshViews()
        return contentView
    }

    /**
     * "View" opens the first linked note. "Reset" reopens the search, and the new pick replaces
     * the link on return. "Cancel" unlinks every note and reorders the chips. Every path dismisses
     * the menu, and unknown items return false.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.task_note_view -> {
                Tracker.trackEvent("task", "new_task", "view_note", null)
                if (!CollectionUtil.isCollectionEmpty(taskNotes)) {
                    val taskNote = taskNotes?.get(0)
                    if (taskNote != null) {
                        TaskNoteUtil.openLinkedNote(context,
                                taskNote.noteGuid,
                                childFragmentManager)
                    }
                }
                noteMenu.dismiss()
                return true
            }
            R.id.task_note_reset -> {
                Tracker.trackEvent("task", "new_task", "update_note", null)
                openNoteSearch()
                noteMenu.dismiss()
                return true
            }
            R.id.task_note_cancel -> {
                Tracker.trackEvent("task", "new_task", "cancel_relation", null)
                taskNotes?.clear()
                updateNoteView()
                updateReferencedIds()
                noteMenu.dismiss()
                return true
            }
        }
        noteMenu.dismiss()
        return false
    }

    override fun onViewCreated(@NonNull view: View,@Nullable savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        inputEdit.addTextChangedListener(inputWatcher)
        // The IME "next" action saves through the same path as the save button. An empty box is
        // filled with the default label first, so the emptiness check in onClick does not skip the
        // save. enterPressed records that the save came from the keyboard.
        inputEdit.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                if (StringUtils2.isEmpty(inputEdit.text)) {
                    inputEdit.setText(R.string.task_new_label)
                }
                enterPressed = true
                saveButton.performClick()
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }
        // Caps the input at 200 characters.
        inputEdit.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(200))
        // Restores the draft stored by saveAndExit, then removes it so it is used only once.
        // setText fires the watcher attached above, so a restored draft is also scanned for "!"
        // and times.
        val task = account.statsTracker.tempTaskInfo.value
        if (!TextUtils.isEmpty(task)) {
            inputEdit.setText(task)
        }
        account.statsTracker.tempTaskInfo.remove()
    }

    /**
     * 监控输入框的文字内容并做相应的展示
     */
    private val inputWatcher: TextWatcher = object : TextWatcher {
        // Runs after every edit. It tints the save button green when there is text and grey
        // otherwise, checks for a typed "!" and runs time parsing. A parsing error is logged
        // without undoing the tint or the priority check.
        override fun afterTextChanged(s: Editable?) {
            try {
                s?.apply {
                    val leng = s.length
                    val colorId: Int =
                        if (leng > 0) R.color.evertime_color_green else R.color.evertime_color_cecedb
                    val colorStateList: ColorStateList? =
                        AppCompatResources.getColorStateList(inputEdit.context, colorId)
                    saveButton.backgroundTintList = colorStateList
                    val name = s.toString()
                    //监听!号 推荐优先级
                    if (name.length > 0) {
                        setTaskPriorityByInput(name, name.length)
                    }
                    //自然语言解析
                    try {
                        parseNaturalLanguage(s, name)
                    }catch (e:Exception){
                        EvernoteFragment.LOG.debug("error nlp", null)
                    }
                }
            } catch (e: Exception) {
                EvernoteFragment.LOG.debug("error afterTextChanged", null)
            }

        }

        override fun beforeTextChanged(
            s: CharSequence?,
            start: Int,
            before: Int,
            count: Int
        ) {
        }

        override fun onTextChanged(
            s: CharSequence?,
            start: Int,
            before: Int,
            count: Int
        ) {
        }
    }

    /**
     * 监听用户主动输入的！号的
     *
     * @param leng 输入框文字的长度
     */
    private fun setTaskPriorityByInput(name: String, leng: Int) {
        // Only the character just before the cursor counts. A "!" or full-width "！" typed anywhere
        // triggers the prompt, while one earlier in the text does not unless the cursor sits right
        // after it. The work is posted to inputEdit, so it runs after the current text change
        // completes.
        try {
            val currentPosition = inputEdit.selectionStart
            if (currentPosition < 1 || currentPosition > leng) {
                return
            }
            val endWord = name[currentPosition - 1]

            if (endWord == '!' || endWord == '！') {
                inputEdit.post(DelegatingRunnable(this, 0))
                trackPriority("task", "task_title", "priority_show", -1)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            EvernoteFragment.LOG.debug("error setTaskPriorityByInput", null)
        }
    }

    /**
     * Does nothing unless the fragment is resumed, or when a popup is already showing. A new popup
     * opens at the current priority, anchored to the background view, with priority_set passed on
     * to TaskInputBooleanInvoker.
     */
    private fun showPriorityPopup(priority_set: Boolean) {
        if (!isResumed) {
            return
        }
        if (priorityPopup != null && priorityPopup!!.isShowing) {
            return
        }
        priorityPopup = TaskPriorityChoosePopup(context!!, priority,
                TaskInputBooleanInvoker(this, priority_set))
        priorityPopup?.showAt(backgroundView, true)
    }

    /**
     * On each sync-complete event, the current list is fetched again by guid and handed to
     * TaskListObserver. taskListGuid must be non-null here.
     */
    @Keep
    @RxBusSubscribe
    fun syncCompleteRefresh(event: SyncCompleteEvent) {
        val oldGuid = taskListGuid
        taskListRepository.getTaskListByGuid(oldGuid!!).subscribe(TaskListObserver(this, oldGuid))
    }

    /**
     * After the set-up screen has set the schedule (ruleChanged), typing no longer changes it.
     * Empty text restores the launch due time.
     */
    private fun parseNaturalLanguage( s: Editable, name: String) {
        if (ruleChanged) return
        if (name.isEmpty()) {
            resetDueTime()
            return
        }
        val selectionStart = inputEdit.selectionStart
        val selectionEnd = inputEdit.selectionEnd
        // Only the first result is used. A year outside 2000 to 2099 discards the parse, resets
        // the due time and restores the cursor.
        val timeResults: List<TimeResult>? = nlpParser.parse(name)
        if (timeResults?.isNotEmpty() == true) {
            val result = timeResults[0]
            val timeTexts: List<String> = result.getTimeTexts()
            val withoutTime = result.isWithoutTime()
            val timeUnits: IntArray = result.getTimeUnits()
            if (timeUnits[0] >= 2100 || timeUnits[0] < 2000) {
                resetDueTime()
                selectTextSafely(inputEdit, selectionStart, selectionEnd)
                return
            }
            // Units are clamped before use: month unit 3 becomes Calendar.MONTH 2, which is March;
            // a day unit of 0 becomes 1; a negative hour, minute or second becomes 0.
            calendar.clear()
            calendar[Calendar.YEAR] = Math.max(timeUnits[0], 0)
            calendar[Calendar.MONTH] = Math.max(timeUnits[1] - 1, 0)
            calendar[Calendar.DATE] = Math.max(timeUnits[2], 1)
            calendar[Calendar.HOUR_OF_DAY] = Math.max(timeUnits[3], 0)
            calendar[Calendar.MINUTE] = Math.max(timeUnits[4], 0)
            calendar[Calendar.SECOND] = Math.max(timeUnits[5], 0)
            dueTime = calendar.timeInMillis
            // A parse with a clock time sets an on-time reminder (type 1). A date-only parse
            // clears the reminder.
            includeTimeInDueTime = !withoutTime
            if (includeTimeInDueTime) {
                reminderType = 1
                reminderTime = dueTime
            } else {
                reminderType = 0
                reminderTime = -1
            }
            updateDueTimeView()
            // Matched time words are highlighted in order. Each search starts where the previous
            // match ended, so a repeated phrase maps to successive occurrences. Words not found
            // are skipped.
            var endTime = 0
            for (timeText in timeTexts){
                val start = name.indexOf(timeText, endTime)
                if (start >= 0) {
                    endTime = start + timeText.length
                    s.setSpan(BackgroundColorSpan(resources.getColor(R.color.yxcommon_day_ff00c777)),
                        start,
                        endTime,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                    s.setSpan(ForegroundColorSpan(resources.getColor(R.color.task_green)),
                        start,
                        endTime,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                }
            }
            // Past the last highlight, every character style except underlines is removed.
            // Highlights left from an earlier, longer match therefore disappear from the text
            // after the current one.
            if (s.length > endTime) {
                val emptyLineStyles= s.getSpans(endTime, s.length, CharacterStyle::class.java)
                if (emptyLineStyles?.isNotEmpty() == true){
                    for (emptyStyle in emptyLineStyles) {
                        if (emptyStyle !is UnderlineSpan) {
                            s.removeSpan(emptyStyle)
                        }
                    }
                }
            }
            // Span changes can move the cursor, so the range saved before parsing is put back.
            selectTextSafely(inputEdit, selectionStart, selectionEnd)
        } else {
            resetDueTime()
            selectTextSafely(inputEdit, selectionStart, selectionEnd)
        }
    }

    /**
     * Leaves the selection alone while any UnderlineSpan is present anywhere in the text.
     * Otherwise it restores the given range; a null view does nothing.
     */
    private fun selectTextSafely(inputEdit: EditText?, startOffset: Int, endOffset: Int) {
        if(inputEdit == null){
            return
        }
        val spans = inputEdit.text.getSpans(0, inputEdit.text.length, CharacterStyle::class.java)
        if (spans?.isNotEmpty() == true && spans.any { it is UnderlineSpan }) {
            return
        } else {
            inputEdit.setSelection(startOffset, endOffset)
        }
    }


    /**
     * Called whenever parsing yields no usable time, including for empty text.
     */
    private fun resetDueTime() {
        arguments?.apply {
            // Falls back to the due time from the arguments, or -1 when that key is absent. With
            // no arguments bundle the current due time stays. The reminder is cleared as well.
            dueTime = getLong("due_time_extra", -1L)
            includeTimeInDueTime = false
            reminderType = 0
            reminderTime = -1
            updateDueTimeView()
        }

    }

    companion object {
        /**
         * The menu is created once, anchored to the note chip with the fragment as item listener,
         * and reused by later calls.
         */
        fun showNoteMenu(fragment: TaskInputFragment) {
            // Fragment 未关联 Context 时使用 Application Context
            var context: Context? = fragment.context
            if (fragment.context == null) {
                context = Evernote.getAppContext()
            }
            if (!fragment.isNoteMenuReady()) {
                fragment.noteMenu = PopupMenu(context, fragment.taskNoteView)
                fragment.noteMenu.inflate(R.menu.task_note_operation_menu)
                fragment.noteMenu.setOnMenuItemClickListener(fragment)
            }
            fragment.noteMenu.show()
        }

        /**
         * Writes nothing when the paywall check reports a hit. A repeating rule gets a new
         * repeatRuleGuid and goes to createRule together with the built task; otherwise the task
         * goes to createTask. Both paths use the same schedulers and report to SaveTaskObserver.
         * trackRepeat gets the rule or null.
         */
        fun saveTask(fragment: TaskInputFragment, hasPayWall: Boolean) {
            if (!hasPayWall) {
                if (fragment.taskRule!!.hasRepeatStyle()) {
                    fragment.repeatRuleGuid = Evernote.randomUuid()
                    trackRepeat(true, fragment.taskRule)
                    fragment.repeatTaskRepository.createRule(fragment.buildTask(),
                        fragment.taskRule!!,
                        fragment.repeatRuleGuid).compose(SchedulerHelper.applySchedulers(false, "saveTask"))
                        .subscribe(SaveTaskObserver(fragment))
                } else {
                    trackRepeat(true, null)
                    fragment.taskRepository.createTask(fragment.buildTask()).compose(
                        SchedulerHelper.applySchedulers(false, "saveTask"))
                        .subscribe(SaveTaskObserver(fragment))
                }
            }
        }

        /**
         * Opens the popup with priority_set true; the resumed and already-showing checks in
         * showPriorityPopup still apply.
         */
        fun showPriorityPopupWhenResumed(fragment: TaskInputFragment) {
            fragment.showPriorityPopup(true)
        }

        @JvmStatic
        fun showAiDialog(fragment: TaskInputFragment) {
            val activity = fragment.requireActivity()
            val text = fragment.inputEdit.text.toString()
            val title = fragment.taskListTitle
            val guid = fragment.taskListGuid
            // Callback from the dialog. When the notes, list guid and list title are all empty,
            // the dialog just closes. Otherwise the choice is tracked and the task-count paywall
            // is checked for notes.size new tasks before createTasks runs.
            val resultCallback: (List<String>, String, String, Int) -> Unit =
                { notes, listTitle, list, priority ->
                    if (notes.isEmpty() && list.isEmpty() && listTitle.isEmpty()) {
                        fragment.aiDialog?.dismiss()
                    } else {
                        val map = HashMap<String, String?>()
                        map["prompt"] = typeLabel(priority)
                        map["Entrance"] = fragment.getWhereFrom()
                        Tracker.trackEvent("task", "task_creat", "applicate_click", null, map)
                        PayWallChecker.getInstance().checkTaskCountHitPayWall(fragment.context, list, notes.size) {
                            createTasks(fragment, notes, list, listTitle, priority, it)
                        }
                    }
                }
            // 检查是否已经存在并显示 TaskAIDialogFragment
            val existingFragment = activity.supportFragmentManager.findFragmentByTag("TaskAIDialogFragment")
            // A visible dialog with the same tag is reused instead of stacking another. A hidden
            // leftover is removed first, so show can add a fresh one under the tag.
            if (existingFragment != null) {
                if (existingFragment.isVisible) {
                    fragment.aiDialog = existingFragment as TaskAIDialogFragment
                    return
                } else {
                    runCatching {
                        activity.supportFragmentManager.beginTransaction()
                            .remove(existingFragment)
                            .commitNowAllowingStateLoss()
                    }
                }

            }
            // The dialog receives the current text, list title and guid. The title and guid keys
            // are left out when those values are null.
            val aiDialogFragment = TaskAIDialogFragment().apply {
                arguments = Bundle().apply {
                    putInt("TYPE_KEY", 1)
                    putString("TYPE_INPUT_KEY", text ?: "")
                    if (title != null) putString("TYPE_TITLE_KEY", title)
                    if (guid != null) putString("TYPE_GUID_KEY", guid)
                }
            }
            aiDialogFragment.resultCallback = resultCallback
            aiDialogFragment.show(activity.supportFragmentManager, "TaskAIDialogFragment")
            fragment.aiDialog = aiDialogFragment
        }

        /**
         * Runs only when there is no paywall. It closes the dialog and merges the observables from
         * createAiTasks, with at most 5 subscribed at once. Every created task shares the draft's
         * due time, reminder, notes and fragment priority. The callback's priority goes only to
         * the observer and must be non-null.
         */
        private fun createTasks(fragment: TaskInputFragment, notes: List<String>,
                                list: String,
                                listTitle: String,
                                priority: Int?,
                                isPayWall: Boolean) {
            if (!isPayWall) {
                fragment.aiDialog?.dismiss()
                Observable2.merge(
                    fragment.taskRepository.createAiTasks(
                        notes,
                        list,
                        listTitle,
                        fragment.dueTime,
                        fragment.includeTimeInDueTime,
                        fragment.reminderTime,
                        fragment.reminderType,
                        fragment.taskNotes,
                        fragment.priority
                    ),
                    5
                )
                    .subscribe(
                        TaskCreateObserver(fragment, priority!!, list, listTitle)
                    )
            }
        }

        /**
         * Sends create_task_success, with the entrance as the label and the priority label as a
         * property.
         */
        @JvmStatic
        fun reportTaskCreated(fragment: TaskInputFragment) {
            val whereFrom: String? = fragment.getWhereFrom()
            val logProp = HashMap<String, String>()
            logProp["priority"] = priorityLabel(fragment.priority)
            Tracker.trackEvent("task", "create_task_success", whereFrom, null, logProp)
        }
    }
}
