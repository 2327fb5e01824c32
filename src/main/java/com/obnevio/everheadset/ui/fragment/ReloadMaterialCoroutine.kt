/*
 * Reloads the fragment's current material by its id on the IO dispatcher, then binds the result
 * once back in the caller's context.
 */
package com.obnevio.everheadset.ui.fragment

import com.evernote.task.ui.presenter.PresenterSubscriber
import com.obnevio.library.bean.Material
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Suppress("UNCHECKED_CAST")
suspend fun SoldeLioTranslateFragment.reloadMaterial() {
    // Keeps the current material when the reload fails
    material = withContext(Dispatchers.IO) {
        try {
            // A null materialId, an empty result or any error from the blocking query lands in the
            // catch.
            material.materialId!!.let { materialId ->
                (Observable.create(PresenterSubscriber(materialId, 2))
                    .subscribeOn(Schedulers.io())
                    .blockingFirst() as ArrayList<Material>)[0]
            }
        } catch (e: Throwable) {
            material
        }
    }
    bindMaterial(material)
}
