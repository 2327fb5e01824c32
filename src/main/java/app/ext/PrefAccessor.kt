package app.ext

import android.content.SharedPreferences

/**
 * Preference operation.
 *
 * Provides methods to `read` and `write` a preference.
 *
 * @param T                 The type of the preference value.
 */
internal interface PrefAccessor<T> {

    /**
     * read a preference value.
     *
     * @param prefs         The prefs manage.
     * @param key           The keyword of the preference.
     *
     * @return The preference value according to the keyword, or the default value if non-existent.
     */
    fun read(prefs: SharedPreferences, key: String): T

    /**
     * write a preference value.
     *
     * @param prefs         The prefs manage.
     * @param key           The keyword of the preference.
     * @param value         The preferenced to write.
     */
    fun write(prefs: SharedPreferences, key: String, value: T)

}
