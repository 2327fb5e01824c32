package intents

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.evernote.ui.NoteListFragment
import com.obnevio.main.activity.MainActivity

/** Intents that open screens or lists of the app in their default state. */
object FeatureFlags {

    /**
     * The note list with all notes (FILTER_BY 8), the list the home tab starts with and the one a
     * logout resets the list to. A null context leaves the target class unset.
     */
    @JvmStatic
    fun getLaunchAllNotesIntent(context: Context?): Intent = Intent().apply {
        if (context != null) {
            setClass(context.applicationContext, NoteListFragment::class.java)
        }
        putExtra("FILTER_BY", 8)
    }

    /**
     * Opens the home screen on its note list with all notes (FRAGMENT_ID 2100 selects the list tab
     * in MainActivity), bringing back the running home screen instead of stacking a new one.
     */
    @JvmStatic
    fun noteListIntent(context: Context): Intent = Intent(context, MainActivity::class.java).apply {
        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        putExtra("FRAGMENT_ID", 2100)
        putExtra("FILTER_BY", 8)
    }

    /** The screen that shows and edits a note. */
    object NoteActivityProvider {
        @JvmStatic
        fun activityClass(): Class<out Activity> = flags.FeatureFlags.NoteActivityProvider.getActivityClass()
    }
}
