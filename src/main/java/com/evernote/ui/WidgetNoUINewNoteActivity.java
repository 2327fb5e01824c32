/*
 * WidgetNewNoteActivity variant whose only change is reporting "WidNewNoteNoUI" as its tracking
 * name.
 */
package com.evernote.ui;

import logging2.Logger2;

public class WidgetNoUINewNoteActivity extends WidgetNewNoteActivity {

    static {
        Logger2.forClass(WidgetNoUINewNoteActivity.class);
    }

    @Override
    public String getGAName() {
        return "WidNewNoteNoUI";
    }

}
