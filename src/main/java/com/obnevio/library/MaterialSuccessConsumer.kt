/*
 * Hands each material it receives to the fragment's onMaterialPrepared.
 */
package com.obnevio.library

import com.obnevio.library.bean.Material
import io.reactivex.functions.Consumer

internal class MaterialSuccessConsumer(private val fragment: LibraryListFragment) :
  Consumer<Material> {
  override fun accept(material: Material) {
    fragment.onMaterialPrepared(material)
  }
}
