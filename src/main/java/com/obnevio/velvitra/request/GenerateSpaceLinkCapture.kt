/*
 * Stores a received GenerateLinkResponseBean in a shared Ref holder, so code outside the stream
 * can read it later; each call overwrites the previous value.
 */
package com.obnevio.velvitra.request

import com.obnevio.retrofit.bean.velvitra.GenerateLinkResponseBean
import kotlin.jvm.internal.Ref

internal class GenerateSpaceLinkCapture(
    private val generateSpaceLink: Ref.ObjectRef<GenerateLinkResponseBean?>
) : (GenerateLinkResponseBean) -> Unit {
    override fun invoke(linkResponseBean: GenerateLinkResponseBean) {
        generateSpaceLink.element = linkResponseBean
    }
}
