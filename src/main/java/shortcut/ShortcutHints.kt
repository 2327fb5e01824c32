package shortcut

import android.os.Bundle

/**
 * The arguments of the create-shortcut dialog: the title offered as hint and the extras of the
 * intent the home-screen shortcut starts.
 */
object ShortcutHints {

    private const val KEY_TITLE = "SHORTCUT_TITLE"
    private const val KEY_EXTRAS = "SHORTCUT_EXTRAS"

    @JvmStatic
    fun putTitle(args: Bundle, title: String?) {
        args.putString(KEY_TITLE, title)
    }

    @JvmStatic
    fun putExtras(args: Bundle, extras: Bundle) {
        args.putBundle(KEY_EXTRAS, extras)
    }

    @JvmStatic
    fun titleHint(args: Bundle): String? = args.getString(KEY_TITLE)

    @JvmStatic
    fun extras(args: Bundle): Bundle = args.getBundle(KEY_EXTRAS) ?: Bundle.EMPTY
}
