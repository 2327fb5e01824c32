/*
 * Holds one task as a serializable record that moves between three forms: JSON fields named by the
 * SerializedName annotations, database rows read by fromCursor and written by toContentValues, and
 * the calendar-style view given by the IEventCategory overrides. Every instance is made through
 * the nested Builder, which newTask returns and whose build copies each builder field into the
 * private constructor; fromCursor and clone both take this path. Transient fields such as
 * isSelected, displayColor and taskNoteCount hold display state that Java serialization, and Gson
 * by default, leave out. A repeat rule is tracked by ruleId or rfcRuleGuid, and an occurrence
 * within it by identifyInRule, which packs an id and a due time as id_dueTime.
 */
package com.evernote.task.model;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.task.ui.presenter.TaskListColor;
import com.evernote.task.ui.presenter.TaskListColors;
import com.obnevio.task.calendar.common.IEventCategory;
import com.obnevio.task.task.model.PriorityLevel;

import bridge.CeJsBridge;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import kotlin.ranges.RangesKt;

import com.google.gson.annotations.SerializedName;

/**
 * Keep stops shrinking tools from removing or renaming the class, so reflection-based code such as
 * Gson can still find its members.
 */
@Keep
public class Task extends IEventCategory implements IOperation, CeJsBridge, Serializable, Cloneable {

    public transient boolean isSelected;

    /**
     * fromCursor always sets this to false, and clone carries the current value across.
     */
    public transient boolean isVirtual = false;

    /**
     * Starts at the main color of the default list color; getTaskListColor maps it back to a
     * TaskListColor, falling back to the default when no color matches.
     */
    public transient int displayColor = TaskListColors.INSTANCE.getDefaultColor().getMainColor();

    /**
     * A non-empty rfcRuleGuid wins over ruleId; when rfcRuleGuid is empty, ruleId is returned as
     * is, which may itself be null or empty. hasRule and ruleInfo both rely on this choice.
     */
    public String getEffectiveRuleId() {
        if (!TextUtils.isEmpty(this.rfcRuleGuid)) {
            return this.rfcRuleGuid;
        }
        return this.ruleId;
    }

    public TaskListColor getTaskListColor() {
        return TaskListColors.findColorOrDefault(displayColor);
    }

    /**
     * Serialized under the key taskGuid but stored in the guid column.
     */
    @SerializedName("taskGuid")
    public String guid;

    @SerializedName("taskListId")
    public String taskListId;
    @SerializedName("taskListTitle")
    public String taskListTitle;

    @SerializedName("parentId")
    public String parentId;
    @SerializedName("title")
    public String title;
    @SerializedName("description")
    public String description;

    /**
     * getEndTime passes this to Calendar.setTimeInMillis, so it is handled as epoch milliseconds;
     * toContentValues skips it only when it is exactly -2.
     */
    @SerializedName("dueTime")
    public long dueTime;
    /**
     * Values of 0 or below count as unset: isReminderTimeSet requires a value above 0, and
     * hasBasicPropChanged clamps negatives to 0 before comparing. toContentValues writes it only
     * when it is above -2.
     */
    @SerializedName("reminderTime")
    public long reminderTime;

    @SerializedName("createTime")
    public long createTime;
    @SerializedName("clientUpdatedTime")
    public long clientUpdatedTime;
    @SerializedName("finishedTime")
    public long finishedTime;

    @SerializedName("operation")
    public int operation;
    /**
     * The value 0 means finished for isFinished and isTaskFinished, and getIFinishTime reports no
     * finish time for 1.
     */
    @SerializedName("state")
    public int taskState;
    @SerializedName("sortIndex")
    public int sortIndex;
    @SerializedName("importantLevel")
    public int importantLevel;
    @SerializedName("syncState")
    public int syncState;
    /**
     * May be null; clone copies each note into a new list, and taskNotesNotEquals compares notes
     * by position.
     */
    @SerializedName("taskRelatedNote")
    public List<TaskNote> taskNotes;
    /**
     * isLinkingNoteSet falls back on this count when taskNotes is null or empty; fromCursor fills
     * it from a task_note_count column or from the builder's list.
     */
    public transient int taskNoteCount;

