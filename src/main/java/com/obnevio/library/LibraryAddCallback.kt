package com.obnevio.library

import com.obnevio.library.bean.Material

/**
 * Told how adding files to the library went: a file over the account's size limit, or a material
 * saved in the library.
 */
interface LibraryAddCallback {

    fun onMaterialLimitReached()

    fun onMaterialAdded(material: Material)
}
