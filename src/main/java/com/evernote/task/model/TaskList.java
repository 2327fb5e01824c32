/*
 * Models a task list as it moves between a database row, JSON and the interfaces it implements.
 * fromCursor reads the current row's columns into a Builder, which copies them into a new
 * instance, and toContentValues goes the other way, filling in a missing guid or title and leaving
 * out numbers that fail its checks. Fields marked transient hold local sync and display state that
 * Java serialization, and Gson by default, leave out, so they come back at their defaults after a
 * round trip through either.
 */
package com.evernote.task.model;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.annotation.Keep;

import com.evernote.Evernote;
import com.evernote.task.ui.presenter.TaskListColors;
import com.evernote.util.StringUtils2;
import com.obnevio.R;

import bridge.CeJsBridge;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

/**
 * 任务清单实体
 *
 */

@Keep
public class TaskList implements IOperation, CeJsBridge, ITaskList, Serializable {
    @SerializedName("title")
    public String title;

    @SerializedName("color")
    public int color;//0表示不设置颜色

    @SerializedName("updatedTime")
    public long updatedTime;//最近一次更新时间

    @SerializedName("clientUpdatedTime")
    public long clientUpdatedTime;

    @SerializedName("taskListGuid")
    public String guid;

    @SerializedName("createTime")
    public long createTime;

    @SerializedName("sortType")
    public int sortType;

    @SerializedName("sortIndex")
    public int sortIndex;

    @SerializedName("specialListType")
    public int listType;

    @SerializedName("syncState")
    public int syncState;

    @SerializedName("operation")
    public int operation;

    @SerializedName("importantLevel")
    public int importantLevel;

    @SerializedName("parentId")
    public String parentId;

    /**
     * Set from the sync_time column and written back only when positive.
     */
    public transient long syncTime;

    public transient int dirty;

    public transient int active;

    /**
     * The Builder has no setter for this, so it keeps its initializer value of 1, and
     * toContentValues writes data_type as 1 without reading this field.
     */
    public transient int dataType = 1;

    /**
     * Neither fromCursor nor the Builder sets this, so it stays 0 until assigned directly, and
     * getItemCount returns it boxed.
     */
    public transient int taskCount;

    /**
     * Reads only the row the cursor currently points at, so the caller must position it first, and
     * a null cursor gives null. Both updatedTime and clientUpdatedTime take the updated_time
     * column, and operation and importantLevel are not read, so they stay 0.
     */
    public static TaskList fromCursor(final Cursor c) {
        if (c == null) {
            return null;
        }

        return newTaskList()
                .guid(c.getString(c.getColumnIndex("guid")))
                .title(c.getString(c.getColumnIndex("title")))
                .createTime(c.getLong(c.getColumnIndex("create_time")))
                .updatedTime(c.getLong(c.getColumnIndex("updated_time")))
                .clientUpdatedTime(c.getLong(c.getColumnIndex("updated_time")))
                .syncTime(c.getLong(c.getColumnIndex("sync_time")))
                .syncState(c.getInt(c.getColumnIndex("sync_state")))
                .sortType(c.getInt(c.getColumnIndex("sort_type")))
                .sortIndex(c.getInt(c.getColumnIndex("sort_index")))
                .listType(c.getInt(c.getColumnIndex("special_list_type")))
                .dirty(c.getInt(c.getColumnIndex("dirty")))
                .active(c.getInt(c.getColumnIndex("active")))
                .color(c.getInt(c.getColumnIndex("task_list_color")))
                .build();
    }

    public static Builder newTaskList() {
        return new Builder();
    }

    /**
     * A stored color of 0 means no color and returns 0 without calling TaskListColors; any other
     * value goes through TaskListColors.
     */
    public int getARGBColor() {
        if (this.color == 0) return 0;
        return TaskListColors.INSTANCE.toArgb(this.color);
    }

    @Override
    public Integer getItemCount() {
        return taskCount;
    }

    @Override
    public String getItemTitle() {
        return title;
    }

    @Override
    public String getItemGuid() {
        return guid;
    }

    @Override
    public long getUpdateTime() {
        return updatedTime;
    }

    @Override
    public int getItemIcon() {
        // Every task list shows the same icon, whatever its type or color.
        return R.drawable.ic_task_home_item;
    }

    @Override
    public int getOperation() {
        return operation;
    }