    /**
     * The JSON key updatedTime maps to this sync time, stored as sync_time, while the column
     * updated_time holds clientUpdatedTime.
     */
    @SerializedName("updatedTime")
    public long syncTime;
    /**
     * toContentValues writes dirty and active only when non-negative, so a negative value leaves
     * the stored column untouched on update.
     */
    public transient int dirty;
    public transient int active;
    public transient boolean ignoreTaskNote;
    @SerializedName("ruleId")
    public String ruleId;
    @SerializedName("isIncludeTimeInDueTime")
    public boolean isIncludeTimeInDueTime;
    @SerializedName("reminderType")
    public int reminderType;

    @SerializedName("priorityLevel")
    @PriorityLevel
    public int priorityLevel;

    /**
     * Composite of identifyInRuleId and identifyInRuleDueTime joined by an underscore;
     * checkIdentifyInRule and the two Builder identifyInRule overloads keep the three in step.
     */
    @SerializedName("identifyInRule")
    @Nullable
    public String identifyInRule;

    @SerializedName("rfcRuleGuid")
    @Nullable
    public String rfcRuleGuid;

    @SerializedName("isRfcSource")
    public boolean isRfcSource;


    /**
     * This pair has no SerializedName, so serializers use the field names; toContentValues writes
     * these two parts to the database, not the composite.
     */
    public String identifyInRuleId;
    public long identifyInRuleDueTime;

    /**
     * Keeps identifyInRule and its two parts in step. An empty composite is rebuilt from the
     * parts when the id part is set; for example, id "abc" and due time 5 give "abc_5". A set composite is split back into
     * the parts only when a part is missing. Any parse failure is swallowed, leaving whatever was
     * assigned before it.
     */
    public void checkIdentifyInRule() {
        // Catches failures from the split, such as a composite with no underscore (array index out
        // of bounds) or a time part that is not a number (NumberFormatException).
        try {
            if (identifyInRule == null || identifyInRule.isEmpty()) {
                if (TextUtils.isEmpty(identifyInRuleId)) return;
                identifyInRule = identifyInRuleId + "_" + identifyInRuleDueTime;
                return;
            }
            // Splitting only when a part is missing or the due time is not positive means a
            // complete pair is never overwritten by the composite, even if the two disagree.
            if (identifyInRuleId == null || identifyInRuleId.isEmpty() || identifyInRuleDueTime <= 0) {
                // For abc_5 the split gives abc and 5; only the first two pieces are read.
                String[] split = identifyInRule.split("_");
                identifyInRuleId = split[0];
                identifyInRuleDueTime = Long.parseLong(split[1]);
            }
        } catch (Exception e) {
        }
    }


    /**
     * Always true for a task, whatever its due time.
     */
    @Override
    public boolean inOneDay() {
        return true;
    }

    /**
     * Returns true for a null argument, otherwise true when any compared field differs: state, due
     * time and its time flag, title, reminder time, reminder type, notes, description, list id,
     * list title and priority. Reminder times are clamped to at least 0 first, so -1 and 0 count
     * as equal. The guid, timestamps, sync state, rule ids and sortIndex are not compared.
     */
    public boolean hasBasicPropChanged(@Nullable Task existTask) {
        if (existTask == null) return true;
        return !(existTask.taskState == taskState && existTask.dueTime == dueTime
                && existTask.isIncludeTimeInDueTime == isIncludeTimeInDueTime
                && !notEquals(existTask.title, title) &&
                RangesKt.coerceAtLeast(reminderTime, 0L) == RangesKt.coerceAtLeast(existTask.reminderTime, 0L)
                && existTask.reminderType == reminderType
                && !taskNotesNotEquals(existTask.taskNotes)
                && !notEquals(existTask.description, description) && !notEquals(existTask.taskListId, taskListId)
                && !notEquals(existTask.taskListTitle, taskListTitle)
                &&  existTask.priorityLevel == priorityLevel
        );
    }


    /**
     * No notes are set on the builder in fromCursor, so with getCount false taskNoteCount comes
     * out as 0.
     */
    public static Task fromCursor(Cursor cursor) {
        return fromCursor(cursor, false);
    }

