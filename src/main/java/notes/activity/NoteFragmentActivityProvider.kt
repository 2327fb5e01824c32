package notes.activity

import android.app.Activity
import flags.FeatureFlags

/**
 * The screen that a note list opens a note in. A list in business mode opens its notes in the same note screen as
 * any other list (the program has one note screen, FeatureFlags.NoteActivityProvider).
 */
object NoteFragmentActivityProvider {

    @JvmStatic
    fun defaultActivityClass(): Class<out Activity> = FeatureFlags.NoteActivityProvider.getActivityClass()

    @JvmStatic
    fun businessModeActivityClass(): Class<out Activity> = FeatureFlags.NoteActivityProvider.getActivityClass()
}
