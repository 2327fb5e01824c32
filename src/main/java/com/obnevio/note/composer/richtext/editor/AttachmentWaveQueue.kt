/*
 * Loads wave data for audio attachments one at a time and sends each result to the editor as an
 * AUDIO_WAVE_DATA command. Each loader's callback sends its command and then calls drainQueue, so
 * the next load starts only after the previous one delivers. running stays true while such a chain
 * is active and is reset when the queue is found empty.
 */
package com.obnevio.note.composer.richtext.editor

import com.evernote.note.composer.Attachment
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand.CeCommand
import com.evernote.util.JsonBuilder
import com.clj.fastble.utils.HexUtil
import logging3.Timber as Logger
import org.json.JSONArray
import java.util.LinkedList
import java.util.Queue
import java.util.concurrent.atomic.AtomicBoolean

class AttachmentWaveQueue(private val dispatcher: CeCommandDispatcher) {

    private val queue: Queue<WaveDataLoader> = LinkedList()
    private val lock = Any()
    private val running = AtomicBoolean(false) // 是否正在执行加载任务

    private fun drainQueue() {
        synchronized(lock) {
            val next = queue.poll()
            if (next != null) {
                try {
                    next.loadWaveData()
                } catch (e: Exception) {
                    Logger.log(6, null, e, null)
                    // A loader that throws is skipped and the next one is tried at once; the lock
                    // is reentrant, so recursing inside it is allowed.
                    drainQueue()
                }
            } else {
                running.set(false)
            }
        }
    }

    fun enqueueWaveLoad(
        sampleCount: Int,
        attachment: Attachment
    ) {
        val callback = object :
            EventContext {
            override fun insertAttachment(
                hash: String,
                attachment: Attachment,
                data: List<Double>
            ) {
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "zqt attachment didLoadComplete")
                }
                val attachmentHash = HexUtil.formatHexString(attachment.mResourceHash, false)
                val params = JsonBuilder.create()
                params.put("hash", attachmentHash)
                params.put("data", JSONArray(data))
                dispatcher.sendCommand(CeCommand.AUDIO_WAVE_DATA, params.toString())
                drainQueue()
            }
        }
        synchronized(lock) {
            queue.add(WaveDataLoader(attachment, callback, sampleCount))
        }
        // Only the caller that flips running from false to true starts draining; any other caller
        // just queues behind the active chain.
        if (running.compareAndSet(false, true)) {
            drainQueue()
        }
    }

    fun clearQueue() {
        synchronized(lock) {
            queue.clear()
        }
    }
}
