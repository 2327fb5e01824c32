/*
 * A mutable holder for one parsed intent: IntentNoteParser.parseIntent fills it, DraftNoteSource
 * hands it to a draft, and IntentNoteParser.validateNote checks it.
 */
package com.evernote.publicinterface;

import android.net.Uri;

import com.evernote.note.composer.draft.DraftResource;

import java.util.Date;
import java.util.List;

public class NoteIntentData {
    public String action;
    public String appDataKey;
    public String appDataValue;
    public String author;
    public String contentClass;
    public String guid;
    public boolean hasLinkedNotebook;
    public Double latitude;
    public Double longitude;
    public String notebookGuid;
    public String sourceApp;
    public String sourceUrl;
    public String title;
    public List<String> tags;
    public List<DraftResource> resources;
    public String content;
    public Date reminderOrder = null;
    public Date reminderTime = null;
    public Date reminderComplete = null;
    public Uri enmlUri = null;
    /**
     * Starts at 4096 and grows by the content length and by each attachment's size plus 4096.
     * validateNote compares the total with the size limit.
     */
    public long contentSize = 4096;
}
