/*
 * Accepts a generated-link response and discards it, as a no-op handler.
 */
package com.obnevio.velvitra.request

import com.obnevio.retrofit.bean.velvitra.GenerateLinkResponseBean

internal object GenerateSpaceLinkIgnorer : (GenerateLinkResponseBean) -> Unit {
    override fun invoke(bean: GenerateLinkResponseBean) {
    }
}
