/*
 * Observable source that fills a material through the manager, then emits that same material once
 * and completes. An exception from filling is routed to onError.
 */
package com.obnevio.library

import com.obnevio.library.bean.Material
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import java.io.IOException

class MaterialSaveSource(
    private val owner: MaterialLibraryManager,
    private val material: Material
) : ObservableOnSubscribe<Material> {

    @Throws(IOException::class)
    override fun subscribe(emitter: ObservableEmitter<Material>) {
        owner.fillMaterialInfo(material)
        emitter.onNext(material)
        emitter.onComplete()
    }

}
