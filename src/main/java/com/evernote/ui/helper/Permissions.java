/*
 * Holds a snapshot of note permissions and moves it in and out of a Bundle. toBundle writes all
 * twelve flags and twelve session ints under fixed keys, and fromBundle reads the same keys back,
 * so a round trip restores equal field values. Either method returns null when given null. A key
 * missing from the bundle reads as false or 0, so an empty Bundle restores an object that denies
 * nothing, with every session at 0.
 */
package com.evernote.ui.helper;

import android.os.Bundle;

/**
 * Holds which note actions are denied (no* flags) and a per-action session int, and carries them
 * through a Bundle. Both sets of fields are public and written directly by callers.
 */
public class Permissions {

    /**
     * A new instance has every flag false, meaning nothing is denied until a caller or fromBundle
     * sets a flag.
     */
    public boolean noRead;
    public boolean noUpdateTitle;
    public boolean noUpdateContent;
    public boolean noEmail;
    public boolean noShare;
    public boolean noSharePublicly;
    public boolean noExpungeNote;
    /**
     * toString() prints this flag under the label mNoDelete, not under its field name.
     */
    public boolean noSetIsActive;
    public boolean noSetNotebook;
    public boolean noSetTags;
    public boolean noSetNoteAttributes;
    public boolean noGetNoteVersion;
    /**
     * Each session int pairs with the no* flag of the same action, and is stored under that
     * flag's key plus the "_S" suffix.
     */
    public int readSession;
    public int updateTitleSession;
    public int updateContentSession;
    public int emailSession;
    public int shareSession;
    public int sharePubliclySession;
    public int expungeNoteSession;
    /**
     * toString() prints this value under the label mDeleteSession.
     */
    public int setIsActiveSession;
    public int setNotebookSession;
    public int setTagsSession;
    public int setNoteAttributesSession;
    public int getNoteVersionSession;

    /**
     * These strings are the stored keys, so renaming one makes existing bundles restore that field
     * as false or 0.
     */
    private static final String SI_NO_READ = "SI_NO_READ";
    private static final String SI_NO_UPDATE_TITLE = "SI_NO_UPDATE_TITLE";
    private static final String SI_NO_UPDATE_CONTENT = "SI_NO_UPDATE_CONTENT";
    private static final String SI_NO_EMAIL = "SI_NO_EMAIL";
    private static final String SI_NO_SHARE = "SI_NO_SHARE";
    private static final String SI_NO_SHARE_PUBLICLY = "SI_NO_SHARE_PUBLICLY";
    private static final String SI_NO_EXPUNGE_NOTE = "SI_NO_EXPUNGE_NOTE";
    private static final String SI_NO_SET_IS_ACTIVE = "SI_NO_SET_IS_ACTIVE";
    private static final String SI_NO_SET_NOTEBOOK = "SI_NO_SET_NOTEBOOK";
    private static final String SI_NO_SET_TAGS = "SI_NO_SET_TAGS";
    private static final String SI_NO_SET_NOTE_ATTRIBUTES = "SI_NO_SET_NOTE_ATTRIBUTES";
    private static final String SI_NO_GET_NOTE_VERSION = "SI_NO_GET_NOTE_VERSION";
    private static final String SI_NO_READ_S = "SI_NO_READ_S";
    private static final String SI_NO_UPDATE_TITLE_S = "SI_NO_UPDATE_TITLE_S";
    private static final String SI_NO_UPDATE_CONTENT_S = "SI_NO_UPDATE_CONTENT_S";
    private static final String SI_NO_EMAIL_S = "SI_NO_EMAIL_S";
    private static final String SI_NO_SHARE_S = "SI_NO_SHARE_S";
    private static final String SI_NO_SHARE_PUBLICLY_S = "SI_NO_SHARE_PUBLICLY_S";
    private static final String SI_NO_EXPUNGE_NOTE_S = "SI_NO_EXPUNGE_NOTE_S";
    private static final String SI_NO_SET_IS_ACTIVE_S = "SI_NO_SET_IS_ACTIVE_S";
    private static final String SI_NO_SET_NOTEBOOK_S = "SI_NO_SET_NOTEBOOK_S";
    private static final String SI_NO_SET_TAGS_S = "SI_NO_SET_TAGS_S";
    private static final String SI_NO_SET_NOTE_ATTRIBUTES_S = "SI_NO_SET_NOTE_ATTRIBUTES_S";
    private static final String SI_NO_GET_NOTE_VERSION_S = "SI_NO_GET_NOTE_VERSION_S";

