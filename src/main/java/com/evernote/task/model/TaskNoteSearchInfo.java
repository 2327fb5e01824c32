/*
 * Holds a note's title, guid and a selection flag for search results.
 */
package com.evernote.task.model;

import androidx.annotation.Keep;

@Keep
public class TaskNoteSearchInfo {
    public String noteTitle;
    public String noteGuid;
    public boolean isSelected;
}
