/*
 * Soft-deletes the chosen materials when the dialog button is clicked. Each one is flagged
 * inactive and dirty, gets a new update time, and is saved through the store. The materials are
 * also removed from the fragment at once, and the action mode can be ended.
 */
package com.obnevio.library

import android.content.DialogInterface
import com.obnevio.library.bean.Material
import com.obnevio.library.database.MaterialStore as LibraryDatabaseHelper
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import extensions.toBoolean

internal class DeleteConfirmListener(
  private val fragment: LibraryListFragment,
  private val materials: List<Material>,
  private val finishActionMode: Boolean
) : DialogInterface.OnClickListener {
  override fun onClick(di: DialogInterface, i: Int) {
    di.dismiss()
    val flowList = mutableListOf<Observable<Int>>()
    materials.forEach {
      it.active = 0.toBoolean()
      it.dirty = 1.toBoolean()
      it.updateTime = System.currentTimeMillis()
      flowList.add(LibraryDatabaseHelper.updateMaterial(it))
    }
    // The subscriber refreshes the list once for each finished update, on an io thread, so n
    // materials can cause up to n refreshes.
    Observable.merge(flowList, materials.size)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe { fragment.refreshList() }
    fragment.deleteMaterials(materials)
    if (finishActionMode) {
      fragment.mActivity.dismissActionMode()
    }
  }
}
