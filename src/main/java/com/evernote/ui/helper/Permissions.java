package com.evernote.ui.helper;

import android.os.Bundle;

/**
 * Holds which note actions are denied (mNo* flags) and a per-action session int, and carries them
 * through a Bundle. Both sets of fields are public and written directly by callers.
 */
public class Permissions {

    public boolean mNoRead;
    public boolean mNoUpdateTitle;
    public boolean mNoUpdateContent;
    public boolean mNoEmail;
    public boolean mNoShare;
    public boolean mNoSharePublicly;
    public boolean mNoExpungeNote;
    public boolean mNoSetIsActive;
    public boolean mNoSetNotebook;
    public boolean mNoSetTags;
    public boolean mNoSetNoteAttributes;
    public boolean mNoGetNoteVersion;
    /**
     * Each session int pairs with the mNo* flag of the same action, and is stored under that
     * flag's key plus the "_S" suffix.
     */
    public int mReadSession;
    public int mUpdateTitleSession;
    public int mUpdateContentSession;
    public int mEmailSession;
    public int mShareSession;
    public int mSharePubliclySession;
    public int mExpungeNoteSession;
    public int mSetIsActiveSession;
    public int mSetNotebookSession;
    public int mSetTagsSession;
    public int mSetNoteAttributesSession;
    public int mGetNoteVersionSession;

    /**
     * These keys are shared by fromBundle and toBundle. Renaming one in only one place makes the
     * round trip silently fall back to the defaults.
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
    /**
     * The "_S" keys hold the session ints and must stay distinct from the flag keys, because both
     * kinds live in the same Bundle.
     */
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
     * Rebuilds the object written by toBundle. A null Bundle gives null rather than an
     * all-permissive object, so callers can tell there was no saved state.
     */
    public static Permissions fromBundle(Bundle state) {
        if (state == null) {
            return null;
        }

        final Permissions ctx = new Permissions();
        // Missing keys default to false, so an action is allowed unless the Bundle explicitly
        // denies it.
        ctx.mNoRead = state.getBoolean(SI_NO_READ, false);
        ctx.mNoUpdateTitle = state.getBoolean(SI_NO_UPDATE_TITLE, false);
        ctx.mNoUpdateContent = state.getBoolean(SI_NO_UPDATE_CONTENT, false);
        ctx.mNoEmail = state.getBoolean(SI_NO_EMAIL, false);
        ctx.mNoShare = state.getBoolean(SI_NO_SHARE, false);
        ctx.mNoSharePublicly = state.getBoolean(SI_NO_SHARE_PUBLICLY, false);
        ctx.mNoExpungeNote = state.getBoolean(SI_NO_EXPUNGE_NOTE, false);
        ctx.mNoSetIsActive = state.getBoolean(SI_NO_SET_IS_ACTIVE, false);
        ctx.mNoSetNotebook = state.getBoolean(SI_NO_SET_NOTEBOOK, false);
        ctx.mNoSetTags = state.getBoolean(SI_NO_SET_TAGS, false);
        ctx.mNoSetNoteAttributes = state.getBoolean(SI_NO_SET_NOTE_ATTRIBUTES, false);
        ctx.mNoGetNoteVersion = state.getBoolean(SI_NO_GET_NOTE_VERSION, false);
        // Missing session ints default to 0.
        ctx.mReadSession = state.getInt(SI_NO_READ_S, 0);
        ctx.mUpdateTitleSession = state.getInt(SI_NO_UPDATE_TITLE_S, 0);
        ctx.mUpdateContentSession = state.getInt(SI_NO_UPDATE_CONTENT_S, 0);
        ctx.mEmailSession = state.getInt(SI_NO_EMAIL_S, 0);
        ctx.mShareSession = state.getInt(SI_NO_SHARE_S, 0);
        ctx.mSharePubliclySession = state.getInt(SI_NO_SHARE_PUBLICLY_S, 0);
        ctx.mExpungeNoteSession = state.getInt(SI_NO_EXPUNGE_NOTE_S, 0);
        ctx.mSetIsActiveSession = state.getInt(SI_NO_SET_IS_ACTIVE_S, 0);
        ctx.mSetNotebookSession = state.getInt(SI_NO_SET_NOTEBOOK_S, 0);
        ctx.mSetTagsSession = state.getInt(SI_NO_SET_TAGS_S, 0);
        ctx.mSetNoteAttributesSession = state.getInt(SI_NO_SET_NOTE_ATTRIBUTES_S, 0);
        ctx.mGetNoteVersionSession = state.getInt(SI_NO_GET_NOTE_VERSION_S, 0);
        return ctx;
    }

