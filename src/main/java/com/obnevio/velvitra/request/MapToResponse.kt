package com.obnevio.velvitra.request

class MapToResponse(
    val mapper: (Any?) -> Any?,
) : io.reactivex.functions.Function<Any?, Any?> {
    override fun apply(t: Any?): Any? {
        // The mapper's result must be an io.reactivex.ObservableSource, or the cast throws.
        return this.mapper.invoke(t) as io.reactivex.ObservableSource<*>
    }
}
