/*
 * Links one task to one note by their ids and keeps the note's share id and a title alongside.
 * Instances come from a cursor row or the Builder and go back to the database through
 * toContentValues. Equality and hashing use only taskId and noteGuid, so two links from the same
 * task to the same note are equal even when their titles differ.
 */
package com.evernote.task.model;

import app.util.CommonUtils;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.Objects;

import com.google.gson.annotations.SerializedName;

/**
 * 任务相关笔记
 *
 */

@Keep
public class TaskNote implements Serializable, Cloneable {
    @SerializedName("noteGuid")
    public String noteGuid;

    @SerializedName("noteShareId")
    public String noteShareId;

    @SerializedName("noteTitle")
    public String noteTitle;

    @SerializedName("taskId")
    public String taskId;

    /**
     * Same as passing false, so the task_note_title column is not read and the cursor need not
     * contain it.
     */
    public static TaskNote fromCursor(final Cursor c) {
        return fromCursor(c, false);
    }

    @SuppressLint("Range")
    public static TaskNote fromCursor(final Cursor c, final boolean withTaskTitle) {
        if (c == null) {
            return null;
        }

        final TaskNote note = TaskNote.newTaskNote()
                .taskId(c.getString(c.getColumnIndex("task_guid")))
                .noteGuid(c.getString(c.getColumnIndex("note_guid")))
                .noteShareId(c.getString(c.getColumnIndex("note_share_id")))
                .noteTitle(c.getString(c.getColumnIndex("note_title")))
                .build();
        // The task_note_title column replaces the note title only when it is non-empty and
        // differs: note_title A with task_note_title B gives B, while a null or empty value keeps
        // A.
        if (withTaskTitle) {
            String taskNoteTitle = c.getString(c.getColumnIndex("task_note_title"));
            if (!TextUtils.isEmpty(taskNoteTitle) && !TextUtils.equals(note.noteTitle, taskNoteTitle)) {
                note.noteTitle = taskNoteTitle;
            }
        }
        return note;
    }

    public TaskNote() {
    }

    public static Builder newTaskNote() {
        return new Builder();
    }

    /**
     * The returned copy is a new instance built by the Builder from the four fields, sharing the
     * same String references.
     */
    @NonNull
    @Override
    public TaskNote clone() {
        try {
            super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }

        return new Builder()
                .taskId(taskId)
                .noteGuid(noteGuid)
                .noteShareId(noteShareId)
                .noteTitle(noteTitle)
                .build();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because this compares getClass rather than using instanceof, an instance of a subclass
        // never equals a plain TaskNote.
        if (o == null || getClass() != o.getClass()) return false;
        TaskNote taskNote = (TaskNote) o;
        return taskId.equals(taskNote.taskId) &&
                noteGuid.equals(taskNote.noteGuid);
    }

    @Override
    public int hashCode() {
        return Objects.hash(taskId, noteGuid);
    }

    public ContentValues toContentValues() {
        return toContentValues(taskId);
    }

    /**
     * The task id comes from the parameter, not the field, so the same note can be written under
     * another task without changing this object, and all three note columns are put even when
     * their values are null.
     */
    public ContentValues toContentValues(final String taskId) {
        final ContentValues cv = CommonUtils.newContentValues("task_guid", taskId);
        cv.put("note_guid", noteGuid);
        cv.put("note_share_id", noteShareId);
        cv.put("note_title", noteTitle);
        return cv;
    }

    public static final class Builder {
        private String noteGuid;
        private String noteShareId;
        private String noteTitle;
        private String taskId;

        private Builder() {
        }

        public Builder noteGuid(String val) {
            noteGuid = val;
            return this;
        }

        public Builder noteShareId(String val) {
            noteShareId = val;
            return this;
        }

        public Builder noteTitle(String val) {
            noteTitle = val;
            return this;
        }

        public Builder taskId(String val) {
            taskId = val;
            return this;
        }

        public TaskNote build() {
            return new TaskNote(this);
        }
    }

    private TaskNote(Builder builder) {
        taskId = builder.taskId;
        noteGuid = builder.noteGuid;
        noteShareId = builder.noteShareId;
        noteTitle = builder.noteTitle;
    }
}