    /**
     * Every read passes an explicit default, so a partial Bundle still yields a full object.
     * Example: a Bundle that holds only SI_NO_SHARE=true gives noShare true, the other eleven
     * flags false and all twelve sessions 0.
     */
    public static Permissions fromBundle(Bundle state) {
        if (state == null) {
            return null;
        }

        // A fresh object each call; later changes to the Bundle do not reach it, because every
        // field is a primitive.
        final Permissions ctx = new Permissions();
        ctx.noRead = state.getBoolean(SI_NO_READ, false);
        ctx.noUpdateTitle = state.getBoolean(SI_NO_UPDATE_TITLE, false);
        ctx.noUpdateContent = state.getBoolean(SI_NO_UPDATE_CONTENT, false);
        ctx.noEmail = state.getBoolean(SI_NO_EMAIL, false);
        ctx.noShare = state.getBoolean(SI_NO_SHARE, false);
        ctx.noSharePublicly = state.getBoolean(SI_NO_SHARE_PUBLICLY, false);
        ctx.noExpungeNote = state.getBoolean(SI_NO_EXPUNGE_NOTE, false);
        ctx.noSetIsActive = state.getBoolean(SI_NO_SET_IS_ACTIVE, false);
        ctx.noSetNotebook = state.getBoolean(SI_NO_SET_NOTEBOOK, false);
        ctx.noSetTags = state.getBoolean(SI_NO_SET_TAGS, false);
        ctx.noSetNoteAttributes = state.getBoolean(SI_NO_SET_NOTE_ATTRIBUTES, false);
        ctx.noGetNoteVersion = state.getBoolean(SI_NO_GET_NOTE_VERSION, false);
        ctx.readSession = state.getInt(SI_NO_READ_S, 0);
        ctx.updateTitleSession = state.getInt(SI_NO_UPDATE_TITLE_S, 0);
        ctx.updateContentSession = state.getInt(SI_NO_UPDATE_CONTENT_S, 0);
        ctx.emailSession = state.getInt(SI_NO_EMAIL_S, 0);
        ctx.shareSession = state.getInt(SI_NO_SHARE_S, 0);
        ctx.sharePubliclySession = state.getInt(SI_NO_SHARE_PUBLICLY_S, 0);
        ctx.expungeNoteSession = state.getInt(SI_NO_EXPUNGE_NOTE_S, 0);
        ctx.setIsActiveSession = state.getInt(SI_NO_SET_IS_ACTIVE_S, 0);
        ctx.setNotebookSession = state.getInt(SI_NO_SET_NOTEBOOK_S, 0);
        ctx.setTagsSession = state.getInt(SI_NO_SET_TAGS_S, 0);
        ctx.setNoteAttributesSession = state.getInt(SI_NO_SET_NOTE_ATTRIBUTES_S, 0);
        ctx.getNoteVersionSession = state.getInt(SI_NO_GET_NOTE_VERSION_S, 0);
        return ctx;
    }

