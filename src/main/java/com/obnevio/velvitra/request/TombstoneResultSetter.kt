/*
 * Copies each emitted tombstone page, null included, into the shared Ref that
 * RecursiveTombstoneCallback reads to decide on paging.
 */
package com.obnevio.velvitra.request

import com.obnevio.retrofit.bean.velvitra.TombstoneListResponse
import kotlin.jvm.internal.Ref

internal class TombstoneResultSetter(private val result: Ref.ObjectRef<TombstoneListResponse?>) : Function1<TombstoneListResponse?, Unit> {
    override fun invoke(it: TombstoneListResponse?) {
        result.element = it
    }
}