    /**
     * Reads the cursor's current row, so the caller must position the cursor first; returns null
     * for a null cursor. getColumnIndex gives -1 for a missing column, the case the suppressed
     * Range check warns about, so every column read here is assumed present, and task_note_count
     * is read only when getCount is true.
     */
    @SuppressLint("Range")
    public static Task fromCursor(Cursor cursor, boolean getCount) {
        if (null == cursor) {
            return null;
        }

        // The two-argument identifyInRule rebuilds the composite from its stored parts and blanks
        // it when the id is empty or the due time is not positive; integer columns equal to 1
        // become true flags.
        Builder builder = Task.newTask()
                .guid(cursor.getString(cursor.getColumnIndex("guid")))
                .taskListId(cursor.getString(cursor.getColumnIndex("task_list_id")))
                .taskListName(cursor.getString(cursor.getColumnIndex("task_list_title")))
                .parentId(cursor.getString(cursor.getColumnIndex("parent_id")))
                .title(cursor.getString(cursor.getColumnIndex("title")))
                .description(cursor.getString(cursor.getColumnIndex("description")))
                .dueTime(cursor.getLong(cursor.getColumnIndex("due_time")))
                .reminderTime(cursor.getLong(cursor.getColumnIndex("reminder_time")))
                .createTime(cursor.getLong(cursor.getColumnIndex("create_time")))
                .clientUpdatedTime(cursor.getLong(cursor.getColumnIndex("updated_time")))
                .finishedTime(cursor.getLong(cursor.getColumnIndex("finished_time")))
                .taskState(cursor.getInt(cursor.getColumnIndex("task_state")))
                .syncTime(cursor.getLong(cursor.getColumnIndex("sync_time")))
                .syncState(cursor.getInt(cursor.getColumnIndex("sync_state")))
                .dirty(cursor.getInt(cursor.getColumnIndex("dirty")))
                .active(cursor.getInt(cursor.getColumnIndex("active")))
                .taskRuleId(cursor.getString(cursor.getColumnIndex("rule_id")))
                .setPriorityLevel(cursor.getInt(cursor.getColumnIndex("priority_level")))
                .isIncludeTimeInDueTime(cursor.getInt(cursor.getColumnIndex("is_include_time_in_due_time")) == 1)
                .taskReminderType(cursor.getInt(cursor.getColumnIndex("reminder_type")))
                .identifyInRule(cursor.getString(cursor.getColumnIndex("identify_in_rule_id")),
                        cursor.getLong(cursor.getColumnIndex("identify_in_rule_due_time")))
                .rfcRuleGuid(cursor.getString(cursor.getColumnIndex("rfc_rule_guid")))
                .isRfcSource(cursor.getInt(cursor.getColumnIndex("is_rfc_source")) == 1)
                .isVirtual(false);
        // getCount expects a query that adds a task_note_count column to the row.
        if (getCount) {
            builder.taskNoteCount(cursor.getInt(cursor.getColumnIndex("task_note_count")));
        } else {
            builder.taskNoteCount(null != builder.taskNotes ? builder.taskNotes.size() : 0);
        }


        return builder.build();

    }

    /**
     * Maps fields to column values for an insert or update; a column left out of the result keeps
     * its stored value on update. The call also changes this task: an empty title, ruleId,
     * identifyInRule or rfcRuleGuid is replaced with an empty string.
     */
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        // Without a guid, a value from randomUuid goes into the row, but this.guid stays empty, so
        // the new id is seen only in the returned values.
        if (!TextUtils.isEmpty(this.guid)) {
            cv.put("guid", this.guid);
        } else {
            cv.put("guid", Evernote.randomUuid());
        }

        if (!TextUtils.isEmpty(this.taskListId)) {
            cv.put("task_list_id", this.taskListId);
        }

        if (!TextUtils.isEmpty(this.taskListTitle)) {
            cv.put("task_list_title", this.taskListTitle);
        }

        // parent_id and description are written as SQL NULL when absent, clearing any stored
        // value, while list id and list title are simply omitted.
        if (!TextUtils.isEmpty(this.parentId)) {
            cv.put("parent_id", this.parentId);
        } else {
            cv.putNull("parent_id");
        }

