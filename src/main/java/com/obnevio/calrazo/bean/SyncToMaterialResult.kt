/*
 * Reports sync success, a message, and the Material returned after a successful sync.
 */
package com.obnevio.calrazo.bean

import androidx.annotation.Keep

import com.obnevio.library.bean.Material

@Keep
class SyncToMaterialResult {
    var result: Boolean = false //是否同步成功

    var message: String? = null

    var material: Material? = null //同步成功后返回的Material
}
