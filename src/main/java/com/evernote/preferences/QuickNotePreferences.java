/*
 * Stores one quick-note draft in a shared preference file named "QuickNotePreferences", keeping
 * several drafts apart by appending a dash and a persistence key to every preference name. String
 * values are Base64-encoded on write and decoded on read, and long values are stored raw.
 * QuickNoteKey lists each stored field with its value type, and QuickNoteValues is the typed map
 * that load fills, save writes back, and fillFromNote fills from a note row. Writes go through
 * apply, so they reach disk asynchronously.
 */
package com.evernote.preferences;

import android.content.SharedPreferences;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.AppPreferences;
import com.evernote.MiscUtils;
import com.evernote.ui.helper.NoteListCursor;
import com.evernote.util.Base64Util;
import com.evernote.util.EnumValueMap;

import draft.DraftSource;
import logging2.Logger2;

import java.util.Date;

public class QuickNotePreferences {
    /**
     * True unless the app is in offline mode; it only gates the extra logging in persistNoteGuid
     * and resetAllData.
     */
    private static final boolean DEBUG = !Evernote.isOfflineMode();

    public static final int DEFAULT_VALUE = 0;

    protected static final Logger2 LOG = Logger2.forTag(QuickNotePreferences.class.getSimpleName());

    private String suffix;

    private QuickNotePreferences(String suffix) {
        // With persistence key "abc", the NOTEGUID value lives under "note-abc".
        this.suffix = '-' + suffix;
    }

    /**
     * Returns null for a null or empty key, so callers must check the result before use.
     */
    public static QuickNotePreferences create(String persistanceKey) {
        if (TextUtils.isEmpty(persistanceKey)) {
            return null;
        }

        return new QuickNotePreferences(persistanceKey);
    }

    private String prefKeyFor(QuickNoteKey key) {
        return key.mPrefKey + suffix;
    }

    private String suffixedKey(String prefKey) {
        return prefKey + suffix;
    }


    /**
     * Looks up the suffixed name and Base64-decodes it; when the name is absent the null default
     * goes straight to decodeBase64.
     */
    private String readValue(SharedPreferences prefs, QuickNoteKey key) {
        return Base64Util.decodeBase64(prefs.getString(prefKeyFor(key), null));
    }

    /**
     * A missing entry and an entry that decodes to an empty string both count as no value.
     */
    private boolean hasValue(SharedPreferences prefs, QuickNoteKey key) {
        return !TextUtils.isEmpty(readValue(prefs, key));
    }

    /**
     * A null value removes the entry, a String is Base64-encoded, and a Long is stored as is; any
     * other type is only logged and nothing is written. The editor is returned so calls can share
     * one apply.
     */
    private SharedPreferences.Editor putValue(SharedPreferences.Editor editor, QuickNoteKey key, Object value) {
        String prefKey = suffixedKey(key.mPrefKey);

        if (value == null) {
            editor.remove(prefKey);
        } else if (value instanceof String) {
            editor.putString(prefKey, Base64Util.encodeBase64((String) value));
        } else if (value instanceof Long) {
            editor.putLong(prefKey, (Long) value);
        } else {
            LOG.error("putValue: Unknown type for value:  " + value, null);
        }

        return editor;
    }

    @Nullable
    public String getNoteGuid() {
        return readValue(getPreferences(), QuickNoteKey.NOTEGUID);
    }

    /**
     * Every instance reads the same named file, and only the suffix separates one draft from
     * another.
     */
    SharedPreferences getPreferences() {
        return AppPreferences.getNamedPreferences(Evernote.getAppContext(), "QuickNotePreferences");

    }

    /**
     * Passing null loads every key. Only entries that exist are copied: string entries whose
     * decoded value is null are skipped, and long entries are read with 0 as the default. Returns
     * null only when the preference file itself is null.
     */
    @Nullable
    public QuickNoteValues load(QuickNoteKey[] requestedKeys) {
        QuickNoteValues quickNoteValues = new QuickNoteValues();
        SharedPreferences prefs = getPreferences();
        if (prefs == null) {
            return null;
        }

        String value;
        if (requestedKeys == null) {
            requestedKeys = QuickNoteKey.values();
        }
        for (QuickNoteKey key : requestedKeys) {
            String prefKey = prefKeyFor(key);
            if (prefs.contains(prefKey)) {
                if (key.isString()) {
                    value = readValue(prefs, key);
                    if (value != null) {
                        quickNoteValues.putValue(key, value);
                    }
                } else if (key.isLong()) {
                    Long longvalue = prefs.getLong(prefKey, 0);
                    if (longvalue != null) {
                        quickNoteValues.putValue(key, longvalue);
                    }
                }
            }
        }

        return quickNoteValues;
    }

