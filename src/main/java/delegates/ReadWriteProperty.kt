/*
 * Adds a setter to the read-only delegate contract so mutable delegated properties can use it.
 */
package delegates

import kotlin.reflect.KProperty

interface ReadWriteProperty<T, V> : ReadOnlyProperty<T, V> {

    override operator fun getValue(thisRef: T, property: KProperty<*>): V

    operator fun setValue(thisRef: T, property: KProperty<*>, value: V)
}
