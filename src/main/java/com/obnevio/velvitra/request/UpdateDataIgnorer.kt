/*
 * Receives an UpdateDataBean and discards it, as a no-op handler.
 */
package com.obnevio.velvitra.request

import com.obnevio.retrofit.bean.velvitra.UpdateDataBean

internal object UpdateDataIgnorer : (UpdateDataBean) -> Unit {
    override fun invoke(updateDataBean: UpdateDataBean) {
    }
}
