/*
 * Shows live transcription from the recording device as a growing list of text items and, once a
 * translation type is picked, sends each finished item off for translation. Segments arrive in
 * receiveTranslationResult and are shifted by timeOffset2. Each one either starts a new sentence
 * via updateSegment or is folded into translateBuffer by mergeSegment. lastSegment, quotaMode and
 * realtimeFlag carry state between calls, and connectSocketToTranslation resets them on each
 * successful connect. translateQueue holds items awaiting translation, and the visible list stops
 * at the first of them.
 */
package com.obnevio.calrazo.ui

import android.os.Bundle
import android.view.View
import androidx.annotation.Keep
import androidx.appcompat.widget.LinearLayoutCompat
import com.obnevio.R
import com.obnevio.everheadset.helper.SoldeLioHelper
import com.obnevio.everheadset.translate.RecDeviceTranslateViewModel
import com.obnevio.everheadset.translate.TranslateTabsController
import com.obnevio.everheadset.translate.TranslateType
import com.obnevio.calrazo.CalraZoDeviceInfo
import com.obnevio.calrazo.audio.AudioRecorder
import com.obnevio.library.bean.TranslateText
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.websocket.bean.WebSocketConnectStatusBean
import com.obnevio.websocket.bean.WebSocketReceiveRealTimeBean
import logging3.Timber as Logger
import org.koin.androidx.viewmodel.ext.android.viewModel
import marker.pen.RalveRixType
import app.speech.RecognitionType
import java.util.concurrent.ConcurrentLinkedQueue

class CalraZoPlusAudioDetailFragment : CalraZoAudioDetailFragment() {
    /**
     * Added to every incoming segment's begin and end times; 0 until the first successful socket
     * connect, then set to startTime on each one.
     */
    private var timeOffset2 = 0L

    private val translateViewModel2 by viewModel<RecDeviceTranslateViewModel>()
    /**
     * Items handed to SoldeLioHelper for translation;
     * TranslateTextFragment.finishAllTranslateQueue is run on it when the translate type becomes
     * UNDEFINED.
     */
    internal val translateQueue by lazy { ConcurrentLinkedQueue<TranslateText>() }
    /**
     * Every item shown so far, in order; the last one is the item still being extended while
     * segments are merged.
     */
    private val translateItems = arrayListOf<TranslateText>()

    /**
     * Folds a segment into the running sentence in translateBuffer and returns a segment spanning
     * from lastBeginTime with the whole buffered text; clearing realtimeFlag makes the caller
     * overwrite the last item instead of appending one.
     */
    private fun mergeSegment(segment: WebSocketReceiveRealTimeBean.Segment): WebSocketReceiveRealTimeBean.Segment {
        realtimeFlag = false
        val lastSegment = lastSegment
        // A non-final previous result is replaced by the new segment, so its text is cut off the
        // buffer's tail, which relies on the buffer ending with that result. Example: buffer
        // "Hello wor", last result "wor" not final, new result "world" gives "Hello " and then
        // "Hello world".
        if (lastSegment != null && !lastSegment.finalStatus) {
            translateBuffer.delete(
                translateBuffer.length - lastSegment.result.length,
                translateBuffer.length
            )
        }
        translateBuffer.append(segment.result)
        // endTime never drops below lastBeginTime, so the merged span stays non-negative.
        return WebSocketReceiveRealTimeBean.Segment(
            lastBeginTime,
            segment.endTime.coerceAtLeast(lastBeginTime),
            translateBuffer.toString(),
            segment.finalStatus
        )
    }

    override fun updateMarkIcon() {
        markView.setBackgroundResource(
            if (recordingState.get()) R.drawable.ic_real_time_recording_mark
            else R.drawable.ic_real_time_recording_mark_disabled
        )
    }

    /**
     * Binds the translate tabs in tab_translate to translateViewModel2, whose type and language
     * this fragment reads when deciding what to translate.
     */
    override fun setupViews(contentView: View) {
        translateViewModel2.transferLanguage = "calrazo"

        val controller = TranslateTabsController(
            this,
            contentView.findViewById<LinearLayoutCompat>(R.id.tab_translate),
            translateViewModel2
        )
        controller.setupTabs()
    }

    @RxBusSubscribe
    @Keep
    override fun connectSocketToTranslation(statusBean: WebSocketConnectStatusBean) {
        // Only a successful connect changes state; a failed status is ignored.
        if (statusBean.status) {
            // quotaMode makes the next segment start a new item. Marking lastSegment final stops
            // mergeSegment from deleting its text. The new offset shifts later segment times by
            // startTime.
            quotaMode = true
            realtimeFlag = true
            lastSegment?.finalStatus = true
            timeOffset2 = startTime
        }
    }

    override fun getSpeakingHint(): String {
        return getString(R.string.real_time_recording_translating)
    }

    override fun startRecording() {
        // Order is super first, then targetLanguage, then the overload with bizType PEN, then MP3
        // posting is enabled.
        super.startRecording()
        targetLanguage = "ce"
        startRecording(
            bizType = RecognitionType.PEN,
        )
        AudioRecorder.setMp3PostEnabled(true)
    }

