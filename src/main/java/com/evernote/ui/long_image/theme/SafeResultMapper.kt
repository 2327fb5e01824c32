package com.evernote.ui.long_image.theme

import io.reactivex.ObservableSource
import io.reactivex.functions.Function

/** For kinds 0 and 1 [value] is a mapping function; otherwise it is a notebook guid and the input an error. */
@Suppress("UNCHECKED_CAST")
class SafeResultMapper(private val kind: Int, private val value: Any) : Function<Any, Any> {
    /**
     * Kinds 0 and 1 behave the same. Otherwise the error is logged and replaced by false, so the
     * stream continues.
     */
    override fun apply(t: Any): Any = when (kind) {
        0 -> (value as (Any) -> Any)(t) as ObservableSource<*>
        1 -> (value as (Any) -> Any)(t) as ObservableSource<*>
        else -> {
            val guid = value as String
            val e = t as Throwable
            if (logging3.Timber.isLoggable(6, null)) {
                logging3.Timber.log(6, null, e, "Cannot update notebook with guid: $guid")
            }
            false
        }
    }
}