    /**
     * Writes every field so that fromBundle(toBundle(p)) reproduces p. A null input gives null.
     */
    public static Bundle toBundle(Permissions ctx) {
        if (ctx == null) {
            return null;
        }

        final Bundle bundle = new Bundle();
        bundle.putBoolean(SI_NO_READ, ctx.mNoRead);
        bundle.putBoolean(SI_NO_UPDATE_TITLE, ctx.mNoUpdateTitle);
        bundle.putBoolean(SI_NO_UPDATE_CONTENT, ctx.mNoUpdateContent);
        bundle.putBoolean(SI_NO_EMAIL, ctx.mNoEmail);
        bundle.putBoolean(SI_NO_SHARE, ctx.mNoShare);
        bundle.putBoolean(SI_NO_SHARE_PUBLICLY, ctx.mNoSharePublicly);
        bundle.putBoolean(SI_NO_EXPUNGE_NOTE, ctx.mNoExpungeNote);
        bundle.putBoolean(SI_NO_SET_IS_ACTIVE, ctx.mNoSetIsActive);
        bundle.putBoolean(SI_NO_SET_NOTEBOOK, ctx.mNoSetNotebook);
        bundle.putBoolean(SI_NO_SET_TAGS, ctx.mNoSetTags);
        bundle.putBoolean(SI_NO_SET_NOTE_ATTRIBUTES, ctx.mNoSetNoteAttributes);
        bundle.putBoolean(SI_NO_GET_NOTE_VERSION, ctx.mNoGetNoteVersion);
        bundle.putInt(SI_NO_READ_S, ctx.mReadSession);
        bundle.putInt(SI_NO_UPDATE_TITLE_S, ctx.mUpdateTitleSession);
        bundle.putInt(SI_NO_UPDATE_CONTENT_S, ctx.mUpdateContentSession);
        bundle.putInt(SI_NO_EMAIL_S, ctx.mEmailSession);
        bundle.putInt(SI_NO_SHARE_S, ctx.mShareSession);
        bundle.putInt(SI_NO_SHARE_PUBLICLY_S, ctx.mSharePubliclySession);
        bundle.putInt(SI_NO_EXPUNGE_NOTE_S, ctx.mExpungeNoteSession);
        bundle.putInt(SI_NO_SET_IS_ACTIVE_S, ctx.mSetIsActiveSession);
        bundle.putInt(SI_NO_SET_NOTEBOOK_S, ctx.mSetNotebookSession);
        bundle.putInt(SI_NO_SET_TAGS_S, ctx.mSetTagsSession);
        bundle.putInt(SI_NO_SET_NOTE_ATTRIBUTES_S, ctx.mSetNoteAttributesSession);
        bundle.putInt(SI_NO_GET_NOTE_VERSION_S, ctx.mGetNoteVersionSession);
        return bundle;
    }

    /**
     * Debug text only. The labels are not the Bundle keys, so this output cannot be read back by
     * fromBundle.
     */
    @Override
    public String toString() {
        return new StringBuilder("Permissions{mNoRead=").append(mNoRead)
                .append(", mNoUpdateTitle=").append(mNoUpdateTitle)
                .append(", mNoUpdateContent=").append(mNoUpdateContent)
                .append(", mNoEmail=").append(mNoEmail)
                .append(", mNoShare=").append(mNoShare)
                .append(", mNoSharePublicly=").append(mNoSharePublicly)
                .append(", mNoExpungeNote=").append(mNoExpungeNote)
                .append(", mNoDelete=").append(mNoSetIsActive)
                .append(", mNoSetNotebook=").append(mNoSetNotebook)
                .append(", mNoSetTags=").append(mNoSetTags)
                .append(", mNoSetNoteAttributes=").append(mNoSetNoteAttributes)
                .append(", mNoGetNoteVersion=").append(mNoGetNoteVersion)
                .append(", mReadSession=").append(mReadSession)
                .append(", mUpdateTitleSession=").append(mUpdateTitleSession)
                .append(", mUpdateContentSession=").append(mUpdateContentSession)
                .append(", mEmailSession=").append(mEmailSession)
                .append(", mShareSession=").append(mShareSession)
                .append(", mSharePubliclySession=").append(mSharePubliclySession)
                .append(", mExpungeNoteSession=").append(mExpungeNoteSession)
                .append(", mDeleteSession=").append(mSetIsActiveSession)
                .append(", mSetNotebookSession=").append(mSetNotebookSession)
                .append(", mSetTagsSession=").append(mSetTagsSession)
                .append(", mSetNoteAttributesSession=").append(mSetNoteAttributesSession)
                .append(", mGetNoteVersionSession=").append(mGetNoteVersionSession)
                .append('}').toString();
    }
}
