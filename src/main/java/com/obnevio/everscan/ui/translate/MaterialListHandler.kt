/*
 * Makes the first loaded material the fragment's material, then opens the transfer dialog for
 * audio/wav or otherwise saves the material's path to a note.
 */
package com.obnevio.everscan.ui.translate

import com.obnevio.library.bean.Material

class MaterialListHandler(private val fragment: CalraZoProOfflineTranslateFragment) : (ArrayList<Material>) -> Unit {
    override fun invoke(materials: ArrayList<Material>) {
        // An empty list throws NoSuchElementException here.
        fragment.material = materials.first()
        if (fragment.material.mime == "audio/wav") {
            fragment.showTransferDialog()
        } else {
            fragment.saveToNote(fragment.material.getPathInfo()?.path)
        }
    }
}
