package com.obnevio.everheadset.service

import com.obnevio.rxbus.RxBus as EventBus
import com.obnevio.everheadset.bean.RXRecordEvent
import com.obnevio.everheadset.bean.RecordEventType
import com.obnevio.everheadset.helper.Callback
import com.obnevio.everheadset.translate.TranslateItemText
import com.obnevio.library.bean.TranslateText
import logging3.Timber as Logger

/**
 * Both outcomes remove the item from service.pendingQueue. Only success fills in the translation and
 * languages and posts the updated list. Failure only logs, leaving the text unchanged.
 */
class TranslateTextCallback(private val translateText: TranslateText,
    private val service: SoldeLioService) : Callback<TranslateItemText> {

    override fun onSuccess(translateItemText: TranslateItemText) {
        translateText.translateText = translateItemText.dst
        translateText.srcLanguage = translateItemText.from
        translateText.dstLanguage = translateItemText.to
        service.pendingQueue.remove(translateText)
        EventBus.getDefault().post(
                RXRecordEvent(service.getTranslateTexts(), RecordEventType.CHANGE_TRANSLATE_LIST))
    }

    override fun onFailure(msg: String) {
        service.pendingQueue.remove(translateText)
        if (Logger.isLoggable(6, null)) {
            Logger.log(6, null, null, "[EVER_BUDS] - translateText onFailure:$msg")
        }
    }
}
