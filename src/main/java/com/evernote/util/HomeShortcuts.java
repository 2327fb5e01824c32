package com.evernote.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.evernote.Evernote;
import com.evernote.client.Account2;
import com.evernote.ui.helper.NoteListCursor;
import com.obnevio.R;

import logging2.Logger2;

/**
 * Pins shortcuts on the launcher's home screen that start the app on a screen of an account (a
 * note, a search, the work chat). Before Android 8 the launcher is asked with its
 * INSTALL_SHORTCUT broadcast, from 8 on through the ShortcutManager (the launcher may ask the
 * user).
 */
public class HomeShortcuts {

    protected static final Logger2 LOGGER = Logger2.forClass(HomeShortcuts.class);

    /** Pins a shortcut named [title] that starts [intent] for [account], drawn with [iconRes]. */
    public static boolean createShortcut(Account2 account, String title, Intent intent, @DrawableRes int iconRes) {
        return createShortcut(account, title, intent, iconRes, null, true);
    }

    /**
     * Pins a shortcut named [title] that starts [intent] for [account]. Its icon is [icon] when
     * given, else [iconRes] (the app's shortcut icon when 0). With [showFeedback] a toast tells
     * that the shortcut is being made.
     */
    public static boolean createShortcut(Account2 account, String title, Intent intent, @DrawableRes int iconRes,
                                         @Nullable Bitmap icon, boolean showFeedback) {
        Context context = Evernote.getAppContext();
        if (TextUtils.isEmpty(title)) {
            title = context.getString(R.string.shortcut_title_default);
        }
        AccountUtils.accountManager().putAccountExtra(intent, account);
        if (intent.getAction() == null) {
            intent.setAction(Intent.ACTION_VIEW);
        }
        IconCompat iconCompat = icon != null ? IconCompat.createWithBitmap(icon)
                : IconCompat.createWithResource(context, iconRes != 0 ? iconRes : R.drawable.vd_ic_launcher_shortcut);
        // The id is the note's guid when the intent carries one, else the title.
        String guid = intent.getStringExtra("GUID");
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, TextUtils.isEmpty(guid) ? title : guid)
                .setShortLabel(title)
                .setIntent(intent)
                .setIcon(iconCompat)
                .build();
        if (showFeedback) {
            ToastUtils.show(R.string.creating_shortcut, 0, 0);
        }
        boolean requested = ShortcutManagerCompat.requestPinShortcut(context, shortcut, null);
        LOGGER.debug("createShortcut - " + title + " requested: " + requested, null);
        return requested;
    }

    /**
     * Pins a shortcut that opens the note at [position] of [helper] (in a linked notebook when
     * [isLinked]), with the same extras as the shortcuts the note list hands to the launcher.
     */
    public static boolean create(NoteListCursor helper, int position, Context context, Account2 account,
                                 boolean isLinked, boolean showFeedback) {
        if (helper == null) {
            return false;
        }
        Intent intent = new Intent("com.obnevio.action.VIEW_NOTE");
        intent.putExtra("GUID", helper.getString(position, 0));
        intent.putExtra("NAME", helper.getTitle(position));
        intent.putExtra("NOTE_RESTRICTIONS", helper.getInt3(position, 25));
        if (isLinked) {
            intent.putExtra("LINKED_NB", helper.getGuid(position));
            intent.putExtra("LINKED_NB_RESTRICTIONS", helper.getOffset(position));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return createShortcut(account, helper.getTitle(position), intent, R.drawable.vd_ic_launcher_shortcut, null, showFeedback);
    }

    /**
     * Pins a shortcut that opens the note [guid] of [account] (in a linked notebook when
     * [isLinked]); can run on a background thread (the note's title is read from the database).
     */
    public static boolean createHomeShortcut(String guid, Context context, Account2 account, boolean isLinked,
                                             boolean showFeedback) {
        String title = account.getNoteHelper().getNoteTitle(guid, isLinked);
        Intent intent = new Intent("com.obnevio.action.VIEW_NOTE");
        intent.putExtra("GUID", guid);
        intent.putExtra("NAME", title);
        if (isLinked) {
            intent.putExtra("LINKED_NB", account.getNoteHelper().getNotebookGuid(guid, true));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return createShortcut(account, title, intent, R.drawable.vd_ic_launcher_shortcut, null, showFeedback);
    }
}