    /**
     * Writes every field whatever its value, so the result always holds all 24 keys, including
     * false flags and 0 sessions, and fromBundle can read it back in full.
     */
    public static Bundle toBundle(Permissions ctx) {
        if (ctx == null) {
            return null;
        }

        // A new Bundle on each call; later changes to ctx do not reach it, because only primitives
        // are stored.
        final Bundle bundle = new Bundle();
        bundle.putBoolean(SI_NO_READ, ctx.noRead);
        bundle.putBoolean(SI_NO_UPDATE_TITLE, ctx.noUpdateTitle);
        bundle.putBoolean(SI_NO_UPDATE_CONTENT, ctx.noUpdateContent);
        bundle.putBoolean(SI_NO_EMAIL, ctx.noEmail);
        bundle.putBoolean(SI_NO_SHARE, ctx.noShare);
        bundle.putBoolean(SI_NO_SHARE_PUBLICLY, ctx.noSharePublicly);
        bundle.putBoolean(SI_NO_EXPUNGE_NOTE, ctx.noExpungeNote);
        bundle.putBoolean(SI_NO_SET_IS_ACTIVE, ctx.noSetIsActive);
        bundle.putBoolean(SI_NO_SET_NOTEBOOK, ctx.noSetNotebook);
        bundle.putBoolean(SI_NO_SET_TAGS, ctx.noSetTags);
        bundle.putBoolean(SI_NO_SET_NOTE_ATTRIBUTES, ctx.noSetNoteAttributes);
        bundle.putBoolean(SI_NO_GET_NOTE_VERSION, ctx.noGetNoteVersion);
        // The session ints go under the same flag-derived keys that fromBundle reads, so the two
        // methods must keep the same key for each field.
        bundle.putInt(SI_NO_READ_S, ctx.readSession);
        bundle.putInt(SI_NO_UPDATE_TITLE_S, ctx.updateTitleSession);
        bundle.putInt(SI_NO_UPDATE_CONTENT_S, ctx.updateContentSession);
        bundle.putInt(SI_NO_EMAIL_S, ctx.emailSession);
        bundle.putInt(SI_NO_SHARE_S, ctx.shareSession);
        bundle.putInt(SI_NO_SHARE_PUBLICLY_S, ctx.sharePubliclySession);
        bundle.putInt(SI_NO_EXPUNGE_NOTE_S, ctx.expungeNoteSession);
        bundle.putInt(SI_NO_SET_IS_ACTIVE_S, ctx.setIsActiveSession);
        bundle.putInt(SI_NO_SET_NOTEBOOK_S, ctx.setNotebookSession);
        bundle.putInt(SI_NO_SET_TAGS_S, ctx.setTagsSession);
        bundle.putInt(SI_NO_SET_NOTE_ATTRIBUTES_S, ctx.setNoteAttributesSession);
        bundle.putInt(SI_NO_GET_NOTE_VERSION_S, ctx.getNoteVersionSession);
        return bundle;
    }

    /**
     * While the note's permissions are not known yet (still loading), sharing is refused when any way of sharing
     * is closed to the user: sharing with people or sharing publicly.
     */
    public boolean getCannotShareWhenUnknown() {
        // Only the two share flags decide the result; noEmail, noRead and every session int play
        // no part. Example: noShare false and noSharePublicly true returns true; only when both
        // are false does it return false.
        return noShare || noSharePublicly;
    }

    @Override
    public String toString() {
        // Lists all 24 fields in declaration order, flags first and then sessions, so the output
        // lines up with the field list when matched against fromBundle and toBundle.
        return new StringBuilder("Permissions{noRead=").append(noRead)
                .append(", noUpdateTitle=").append(noUpdateTitle)
                .append(", noUpdateContent=").append(noUpdateContent)
                .append(", noEmail=").append(noEmail)
                .append(", noShare=").append(noShare)
                .append(", noSharePublicly=").append(noSharePublicly)
                .append(", noExpungeNote=").append(noExpungeNote)
                .append(", mNoDelete=").append(noSetIsActive)
                .append(", noSetNotebook=").append(noSetNotebook)
                .append(", noSetTags=").append(noSetTags)
                .append(", noSetNoteAttributes=").append(noSetNoteAttributes)
                .append(", noGetNoteVersion=").append(noGetNoteVersion)
                .append(", readSession=").append(readSession)
                .append(", updateTitleSession=").append(updateTitleSession)
                .append(", updateContentSession=").append(updateContentSession)
                .append(", emailSession=").append(emailSession)
                .append(", shareSession=").append(shareSession)
                .append(", sharePubliclySession=").append(sharePubliclySession)
                .append(", expungeNoteSession=").append(expungeNoteSession)
                .append(", mDeleteSession=").append(setIsActiveSession)
                .append(", setNotebookSession=").append(setNotebookSession)
                .append(", setTagsSession=").append(setTagsSession)
                .append(", setNoteAttributesSession=").append(setNoteAttributesSession)
                .append(", getNoteVersionSession=").append(getNoteVersionSession)
                .append('}').toString();
    }
}
