/*
 * Pairs a list of note search entries with a flag marking them as recently used notes.
 */
package com.evernote.task.model;

import java.util.List;

public class TaskNoteSearchWrapper {
    public List<TaskNoteSearchInfo> taskNoteSearchInfos;
    public boolean isRecentlyUsedNotes;

    /**
     * Stores the given list by reference, without copying it, so later changes to that list show
     * through the wrapper.
     */
    public static TaskNoteSearchWrapper getTaskNoteSearchWrapper(final boolean isRecentlyUsedNotes, final List<TaskNoteSearchInfo> taskNoteSearchInfos) {
        TaskNoteSearchWrapper taskNoteSearchWrapper = new TaskNoteSearchWrapper();
        taskNoteSearchWrapper.isRecentlyUsedNotes = isRecentlyUsedNotes;
        taskNoteSearchWrapper.taskNoteSearchInfos = taskNoteSearchInfos;
        return taskNoteSearchWrapper;
    }
}
