package com.obnevio.paymentNewV2.api

import fs.t_2
import fs.w_2
import fs.x_2

/**
 * Holds no state, so one shared object serves every stream; callers cast, as types are Any.
 */
object SchedulerTransformer:x_2<Any, Any> {
    override fun a(upstream: t_2<Any>): w_2<Any> {
        return upstream.G0(qs.a_2.c())
            .n0(hs.a_2.b())
    }
}
