package bundle

import android.os.Bundle
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A Bundle extension property kept in the bundle itself: subclasses say how one value is read and
 * written under a key. With no key given, the property's own description is the key (as in
 * app.bundle.BundleDelegate), so the same property reads back what it wrote.
 */
abstract class BundleValueAccessor<T>(private val key: String?) : ReadWriteProperty<Bundle, T?> {

    abstract operator fun get(bundle: Bundle, key: String): T?

    abstract operator fun set(bundle: Bundle, key: String, value: T?)

    override fun getValue(thisRef: Bundle, property: KProperty<*>): T? = get(thisRef, key ?: property.toString())

    override fun setValue(thisRef: Bundle, property: KProperty<*>, value: T?) {
        set(thisRef, key ?: property.toString(), value)
    }
}
