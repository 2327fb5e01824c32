/*
 * Completes one pending text translation. On success it copies the translated text and the source
 * and target languages into the TranslateText, removes it from the fragment's translate queue and
 * refreshes the view model. On failure it only removes the text from the queue and logs the
 * message.
 */
package com.obnevio.calrazo.ui

import com.obnevio.everheadset.helper.Callback
import com.obnevio.everheadset.translate.TranslateItemText
import com.obnevio.library.bean.TranslateText
import logging3.Timber as Logger

class TranslateTextCallback(
    private val text: TranslateText,
    private val fragment: CalraZoPlusAudioDetailFragment
) : Callback<TranslateItemText> {
    override fun onSuccess(result: TranslateItemText) {
        val item = result as TranslateItemText
        text.apply {
            translateText = item.dst
            srcLanguage = item.from
            dstLanguage = item.to
        }
        fragment.translateQueue.remove(text)
        fragment.translateViewModel.updateTexts()
    }

    override fun onFailure(msg: String) {
        fragment.translateQueue.remove(text)
        if (Logger.isLoggable(6, null)) {
            Logger.log(6, null, null, "[EVER_BUDS] - translateText onFailure:$msg")
        }
    }

}
