package preference

import android.content.Context
import android.preference.PreferenceManager

/**
 * Stores a setting in the app's default preferences under its own type (Boolean, Int, Long,
 * Float, else as its string form).
 */
object PreferenceHelper {
    @JvmStatic
    fun put(context: Context, key: String, value: Any?) {
        val editor = PreferenceManager.getDefaultSharedPreferences(context).edit()
        when (value) {
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value?.toString())
        }
        editor.apply()
    }
}
