/*
 * Handles the result of adding a material. On success it refreshes the list, shows a success toast
 * and adds the material to the fragment. If the material already exists, it only shows a toast.
 */
package com.obnevio.library

import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.library.bean.Material
import com.obnevio.library.types.UploadResult
import io.reactivex.functions.Consumer

internal class MaterialAddResultConsumer(
  private val fragment: LibraryListFragment,
  private val material: Material
) : Consumer<UploadResult> {
  override fun accept(type: UploadResult) {
    if (type == UploadResult.SUCCESS) {
      fragment.refreshList()
      ToastUtils.show(R.string.library_add_success_tips)
      fragment.addMaterial(material)
    } else if (type == UploadResult.MATERIAL_EXISTS) {
      ToastUtils.show(R.string.material_tips_exists_same)
    }
  }
}
