package delegates

import kotlin.reflect.KProperty

/**
 * A MutableProperty delegate that will fail to return a value if the property is not initialized.
 */
internal class NotNullVar<T : Any> : ReadWriteProperty<Any?, T> {

    /**
     * Null means never assigned, and setValue accepts only non-null T, so reads succeed once set.
     */
    private var value: T? = null

    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        return value ?: throw IllegalStateException("Property ${property.name} should be initialized before get.")
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        this.value = value
    }

}
