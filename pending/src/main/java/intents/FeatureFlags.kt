package intents

import android.content.Context
import android.content.Intent
import com.evernote.ui.NoteListFragment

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
}
