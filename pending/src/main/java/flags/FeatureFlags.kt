package flags

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.evernote.messaging.MessageThreadActivity
import com.evernote.note.composer.NoteActivity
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
}
