package com.obnevio.velvitra.request

class MapToResponse(
    val mapper: (Any?) -> Any?,
) : js.i_2<Any?, Any?> {
    override fun apply(t: Any?): Any? {
        // The mapper's result must be an fs.w_2, or the cast throws.
        return this.mapper.invoke(t) as fs.w_2<*>
    }
}