    /**
     * Checks presence, not content, so a key stored with an empty string still makes the draft
     * non-empty. A null preference file counts as empty.
     */
    public boolean isEmpty() {
        SharedPreferences prefs = getPreferences();
        if (prefs != null) {
            for (QuickNoteKey key : QuickNoteKey.values()) {
                if (prefs.contains(suffixedKey(key.mPrefKey))) {
                    return false;
                }
            }
        }
        return true;
    }

    @Nullable
    public boolean hasLinkedNotebookGuid() {
        return hasValue(getPreferences(), QuickNoteKey.LINKEDNOTEBOOKGUID);
    }

    /**
     * Only the notebook key chosen by isFromLinkedNotebook is written; the other notebook key
     * keeps whatever it already held.
     */
    public void persistNoteGuid(String noteGuid, String notebookGuid, boolean isFromLinkedNotebook) {
        if (DEBUG) {
            MiscUtils.appendAndLog(new StringBuilder("persistNoteGUID - noteGuid = ").append(noteGuid).append("; persistanceKey = "),
                    suffix, LOG, null);
        }
        SharedPreferences.Editor editor = getPreferences().edit();
        putValue(editor, QuickNoteKey.NOTEGUID, noteGuid);

        QuickNoteKey nbKey = isFromLinkedNotebook ?
                QuickNoteKey.LINKEDNOTEBOOKGUID :
                QuickNoteKey.NOTEBOOKGUID;
        putValue(editor, nbKey, notebookGuid);

        // A null note guid removes NOTEGUID and stores a timestamp of 0, so isSavedRecently then
        // returns false.
        long timeCreated = noteGuid == null ? 0 : System.currentTimeMillis();
        putValue(editor, QuickNoteKey.TIMESAVED, timeCreated);

        editor.apply();
    }

    /**
     * Touches only the keys present in values; a key mapped to null is removed from the
     * preferences.
     */
    public void save(QuickNoteValues values) {
        SharedPreferences.Editor editor = getPreferences().edit();
        for (QuickNoteKey key : values.keySet()) {
            putValue(editor, key, values.getValue(key, null));
        }
        editor.apply();
    }

    /**
     * Removes every QuickNoteKey entry for this suffix only, leaving the drafts stored under other
     * persistence keys untouched.
     */
    public void resetAllData() {
        if (DEBUG) {
            MiscUtils.appendAndLog(new StringBuilder("resetAllData - persistanceKey = "), suffix, LOG, null);
        }
        SharedPreferences.Editor editor = getPreferences().edit();
        for (QuickNoteKey key : QuickNoteKey.values()) {
            editor.remove(suffixedKey(key.mPrefKey));
        }
        editor.apply();
    }

    /**
     * Requires a note guid and either notebook guid. A wait of 0 skips the age check. Otherwise,
     * with timeSaved 1000 and wait 500, the result is true at time 1400 and false at 1600 because
     * 1500 < 1600. A missing or unreadable timestamp counts as 0.
     */
    public boolean isSavedRecently(final long wait) {
        SharedPreferences prefs = getPreferences();
        if (hasValue(prefs, QuickNoteKey.NOTEGUID) &&
                (hasValue(prefs, QuickNoteKey.LINKEDNOTEBOOKGUID) || hasValue(prefs, QuickNoteKey.NOTEBOOKGUID))) {

            if (wait != 0) {
                long timeStamp = 0;
                try {
                    timeStamp = getPreferences().getLong(prefKeyFor(QuickNoteKey.TIMESAVED), 0);
                } catch (Exception e) {
                    // an unreadable timestamp counts as never saved
                }

                if (timeStamp + wait < System.currentTimeMillis()) {
                    return false;
                }
            }

            return true;
        }

        return false;
    }


    /**
     * Each constant pairs the preference-name fragment used in storage with the Java type its
     * value must have.
     */
    public enum QuickNoteKey implements EnumValueMap.Key {
        NOTEGUID("note", String.class),
        NOTEBOOKGUID("notebook", String.class),
        LINKEDNOTEBOOKGUID("linkedNotebook", String.class),
        TITLE("title", String.class),
        CONTENT("content", String.class),
        REMINDER_DUE_DATE("reminder", Long.class),
        REMINDER_TASK_ORDER("reminder_task_order", Long.class),
        TIMESAVED("timeSaved", Long.class);

