package com.obnevio.library

import com.obnevio.library.bean.Material
import fs.u_2
import fs.v_2
import java.io.IOException

class MaterialSaveSource(
    private val owner: MaterialLibraryManager,
    private val material: Material
) : v_2<Material> {

    /**
     * Fills in derived fields, then emits the same instance once and completes.
     */
    @Throws(IOException::class)
    override fun subscribe(emitter: u_2<Material>) {
        owner.fillMaterialInfo(material)
        emitter.onNext(material)
        emitter.onComplete()
    }

}
