package com.evernote.client;

import android.content.SharedPreferences;

import com.evernote.AppPrefs;

/**
 * The work-chat settings of one account, kept in that account's own preferences file (Account2.createPreferences()).
 */
public class AccountPreferences implements AppPrefs.Store {
    private final SharedPreferences preferences;

    /** The "add your name" card was shown once. */
    public final AppPrefs.BooleanPref addNameCardShown;
    /** When the user registered through the first-launch chat flow (or first sent a chat message); 0: not known. */
    public final AppPrefs.TimestampPref fleRegistrationTime;
    /** The account was registered by accepting a chat invitation. */
    public final AppPrefs.BooleanPref registeredThroughInvite;
    /** The "attach a note or notebook" hint card was closed. */
    public final AppPrefs.BooleanPref attachHintHidden;
    /** A note or notebook was attached to a chat message once. */
    public final AppPrefs.BooleanPref chatAttachmentUsed;
    /** A chat screen is in the foreground now (new messages of it need no notification). */
    public final AppPrefs.BooleanPref workChatVisible;

    public AccountPreferences(SharedPreferences preferences) {
        this.preferences = preferences;
        addNameCardShown = new AppPrefs.BooleanPref("ADD_NAME_CARD_SHOWN", false, this);
        fleRegistrationTime = new AppPrefs.TimestampPref("FLE_REGISTRATION_TIME", 0L, this);
        registeredThroughInvite = new AppPrefs.BooleanPref("REGISTERED_THROUGH_INVITE", false, this);
        attachHintHidden = new AppPrefs.BooleanPref("ATTACH_HINT_HIDDEN", false, this);
        chatAttachmentUsed = new AppPrefs.BooleanPref("CHAT_ATTACHMENT_USED", false, this);
        workChatVisible = new AppPrefs.BooleanPref("WORK_CHAT_VISIBLE", false, this);
    }

    @Override
    public SharedPreferences getPreferences() {
        return preferences;
    }
}