        if (TextUtils.isEmpty(this.title)) {
            this.title = "";
        }
        cv.put("title", this.title);

        cv.put("priority_level", this.priorityLevel);

        // Unlike parent_id, an empty description is kept as an empty string; only null becomes
        // NULL.
        if (null != this.description) {
            cv.put("description", this.description);
        } else {
            cv.putNull("description");
        }

        // -2 is the skip marker for dueTime, while reminderTime is skipped for any value of -2 or
        // below: -1 is written, -2 and -3 are not.
        if (this.dueTime != -2) {
            cv.put("due_time", this.dueTime);
        }

        if (this.reminderTime > -2) {
            cv.put("reminder_time", this.reminderTime);
        }

        // Creation, update and sync times of 0 or below are left out; finishedTime is written for
        // any nonzero value, negatives included.
        if (this.createTime > 0) {
            cv.put("create_time", this.createTime);
        }
        if (this.clientUpdatedTime > 0) {
            cv.put("updated_time", this.clientUpdatedTime);
        }
        if (this.finishedTime != 0) {
            cv.put("finished_time", this.finishedTime);
        }
        if (this.syncTime > 0) {
            cv.put("sync_time", this.syncTime);
        }
        // A negative sync state, task state or reminder type leaves its column unchanged.
        if (this.syncState >= 0) {
            cv.put("sync_state", this.syncState);
        }
        if (this.taskState >= 0) {
            cv.put("task_state", this.taskState);
        }
        if (this.active >= 0) {
            cv.put("active", this.active);
        }
        if (this.dirty >= 0) {
            cv.put("dirty", this.dirty);
        }
        if (TextUtils.isEmpty(this.ruleId)) {
            this.ruleId = "";
        }
        // Rows written from a Task always carry data_type 0.
        cv.put("data_type", 0);

        cv.put("rule_id", this.ruleId);
        cv.put("is_include_time_in_due_time", this.isIncludeTimeInDueTime ? 1 : 0);
        if (this.reminderType >= 0) {
            cv.put("reminder_type", this.reminderType);
        }
        if (TextUtils.isEmpty(this.identifyInRule)) this.identifyInRule = "";

        // The composite is stored as its two parts, which fromCursor joins back together.
        cv.put("identify_in_rule_id", this.identifyInRuleId);
        cv.put("identify_in_rule_due_time", this.identifyInRuleDueTime);

        if (TextUtils.isEmpty(this.rfcRuleGuid)) this.rfcRuleGuid = "";

        cv.put("rfc_rule_guid", this.rfcRuleGuid);

