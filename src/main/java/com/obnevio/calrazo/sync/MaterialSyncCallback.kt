/*
 * Delivers a synced Material on success, or an error message.
 */
package com.obnevio.calrazo.sync

import com.obnevio.library.bean.Material

interface MaterialSyncCallback {
    fun onSuccess(material: Material)
    fun onError(msg: String)
}
