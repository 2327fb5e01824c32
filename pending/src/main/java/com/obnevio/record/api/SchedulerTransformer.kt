package com.obnevio.record.api

import fs.t_2
import fs.w_2
import fs.x_2

/**
 * A single shared object, so every caller gets the same transformation, with G0 applied before n0.
 */
object SchedulerTransformer : x_2<Any, Any> {
    override fun a(upstream: t_2<Any>): w_2<Any> {
        return upstream.G0(qs.a_2.c())
            .n0(hs.a_2.b())
    }

}
