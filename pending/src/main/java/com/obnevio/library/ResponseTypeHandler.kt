/*
 * Reacts to an upload result for a fixed material list: success or abort cleans the materials up
 * and removes them from the fragment, while fail only removes them.
 */
package com.obnevio.library

import com.obnevio.library.bean.Material
import com.obnevio.library.types.UploadResult

/**
 * <P>Handle [ResponseListener.onResponse] with the "responseList" provided
 */
class ResponseTypeHandler(
    private val fragment: LibraryListFragment,
    private val responseList: List<Material>
) : ResponseListener {

  override fun onResponse(responseType: UploadResult) {
    when (responseType) {
      UploadResult.SUCCESS, UploadResult.ABORT -> {
        cleanUpMaterials(responseList)
        fragment.deleteMaterials(responseList)
      }
      UploadResult.FAIL -> fragment.deleteMaterials(responseList)
      else -> { }
    }
    // Runs for every result, including the ones the when ignores.
    fragment.refreshList()
  }
}
