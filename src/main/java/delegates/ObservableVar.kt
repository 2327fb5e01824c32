package delegates

import kotlin.reflect.KProperty

/**
 * A MutableProperty delegate that execute [onChanged] every time a new value is assigned.
 */
abstract class ObservableVar<V : Any?>(initialValue: V) : ReadWriteProperty<Any?, V> {
    private var value: V = initialValue

    override fun getValue(thisRef: Any?, property: KProperty<*>): V {
        return value
    }

    /**
     * The new value is stored before onChanged runs, so the callback sees it; it fires even when
     * old equals new.
     */
    override fun setValue(thisRef: Any?, property: KProperty<*>, newValue: V) {
        val oldValue = value
        value = newValue
        onChanged(property, oldValue, newValue)
    }

    protected abstract fun onChanged(kProperty: KProperty<*>, oldValue: V, newValue: V)
}
