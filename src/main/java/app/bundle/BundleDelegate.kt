/*
 * Binds a delegated property to a Bundle entry through subclass read and write hooks, keyed by the
 * given key or, when that is null, by the property's toString(); reading a missing value throws
 * NullPointerException.
 */
package app.bundle

import android.os.Bundle
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

abstract class BundleDelegate(private val key: String?) : ReadWriteProperty<Bundle, Any>{
    abstract fun readFromBundle(bundle: Bundle, key: String): Any?
    abstract fun writeToBundle(bundle: Bundle, key: String, value: Any)

    override fun getValue(thisRef: Bundle, property: KProperty<*>): Any {
        return readFromBundle(thisRef, key ?: property.toString()) ?: throw NullPointerException()
    }

    override fun setValue(thisRef: Bundle, property: KProperty<*>, value: Any) {
        writeToBundle(thisRef, key ?: property.toString(), value)
    }
}
