/*
 * Starts transcription of an audio material and, once the request is accepted, follows its
 * progress flow, reloading the AudioModel so the list shows the current state.
 */
package com.obnevio.everscan.audiolist

import com.evernote.util.ToastUtils
import com.obnevio.library.TranslateManager
import com.obnevio.library.bean.Material
import either.Either
import kotlinx.coroutines.flow.FlowCollector

internal object TranslateAudioCoroutine {
    class TranslateProgressCollector(private val model: AudioModel) :
        FlowCollector<Int> {
        override suspend fun emit(value: Int) {
            // Intermediate progress values are ignored; the model reloads only when progress
            // reaches exactly 100.
            if (value == 100) {
                model.reload()
            }
        }
    }

    /**
     * 翻译音频文件
     */
    suspend fun translate(material: Material, lang: String, model: AudioModel) {
        val result = TranslateManager.translate(material, lang)
        if (result is Either.Left) {
            // An IllegalArgumentException shows its own message, and any other error shows a
            // generic failure toast.
            when (val error = result.a) {
                is IllegalArgumentException -> {
                    ToastUtils.show(error.message, 1)
                }

                else -> {
                    ToastUtils.show("转写失败！", 1)
                }
            }
            model.reload()
        }
        // 只有成功时才继续收集进度
        when (result) {
            is Either.Left -> null
            is Either.Right -> result.b
        } ?: return
        // Reached only for a Right result; the first reload shows the started state, and collect
        // suspends until the progress flow completes.
        model.reload()
        TranslateManager.translateFlow(material, lang)
            .collect(TranslateProgressCollector(model))
    }
}
