package com.evernote.ui.phone;

import android.content.Context;
import android.content.Intent;

import com.obnevio.main.activity.MainActivity;

/**
 * The phone screens that other screens open by role.
 */
public final class ActivityNavigator {

    private ActivityNavigator() {
    }

    /** The screen that shows a single note. */
    public static Class<?> getNoteViewActivity() {
        return DrawerNoteViewActivity.class;
    }

    /** Opens the main screen on the note list (fragment 2100). */
    public static Intent createFragment2100Intent(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("FRAGMENT_ID", 2100);
        return intent;
    }
}
