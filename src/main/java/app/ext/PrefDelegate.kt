package app.ext

import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Preference Manage Delegate
 *
 * Provides operations like `get`, `set` via delegated property.
 *
 * @property prefs          The prefs manage.
 * @property keyProvider    The function that provider the keyword of the specific preference.
 * @property factory        The operation for the specific preference.
 */
internal class PrefDelegate<T>(
        private val prefs: SharedPreferences,
        keyProvider: () -> String,
        factory: () -> PrefAccessor<T>
) : ReadWriteProperty<Any?, T> {

    // lazy the keyword
    private val keyProvider: Lazy<String> = lazy { keyProvider() }

    // lazy the operation
    private val factoryProvider = lazy { factory() }

    /**
     * The key and the accessor are built on the first get or set, then reused for every access.
     * keyProvider never runs if the property is never read or written.
     */
    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        return factoryProvider.value.read(prefs, keyProvider.value)
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        factoryProvider.value.write(prefs, keyProvider.value, value)
    }

}
