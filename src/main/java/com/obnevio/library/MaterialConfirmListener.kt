/*
 * Confirm-dialog handler that deletes the previewed material. It dismisses the dialog, marks the
 * fragment's material locally and saves it through MaterialStore. It then asks MaterialSyncer to
 * delete the material given at construction. On a response it re-enables select mode and closes
 * the preview activity.
 */
package com.obnevio.library

import android.content.DialogInterface
import com.obnevio.library.bean.Material
import com.obnevio.library.database.MaterialStore
import com.obnevio.library.http.MaterialSyncer
import com.obnevio.library.materials.MaterialSelection
import com.obnevio.library.types.UploadResult
import flags.StateFlags

class MaterialConfirmListener(
        private val fragment: MaterialPreviewFragment,
        private val material: Material
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()

        // 将资源置为无效并标记为待同步
        fragment.material?.active = StateFlags.toFlag(0)
        fragment.material?.dirty = StateFlags.toFlag(1)
        fragment.material?.updateTime = System.currentTimeMillis()
        MaterialStore.updateMaterial(fragment.material!!)
                .subscribe(IntegerConsumer, io.reactivex.internal.functions.Functions.ON_ERROR_MISSING, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
        val libraryUtil = MaterialSyncManager.getInstance()
        // The request uses the constructor's material rather than fragment.material, and only a
        // successful response is handled here.
        MaterialSyncer.deleteMaterial(material, object : ResponseListener {
            override fun onResponse(responseType: UploadResult) {
                MaterialSelection.isSelectMode = true
                fragment.finishActivity()
            }
        })
    }

    /**
     * Ignores the integer the store update emits.
     */
    object IntegerConsumer : io.reactivex.functions.Consumer<Int> {
        override fun accept(it: Int) {
        }
    }

}
