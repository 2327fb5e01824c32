/*
 * Starts speech-to-text for a material from the library fragment. It creates the fragment's
 * transcribe controller on first use, reports an asr_material event, then submits the material.
 */
package com.obnevio.library

import com.obnevio.audiotranscribe.controller.LibraryTranscribeController
import com.obnevio.library.bean.Material
import tracking.EventReporter

/**
 * 开启Asr转换
 */
internal fun AsrMaterialCoroutine(fragment: MyLibraryFragment, material: Material) {
    if (fragment.transcribeController == null) {
        fragment.transcribeController = LibraryTranscribeController(fragment)
    }
    EventReporter.reportLibrary("asr_material", "material", material.materialId)
    fragment.transcribeController?.submitMaterial(fragment.mActivity, material)
}