        private final String mPrefKey;
        private final Class<?> mTypeClass;

        QuickNoteKey(String key, Class<?> value) {
            mPrefKey = key;
            mTypeClass = value;
        }

        @Override
        public String toString() {
            return this.mPrefKey;
        }

        public boolean isString() {
            return this.mTypeClass.equals(String.class);
        }

        public boolean isLong() {
            return this.mTypeClass.equals(Long.class);
        }

        @Override
        public Class<?> type() {
            return this.mTypeClass;
        }

        /**
         * Null, an empty string, or a long equal to DEFAULT_VALUE (0) all count as empty. A value
         * whose type does not match the key throws ClassCastException.
         */
        public boolean isEmptyValue(Object value) {
            return value == null || (this.isString() && TextUtils.isEmpty((String) value)) ||
                    (this.isLong() && (long) (Long) value == (long) DEFAULT_VALUE);
        }

        /**
         * The value must be non-null and an instance of the key's declared type.
         */
        public boolean validateValue(Object value) {
            return value != null && this.mTypeClass.isInstance(value);
        }
    }

    public static class QuickNoteValues extends EnumValueMap<QuickNoteKey> {
        public QuickNoteValues() {
            super(QuickNoteKey.class);
        }

        /**
         * Reads row 0 of the cursor for each requested key. A missing due date or task order
         * becomes 0. CONTENT strips a fixed ENML header and the closing div and en-note tags, then
         * turns the remaining HTML into plain text. NOTEGUID, the notebook keys and TIMESAVED are
         * ignored.
         */
        public void fillFromNote(QuickNoteKey[] whichValues, NoteListCursor nlc, DraftSource noteSource)
                throws Exception {
            for (QuickNoteKey key : whichValues) {
                switch (key) {
                    case TITLE:
                        this.put(key, nlc.getSubtitle(0));
                        break;
                    case REMINDER_DUE_DATE: {
                        Date ndd = nlc.getReminder(0).getDueDate();
                        long reminderDueDate = ndd == null ? 0 : ndd.getTime();
                        this.put(key, reminderDueDate);
                        break;
                    }
                    case REMINDER_TASK_ORDER: {
                        Date ndd = nlc.getReminder(0).getTaskOrder();
                        long reminderTaskOrder = ndd == null ? 0 : ndd.getTime();
                        this.put(key, reminderTaskOrder);
                        break;
                    }
                    case CONTENT:
                        Spanned content = Html.fromHtml(noteSource.readText()
                                .replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE en-note SYSTEM \"http://xml.notes.example/pub/enml2.dtd\"><en-note style=\"word-wrap: break-word; -webkit-nbsp-mode: space; -webkit-line-break: after-white-space;\"><div>", "")
                                .replace("</div></en-note>", ""));
                        this.put(key, content.toString());
                        break;
                    default:
                        break;
                }
            }
        }

        public Object getValue(QuickNoteKey key, Object defValue) {
            return this.get(key, defValue);
        }

        /**
         * Throws ClassCastException if the stored value is not a Long.
         */
        public long getLong(QuickNoteKey key, long defValue) {
            return (Long) this.get(key, defValue);
        }

        public String getString(QuickNoteKey key, String defValue) {
            return this.get(key, defValue);
        }

        /**
         * For each key, two values match if they are the same reference, both empty by
         * isEmptyValue, or equal. So null and "" match, and null and 0L match, but "a" and null do
         * not.
         */
        public boolean matches(QuickNoteKey[] keys, QuickNoteValues otherQnv) {
            for (QuickNoteKey key : keys) {
                Object value = this.get(key, null);
                Object otherValue = otherQnv.get(key, null);

                if (value != otherValue && (!key.isEmptyValue(value) || !key.isEmptyValue(otherValue))) {
                    if (value != null && otherValue != null) {
                        if (!value.equals(otherValue)) {
                            return false;
                        }
                    } else {
                        return false;
                    }
                }
            }
            return true;
        }

        public QuickNoteValues putValue(QuickNoteKey key, Object val) {
            // The cast relies on EnumValueMap.put returning this map through self.
            return (QuickNoteValues) this.put(key, val);
        }

        @Override
        protected EnumValueMap self() {
            return this;
        }
    }
}
