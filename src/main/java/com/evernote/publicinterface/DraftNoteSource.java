/*
 * Adapts the NoteIntentData that IntentNoteParser.parseIntent builds into the DraftCallback hooks
 * that a draft editor reads. Content, tags, resources and the ENML Uri are handed back as the
 * stored fields, and getMetaInfo copies the other fields onto a MetaInfo. The class is abstract,
 * so a subclass must supply whatever DraftCallback leaves unimplemented, and it shares the context
 * and data set in the constructor.
 */
package com.evernote.publicinterface;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.evernote.Evernote;
import com.evernote.location.Address;
import com.evernote.location.Position;
import com.evernote.note.Reminder;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.draft.MetaInfo;

import broadcast.ContentClass;
import logging2.Logger2;
import com.evernote.note.composer.draft.DraftCallback;

import java.util.Date;
import java.util.List;

public abstract class DraftNoteSource extends DraftCallback {
    protected static final Logger2 LOG = Logger2.forClass(DraftNoteSource.class);
    protected Context context;
    protected NoteIntentData data;

    public DraftNoteSource(NoteIntentData noteIntentData) {
        this.context = Evernote.getAppContext();
        this.data = noteIntentData;
    }

    @Override
    public String getSimpleRichTextContent() {
        return this.data.content;
    }

    @Override
    public List<String> getTags() {
        return this.data.tags;
    }

    @Override
    public List<DraftResource> getResources() {
        return this.data.resources;
    }

    @Override
    public void getMetaInfo(MetaInfo metaInfo) {
        // Null strings are skipped rather than written, so values already in metaInfo for those
        // fields stay. The content class, by contrast, is set on every call.
        String sourceApp = this.data.sourceApp;
        if (sourceApp != null) {
            metaInfo.setSourceApplication(sourceApp);
        }
        String author = this.data.author;
        if (author != null) {
            metaInfo.setAuthor(author);
        }
        String sourceUrl = this.data.sourceUrl;
        if (sourceUrl != null) {
            metaInfo.setSourceUrl(sourceUrl);
        }
        String title = this.data.title;
        if (title != null) {
            metaInfo.setTitle(title);
        }
        metaInfo.setContentClass(ContentClass.of(this.data.contentClass));
        NoteIntentData noteIntentData = this.data;
        // A position is set only when both coordinates are present, and always with an empty
        // address.
        if (noteIntentData.longitude != null && noteIntentData.latitude != null) {
            metaInfo.setPosition(new Position(this.data.latitude.doubleValue(), this.data.longitude.doubleValue())).setAddress(Address.EMPTY);
        }
        NoteIntentData noteIntentData2 = this.data;
        Date date = noteIntentData2.reminderOrder;
        // One reminder is built as soon as any of the three dates is set, with the unset ones
        // passed as null.
        if (date != null || noteIntentData2.reminderTime != null || noteIntentData2.reminderComplete != null) {
            metaInfo.setReminder(new Reminder(date, noteIntentData2.reminderTime, noteIntentData2.reminderComplete));
        }
        NoteIntentData noteIntentData3 = this.data;
        String appDataKey = noteIntentData3.appDataKey;
        if (appDataKey != null) {
            String appDataValue = noteIntentData3.appDataValue;
            // Both key and value must be non-empty. The value is stored under the content class
            // string when the content class set above is not blank, and under the given key
            // otherwise: with content class "a.b", key "k" and value "v", the entry is "a.b"
            // mapping to "v".
            if (appDataValue != null && !TextUtils.isEmpty(appDataValue) && !TextUtils.isEmpty(appDataKey)) {
                metaInfo.putAppData(!metaInfo.getContentClass().isBlank() ? metaInfo.getContentClass().getContentClass() : appDataKey, appDataValue);
            }
        }
    }

    @Override
    public Uri getSourceENMLUri() {
        return this.data.enmlUri;
    }
}
