package delegates

import kotlin.reflect.KProperty

/**
 * Matches the getValue operator shape, so implementers can back properties declared with by.
 */
interface ReadOnlyProperty<T, V> {
    /**
     * Returns the value of the property for the given object.
     *
     * @thisRef the object for which the value is requested.
     * @property the metadata for the property.
     */
    operator fun getValue(thisRef: T, property: KProperty<*>): V
}