    override fun getMaterialSource() = RalveRixType.CalraZoPlus

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getLayoutId() = R.layout.fragment_ever_pin_plus_real_time_transcription

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Starts with type UNDEFINED, so nothing is sent for translation until a type is chosen in
        // the tabs.
        translateViewModel2.run {
            updateLanguage("ce")
            updateTranslateType(TranslateType.UNDEFINED)

            languageLiveData.observe(viewLifecycleOwner) {
                // A language change refreshes the texts held by translateViewModel.
                translateViewModel.updateTexts()
            }

            translateTypeLiveData.observe(viewLifecycleOwner) { type ->
                if (type == TranslateType.UNDEFINED) {
                    // Switching translation off flushes every item still waiting in
                    // translateQueue.
                    TranslateTextFragment.finishAllTranslateQueue(translateQueue)
                }
            }
        }
    }

    @RxBusSubscribe
    @Keep
    override fun receiveTranslationResult(receiveRealTimeBean: WebSocketReceiveRealTimeBean) {
        // Only the first segment of a message is used; a message with no list or an empty list is
        // dropped.
        val segmentList = receiveRealTimeBean.segmentList ?: return
        val segment = segmentList.firstOrNull() ?: return
        if (bizType == RecognitionType.TRANSCRIPTION_BY_QUOTA) {
            val lastSegment = lastSegment
            // In quota transcription, a punctuation segment is inserted in front of the last
            // result in the buffer. The method then returns without touching items or the display.
            if (lastSegment != null && isPunctuationSegment(segment)) {
                translateBuffer.insert(
                    translateBuffer.length - lastSegment.result.length,
                    segment.result
                )
                return
            }
        }
        if (Logger.isLoggable(3, null)) {
            Logger.log(
                3, null, null,
                "[EVER_BUDS] - receiveRecordingEvent time ${segment.beginTime} ----${segment.endTime} ---- offset:${timeOffset2}"
            )
        }

        segment.beginTime += timeOffset2
        // Example: begin 1000, end 800, offset 5000 gives begin 6000 and end max(5800, 6000) =
        // 6000.
        segment.endTime = (segment.endTime + timeOffset2).coerceAtLeast(segment.beginTime)
        // read once: the first branch resets the flag, the translate step below needs the old value
        val quotaMode = this.quotaMode
        // Every branch yields a segment: the raw one after updateSegment starts a new sentence, or
        // the merged one from mergeSegment.
        val resultSegment: WebSocketReceiveRealTimeBean.Segment? = when {
            quotaMode -> {
                updateSegment(segment)
                this.quotaMode = false
                segment
            }
            else -> {
                val lastSegment = lastSegment
                when {
                    lastSegment == null -> {
                        // 刚开始识别
                        updateSegment(segment)
                        segment
                    }
                    lastSegment.finalStatus -> { // 上一个识别的句子已经有句号了，
                        // Example: previous final sentence ended at 10000 and the new segment
                        // begins at 16000; the gap of 6000 exceeds 5000, so a new sentence starts
                        // even with a short buffer.
                        if (translateBuffer.length > 200 // 缓冲区过大
                            || segment.beginTime - lastSegment.endTime > 5000) { // 前后句间隔超过5秒，认为这是一个新句子
                            updateSegment(segment)
                            segment
                        } else {
                            mergeSegment(segment)
                        }
                    }
                    else -> {
                        mergeSegment(segment)
                    }
                }
            }
        }

        // The raw segment, not the merged one, is remembered, so the next mergeSegment removes
        // only this segment's own text.
        lastSegment = segment

        if (resultSegment != null) {
            val translateText = TranslateText(
                beginTime = resultSegment.beginTime,
                endTime = resultSegment.endTime,
                content = resultSegment.result
            )

            markText(translateText)

            // With realtimeFlag still set (not cleared by mergeSegment), this segment begins a new
            // item. The previous last item is queued and sent for translation, then the new item
            // is appended.
            if (realtimeFlag) {
                // Uses the quotaMode value read before the branch, so the first segment after a
                // connect queues nothing.
                if (!quotaMode && !translateViewModel2.isUndefinedType) {
                    if (translateItems.isNotEmpty()) {
                        val translateTextFirst = translateItems.last()

                        translateQueue.add(translateTextFirst)

                        val equipmentId =
                            CalraZoDeviceInfo.getCalraZoPlusDevice().equipmentId
                        SoldeLioHelper.translateText(
                            appKey = equipmentId ?: "",
                            clientType = translateViewModel2.translateType.type,
                            text = translateTextFirst.content,
                            callback = TranslateTextCallback(
                                text = translateTextFirst,
                                fragment = this
                            )
                        )
                    }
                }
                translateItems.add(translateText)
            } else {
                // After a merge the new segment carries the whole sentence, so it replaces the
                // last item rather than adding one.
                if (translateItems.isEmpty()) {
                    translateItems.add(translateText)
                } else {
                    translateItems[translateItems.size - 1] = translateText
                }
            }
        }

        // show items up to and including the first one still waiting for translation
        val textItems = arrayListOf<TranslateText>()
        // Example: items A, B, C with B in the queue shows A and B; C is held back while B stays
        // queued.
        for (i in 0 until translateItems.size) {
            val item = translateItems[i]
            if (translateQueue.contains(item)) {
                textItems.add(item)
                break
            }
            textItems.add(item)
        }
        translateViewModel.replaceAll(textItems)
    }
}
