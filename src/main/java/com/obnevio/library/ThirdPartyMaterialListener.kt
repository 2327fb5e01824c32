/*
 * Callback invoked with a chosen third-party material.
 */
package com.obnevio.library

import com.obnevio.library.bean.ThirdPartyMaterial

interface ThirdPartyMaterialListener {
    fun onMaterialChosen(material: ThirdPartyMaterial)
}
