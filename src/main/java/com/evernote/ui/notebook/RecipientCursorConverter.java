/*
 * Turns the current row of an identities query into a contact, reading column 0 as the contact id
 * and column 1 as the integer contact type.
 */
package com.evernote.ui.notebook;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.messaging.Recipients;

import query.Converter;
import app.image.ContactType;

class RecipientCursorConverter implements Converter {

    RecipientCursorConverter(NotebookSharingSession session) {

    }

    @Nullable
    @Override
    public Object convert(@NonNull Cursor cursor) {
        return new Recipients.Contact(cursor.getString(0), ContactType.findByValue(cursor.getInt(1)));
    }
}