        cv.put("is_rfc_source", this.isRfcSource ? 1 : 0);
        return cv;
    }

    /**
     * Null-aware string inequality: two nulls are equal, a null differs from any string, otherwise
     * String.equals decides, so an empty string and null count as different.
     */
    private boolean notEquals(String switches, String dex) {
        if (switches == null && dex == null) {
            return false;
        }
        if (switches == null || dex == null) {
            return true;
        }
        return !switches.equals(dex);
    }

    /**
     * Builds a new Task through the Builder with a new list holding a clone of each note, so
     * changes to the copy's notes do not reach the original; a null or empty notes list becomes an
     * empty list. identifyInRule goes through the one-argument Builder overload, which splits it
     * into its parts and throws if the time part is not a number. isSelected, displayColor and
     * ignoreTaskNote start from their defaults in the copy.
     */
    @Override
    @NonNull
    public Task clone() {
        try {
            super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
        ArrayList<TaskNote> clone = new ArrayList<>();
        if (taskNotes != null && !taskNotes.isEmpty()) {
            for (TaskNote e : taskNotes) {
                clone.add(e.clone());
            }
        }
        return Task.newTask()
                .guid(guid)
                .taskListId(taskListId)
                .taskListName(taskListTitle)
                .parentId(parentId)
                .title(title)
                .description(description)
                .dueTime(dueTime)
                .reminderTime(reminderTime)
                .createTime(createTime)
                .clientUpdatedTime(clientUpdatedTime)
                .finishedTime(finishedTime)
                .operation(operation)
                .taskState(taskState)
                .sortIndex(sortIndex)
                .importantLevel(importantLevel)
                .syncState(syncState)
                .taskNotes(clone)
                .taskNoteCount(taskNoteCount)
                .syncTime(syncTime)
                .dirty(dirty)
                .active(active)
                .taskRuleId(ruleId)
                .isIncludeTimeInDueTime(isIncludeTimeInDueTime)
                .taskReminderType(reminderType)
                .setPriorityLevel(priorityLevel)
                .identifyInRule(identifyInRule)
                .rfcRuleGuid(rfcRuleGuid)
                .isRfcSource(isRfcSource)
                .isVirtual(isVirtual)
                .build();
    }

    public boolean isReminderTimeSet() {
        return reminderTime > 0;
    }

    /**
     * Order-sensitive: the same notes in another order count as changed. Each pair at the same
     * index must pass TaskNote.equals and also have equal noteTitle values.
     */
    private boolean taskNotesNotEquals(List<TaskNote> newTaskNotes) {
        if (taskNotes == null && newTaskNotes == null) {
            return false;
        }
        if (taskNotes == null || newTaskNotes == null) {
            return true;
        }
        if (taskNotes.size() != newTaskNotes.size()) {
            return true;
        }
        for (int i = 0; i < taskNotes.size(); i++) {
            TaskNote existTaskNote = taskNotes.get(i);
            TaskNote newTaskNote = newTaskNotes.get(i);
            if (!existTaskNote.equals(newTaskNote) || notEquals(existTaskNote.noteTitle, newTaskNote.noteTitle)) {
                return true;
            }
        }
        return false;
    }

    @NonNull
    @Override
    public String getIGuid() {
        return guid;
    }

    @Override
    @NonNull
    public String getITitle() {
        return title;
    }

    @Override
    public long getICreateTime() {
        return createTime;
    }

    @Override
    public long getUpdateTime() {
        return clientUpdatedTime;
    }

    /**
     * State 1 reports 0 whatever finishedTime holds; every other state returns finishedTime as is.
     */
    @Override
    public long getIFinishTime() {
        if (taskState == 1) {
            return 0;
        }
        return finishedTime;
    }

    @Override
    public boolean isAllDay() {
        return !isIncludeTimeInDueTime;
    }

    @Override
    public boolean isFinished() {
        return taskState == 0;
    }

    @Override
    public long getStartTime() {
        return dueTime;
    }

    /**
     * A task with a time spans 15 minutes (900000 ms) from dueTime. An all-day task ends one
     * millisecond before the local midnight that follows its due day, so a due time at any hour of
     * a day gives 23:59:59.999 of that day. A dueTime of 0 or below uses the current day instead.
     */
    @Override
    public long getEndTime() {
        if (isIncludeTimeInDueTime) {
            return dueTime + 900000;
        }
        long defaultTodayMax = dueTime;
        Calendar instance = Calendar.getInstance();
        if (defaultTodayMax > 0) {
            instance.setTimeInMillis(defaultTodayMax);
        }
        instance.set(Calendar.HOUR_OF_DAY, 0);
        instance.set(Calendar.MINUTE, 0);
        instance.set(Calendar.SECOND, 0);
        instance.set(Calendar.MILLISECOND, 0);
        instance.add(Calendar.DATE, 1);
        // Subtracting 1 keeps the end inside the due day rather than on the next midnight.
        return instance.getTimeInMillis() - 1;
    }

    /**
     * True when either rfcRuleGuid or ruleId is non-empty, as chosen by getEffectiveRuleId.
     */
    public boolean hasRule() {
        return getEffectiveRuleId() != null && !getEffectiveRuleId().isEmpty();
    }

    public boolean isTaskFinished() {
        return taskState == 0;
    }

    /**
     * Copies each builder field by reference, so the new Task shares the builder's notes list.
     */
    private Task(Builder builder) {
        this.guid = builder.guid;
        this.taskListId = builder.taskListId;
        this.taskListTitle = builder.taskListName;
        this.parentId = builder.parentId;
        this.title = builder.title;
        this.description = builder.description;
        this.dueTime = builder.dueTime;
        this.reminderTime = builder.reminderTime;
        this.createTime = builder.createTime;
        this.clientUpdatedTime = builder.clientUpdatedTime;
        this.finishedTime = builder.finishedTime;
        this.operation = builder.operation;
        this.taskState = builder.taskState;
        this.sortIndex = builder.sortIndex;
        this.importantLevel = builder.importantLevel;
        this.syncState = builder.syncState;
        this.taskNotes = builder.taskNotes;
        this.taskNoteCount = builder.taskNoteCount;
        this.syncTime = builder.syncTime;
        this.dirty = builder.dirty;
        this.active = builder.active;
        this.ruleId = builder.ruleId;
        this.isIncludeTimeInDueTime = builder.isIncludeTimeInDueTime;
        this.reminderType = builder.reminderType;
        this.priorityLevel = builder.priorityLevel;
        this.identifyInRule = builder.identifyInRule;
        this.rfcRuleGuid = builder.rfcRuleGuid;
        this.isRfcSource = builder.isRfcSource;
        this.identifyInRuleId = builder.identifyInRuleId;
        this.identifyInRuleDueTime = builder.identifyInRuleDueTime;
        this.isVirtual = builder.isVirtual;

    }

    /**
     * Returns 1 when taskState is 0 and 0 for any other state, so it inverts the finished code.
     */
    public int toCompleteState() {
        return isTaskFinished() ? 1 : 0;
    }

    /**
     * Gives text for logging: not repeat task, or in rule: followed by the effective rule id.
     */
    public String ruleInfo() {
        String effectiveRuleId = this.getEffectiveRuleId();
        return (TextUtils.isEmpty(effectiveRuleId) || effectiveRuleId.isEmpty()) ? "not repeat task" : "in rule: " + effectiveRuleId;
    }

    @Override
    public int getOperation() {
        return operation;
    }

    public void setOperation(int operation) {
        this.operation = operation;
    }

    /**
     * The only way to get a Builder, since its constructor is private.
     */
    public static Builder newTask() {
        return new Builder();
    }

    /**
     * 检查当前任务中是否绑定了笔记，
     * 当本地没有任务笔记列表时判断任务笔记计数
     *
     * @return true 关联了笔记，反之则没有
     */
    public boolean isLinkingNoteSet() {
        return (this.taskNotes != null && this.taskNotes.size() > 0) || (this.taskNoteCount > 0);
    }

    /**
     * True only when both the title and taskListId are null or empty; description and notes are
     * not checked.
     */
    public boolean isEmptyTask() {
        return (this.title == null || this.title.isEmpty()) && (this.taskListId == null || this.taskListId.isEmpty());
    }

    /**
     * Each setter returns the same builder, and build turns its current values into a new Task;
     * the notes list is passed on by reference, not copied.
     */
    public static final class Builder {

        private String guid;
        private String taskListId;
        private String taskListName;
        private String parentId;
        private String title;
        private String description;
        private long dueTime;
        private long reminderTime;
        private long createTime;
        private long clientUpdatedTime;
        private long finishedTime;
        private int operation;
        private int taskState;
        private int sortIndex;
        private int sortType;
        private int importantLevel;
        private int syncState;
        private List<TaskNote> taskNotes;
        private int taskNoteCount;
        private long syncTime;
        private int dirty;
        private int active;
        private String ruleId;
        private boolean isIncludeTimeInDueTime;
        private int reminderType;
        private int priorityLevel;
        @Nullable
        public String identifyInRule;

        @Nullable
        public String rfcRuleGuid;

        public boolean isRfcSource;

        public String identifyInRuleId;
        public long identifyInRuleDueTime;

        public boolean isVirtual;

        private Builder() {
        }

        public Builder guid(String guid) {
            this.guid = guid;
            return this;
        }

        public Builder taskListId(String taskListId) {
            this.taskListId = taskListId;
            return this;
        }

        public Builder taskListName(String taskListName) {
            this.taskListName = taskListName;
            return this;
        }

        public Builder parentId(String parentId) {
            this.parentId = parentId;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder description(String description) {
            this.description = description;
            return this;
        }

        public Builder dueTime(long dueTime) {
            this.dueTime = dueTime;
            return this;
        }

        public Builder reminderTime(long reminderTime) {
            this.reminderTime = reminderTime;
            return this;
        }

        public Builder createTime(long createTime) {
            this.createTime = createTime;
            return this;
        }

        public Builder clientUpdatedTime(long clientUpdatedTime) {
            this.clientUpdatedTime = clientUpdatedTime;
            return this;
        }

        public Builder finishedTime(long finishedTime) {
            this.finishedTime = finishedTime;
            return this;
        }

        public Builder operation(int operation) {
            this.operation = operation;
            return this;
        }

        public Builder taskState(int taskState) {
            this.taskState = taskState;
            return this;
        }

        public Builder sortIndex(int sortIndex) {
            this.sortIndex = sortIndex;
            return this;
        }

        public Builder sortType(int sortType) {
            this.sortType = sortType;
            return this;
        }

        public Builder importantLevel(int importantLevel) {
            this.importantLevel = importantLevel;
            return this;
        }

        public Builder syncState(int syncState) {
            this.syncState = syncState;
            return this;
        }

        public Builder taskNotes(List<TaskNote> taskNotes) {
            this.taskNotes = taskNotes;
            return this;
        }

        public Builder taskNoteCount(int taskNoteCount) {
            this.taskNoteCount = taskNoteCount;
            return this;
        }

        public Builder syncTime(long syncTime) {
            this.syncTime = syncTime;
            return this;
        }

        public Builder dirty(int dirty) {
            this.dirty = dirty;
            return this;
        }

        public Builder active(int active) {
            this.active = active;
            return this;
        }

        public Builder taskRuleId(String ruleId) {
            this.ruleId = ruleId;
            return this;
        }

        public Builder isIncludeTimeInDueTime(boolean isIncludeTimeInDueTime) {
            this.isIncludeTimeInDueTime = isIncludeTimeInDueTime;
            return this;
        }

        public Builder taskReminderType(int reminderType) {
            this.reminderType = reminderType;
            return this;
        }

        public Builder setPriorityLevel(int priorityLevel) {
            this.priorityLevel = priorityLevel;
            return this;
        }

        /**
         * Sets the composite and its parts together; for id abc and time 5 the composite is abc_5.
         * An empty id or a time of 0 or below sets the composite and id to empty strings but
         * leaves identifyInRuleDueTime as it was.
         */
        public Builder identifyInRule(String identifyInRuleId, long identifyInRuleDueTime) {
            if (identifyInRuleId == null || identifyInRuleId.isEmpty()) {
                this.identifyInRule = "";
                this.identifyInRuleId = "";
                return this;
            }
            if (identifyInRuleDueTime <= 0) {
                this.identifyInRule = "";
                this.identifyInRuleId = "";
                return this;
            }
            this.identifyInRule = identifyInRuleId + "_" + identifyInRuleDueTime;
            this.identifyInRuleId = identifyInRuleId;
            this.identifyInRuleDueTime = identifyInRuleDueTime;
            return this;
        }

        /**
         * Stores the composite as given and splits it only when it holds an underscore; null, an
         * empty string or a value without one leaves the parts unchanged. Unlike
         * checkIdentifyInRule, a time part that is not a number throws NumberFormatException to
         * the caller.
         */
        public Builder identifyInRule(@Nullable String identifyInRule) {
            this.identifyInRule = identifyInRule;
            if (identifyInRule == null) return this;
            if (identifyInRule.contains("_")) {
                String[] split = identifyInRule.split("_");
                this.identifyInRuleId = split[0];
                this.identifyInRuleDueTime = Long.parseLong(split[1]);
            }
            return this;
        }


        public Builder rfcRuleGuid(@Nullable String rfcRuleGuid) {
            this.rfcRuleGuid = rfcRuleGuid;
            return this;
        }

        public Builder isRfcSource(boolean isRfcSource) {
            this.isRfcSource = isRfcSource;
            return this;
        }

        public Builder isVirtual(boolean isVirtual) {
            this.isVirtual = isVirtual;
            return this;
        }

        public Builder isThird(boolean isThird) {
            return this;
        }

        /**
         * Each call makes a new Task from the builder's current values, so one builder can produce
         * several tasks.
         */
        public Task build() {
            return new Task(this);
        }
    }
}