    public void setOperation(int operation) {
        this.operation = operation;
    }

    /**
     * guid, title, data_type and task_list_color are always present in the result; whether each
     * other column is present depends on the checks below.
     */
    public ContentValues toContentValues() {
        final ContentValues cv = new ContentValues();
        // A null or empty guid gets a new random UUID on each call, and the field itself is not
        // updated, so two calls give two different ids; a caller that needs the id must read it
        // from the returned values.
        if (!StringUtils2.isEmpty(guid)) {
            cv.put("guid", guid);
        } else {
            cv.put("guid", Evernote.randomUuid());
        }

        if (title == null) {
            cv.put("title", "");
        } else {
            cv.put("title", title);
        }

        // Timestamps are written only when positive, so the Builder's default of 0 leaves these
        // keys out.
        if (createTime > 0) {
            cv.put("create_time", createTime);
        }

        if (updatedTime > 0) {
            cv.put("updated_time", updatedTime);
        }

        if (syncTime > 0) {
            cv.put("sync_time", syncTime);
        }
        // These four columns accept 0 as a real value, and only a negative number is left out:
        // dirty 0 is written as 0, while dirty -1 is omitted.
        if (syncState >= 0) {
            cv.put("sync_state", syncState);
        }

        if (active >= 0) {
            cv.put("active", active);
        }

        if (listType >= 0) {
            cv.put("special_list_type", listType);
        }

        if (dirty >= 0) {
            cv.put("dirty", dirty);
        }

        // Unlike the columns above, the sort fields must be above 0, so a sortIndex of 0 is not
        // written.
        if (sortType > 0) {
            cv.put("sort_type", sortType);
        }

        if (sortIndex > 0) {
            cv.put("sort_index", sortIndex);
        }

        cv.put("data_type", 1);//tasklist
        // Color is written even when it is 0, the no-color value.
        cv.put("task_list_color", color);
        return cv;
    }

    /**
     * Copies every Builder field, and since the Builder carries neither, dataType keeps its
     * initializer value and taskCount stays 0.
     */
    private TaskList(Builder builder) {
        guid = builder.guid;
        title = builder.title;
        color = builder.color;
        updatedTime = builder.updatedTime;
        clientUpdatedTime = builder.clientUpdatedTime;
        createTime = builder.createTime;
        sortType = builder.sortType;
        sortIndex = builder.sortIndex;
        listType = builder.listType;
        importantLevel = builder.importantLevel;
        syncState = builder.syncState;
        operation = builder.operation;
        syncTime = builder.syncTime;
        dirty = builder.dirty;
        active = builder.active;
    }

    /**
     * Each setter stores its value and returns the same builder for chaining, and fields left
     * unset stay 0 or null. build makes a new TaskList on each call, so one builder can yield
     * several separate instances.
     */
    public static final class Builder {
        private String title;

        private int color;

        private long updatedTime;

        private long clientUpdatedTime;

        private String guid;

        private long createTime;

        private int sortType;

        private int sortIndex;

        private int listType;

        private int syncState;

        private int operation;

        private int importantLevel;

        private long syncTime;

        private int dirty;

        private int active;

        private Builder() {
        }

        public Builder title(String val) {
            title = val;
            return this;
        }

        public Builder color(int val) {
            color = val;
            return this;
        }


        public Builder updatedTime(long val) {
            updatedTime = val;
            return this;
        }

        public Builder clientUpdatedTime(long val) {
            clientUpdatedTime = val;
            return this;
        }

        public Builder guid(String val) {
            guid = val;
            return this;
        }


        public Builder createTime(long val) {
            createTime = val;
            return this;
        }

        public Builder sortType(int val) {
            sortType = val;
            return this;
        }

        public Builder sortIndex(int val) {
            sortIndex = val;
            return this;
        }

        public Builder listType(int val) {
            listType = val;
            return this;
        }

        public Builder syncState(int val) {
            syncState = val;
            return this;
        }

        public Builder operation(int val) {
            operation = val;
            return this;
        }

        public Builder importantLevel(int val) {
            importantLevel = val;
            return this;
        }

        public Builder syncTime(long val) {
            syncTime = val;
            return this;
        }

        public Builder dirty(int val) {
            dirty = val;
            return this;
        }

        public Builder active(int val) {
            active = val;
            return this;
        }

        public TaskList build() {
            return new TaskList(this);
        }
    }
}
