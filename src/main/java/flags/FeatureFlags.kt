package flags

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.evernote.messaging.MessageThreadActivity
import com.evernote.note.composer.NoteActivity
import com.evernote.ui.notebook.NotebookFragment
import com.obnevio.discoveryinxiang.EverHubHomeActivity
import com.obnevio.main.activity.MainActivity

/**
 * The screens that links, notifications and lists open: the note screen, the message thread screen and the home
 * screen.
 */
object FeatureFlags {

    /** The screen that shows and edits a note. */
    object NoteActivityProvider {
        @JvmStatic
        fun getActivityClass(): Class<out Activity> = NoteActivity::class.java
    }

    /** The screen of one message thread. */
    object MessageThreadActivityProvider {
        @JvmStatic
        fun getActivityClass(): Class<out Activity> = MessageThreadActivity::class.java
    }

    /**
     * Opens the home screen (the app's main screen), as the launcher does. A null context leaves the target class
     * unset.
     */
    @JvmStatic
    fun getLaunchIntent(context: Context?): Intent = Intent().apply {
        if (context != null) {
            setClass(context, MainActivity::class.java)
        }
    }

    /**
     * The discover screen of public notebooks and notes (the EverHub home, as the mine page's discover row opens
     * it). A null context leaves the target class unset.
     */
    @JvmStatic
    fun getLaunchDiscoverPublicNotebookIntent(context: Context?): Intent = Intent().apply {
        if (context != null) {
            setClass(context, EverHubHomeActivity::class.java)
        }
    }

    /**
     * The notebook list (FRAGMENT_ID 75, as the shortcut list's stack rows open it): the intent its fragment takes as
     * its pending intent, to which the caller adds its launch extras. A null context leaves the target class unset.
     */
    @JvmStatic
    fun getNotebookIntent(context: Context?): Intent = Intent().apply {
        if (context != null) {
            setClass(context, NotebookFragment::class.java)
        }
        putExtra("FRAGMENT_ID", 75)
    }
}
