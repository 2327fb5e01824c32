/*
 * Widget entry to the note composer. Before NewNoteActivity's onCreate runs, it marks the intent
 * as coming from a widget, tracks the launch, and shows any pending message dialog on a fresh
 * start. It then rewrites widget intent actions into the composer's own actions. Two cases also
 * add an extra: AUTO_SEND adds QUICK_SEND and NEW_QUICK_SNAPSHOT adds QUICK_NOTE. The screen is
 * exempt from the PIN lock and reports its own tracking name.
 */
package com.evernote.ui;

import android.content.Intent;
import android.os.Bundle;

import com.evernote.client.tracker.Tracker;
import com.evernote.messages.MessageManager;
import com.evernote.messages.MessageTrigger;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.util.WidgetTracker;
import logging2.Logger2;

public class WidgetNewNoteActivity extends NewNoteActivity {

    protected static final Logger2 log = Logger2.forClass(WidgetNewNoteActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before the dialog call and before super.onCreate, which both read this origin.
        mShowDialogCallOrigin = MessageTrigger.TriggerPoint.FROM_WIDGET;

        log.info("onCreate()", null);
        Intent intent = getIntent();
        intent.putExtra("extra_from_widget", true);

        Tracker.trackEvent("note", "new_note", "widget", 0L);
        WidgetTracker.trackWidgetIntent(intent);

        // Runs only on a fresh start, so recreation after rotation does not show the dialog again.
        if (savedInstanceState == null) {
            MessageManager.getInstance().showDialog(this, getAccount(), null, mShowDialogCallOrigin);
        }

        /**
         * Mapping the actions to the new ui
         * It will sink the widget action to different new activity action
         * After that we can trigger action in a unified way
         */
        String action = intent.getAction();
        if (action != null) {
            switch (action) {
                case "com.evernote.widget.action.NEW_MINDMAP_NOTE":
                    action = "com.obnevio.action.NEW_MINDMAP_NOTE";
                    break;
                case "com.google.android.gm.action.AUTO_SEND":
                    // Falls through on purpose: AUTO_SEND adds QUICK_SEND and is then mapped like
                    // CREATE_NEW_NOTE.
                    intent.putExtra("QUICK_SEND", true);
                case "com.evernote.widget.action.CREATE_NEW_NOTE_NO_UI":
                case Intent.ACTION_VIEW:
                case "com.evernote.widget.action.CREATE_NEW_NOTE":
                    action = "com.obnevio.action.CREATE_NEW_NOTE";
                    break;
                case "com.evernote.widget.action.SUPER_NOTE":
                    action = "com.obnevio.action.SUPER_NOTE";
                    break;
                case "com.evernote.widget.action.NEW_HANDWRITING":
                    action = "com.obnevio.action.NEW_HANDWRITING";
                    break;
                case "com.evernote.widget.action.NEW_PAGE_CAMERA_SNAPSHOT":
                    action = "com.obnevio.action.NEW_PAGE_CAMERA_SNAPSHOT";
                    break;
                case "com.evernote.widget.action.NEW_QUICK_SNAPSHOT":
                    // Falls through on purpose: quick snapshots add QUICK_NOTE and then use the
                    // NEW_SNAPSHOT action.
                    intent.putExtra("QUICK_NOTE", true);
                case "com.evernote.widget.action.NEW_SNAPSHOT":
                    action = "com.obnevio.action.NEW_SNAPSHOT";
                    break;
                case "com.evernote.widget.action.NEW_ATTACHMENT":
                    action = "com.obnevio.action.NEW_ATTACHMENT_NOTE";
                    break;
                case "com.evernote.widget.action.NEW_SPEECH_TO_TEXT_NOTE":
                    action = "com.obnevio.action.NEW_SPEECH_TO_TEXT_NOTE";
                    break;
                case "com.evernote.widget.action.WIDGET_OCR":
                    // The OCR action is kept unchanged.
                    action = "com.evernote.widget.action.WIDGET_OCR";
                    break;
                case "com.evernote.widget.action.NEW_VOICE_NOTE":
                    action = "com.obnevio.action.NEW_VOICE_NOTE";
                    break;
                case "com.evernote.widget.action.WIDGET_NEW_BIZ_CARD_NOTE":
                    action = "com.obnevio.action.NEW_BUSINESS_CARD_NOTE";
                    break;
                // Unknown actions are set back unchanged.
                default:
                    break;
            }
            intent.setAction(action);
        }

        // Called after the rewrite, so NewNoteActivity only ever sees the mapped action.
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    public String getGAName() {
        return "WidNewNote";
    }

}
