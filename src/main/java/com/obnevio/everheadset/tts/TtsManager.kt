/*
 * Reads a note aloud through a bound TTSService. speak extracts plain text on an IO thread, onText
 * stores it in audioPath and starts and binds the service, and onServiceConnected splits that text
 * into segments and hands them to the service together with the note id. noteId, audioPath and
 * service are the shared state: release clears all three and unbinds, and speak calls it before
 * anything else. Empty text and failures are posted on the event bus as PlayStateInfo instead of
 * being played. Most controls forward to the service and do nothing while none is bound.
 */
package com.obnevio.everheadset.tts

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.obnevio.rxbus.RxBus as EventBus
import com.evernote.Evernote
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.obnevio.everheadset.SoldeLioUtils
import com.obnevio.everheadset.bean.PlayStateInfo
import com.obnevio.everheadset.service.TTSService
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import java.util.LinkedList
import logging3.Timber as Logger
import app.playback.PlayState

object TtsManager : TtsTextExtractor.TtsCallback, ServiceConnection {

    private val TAG = TtsManager::class.java.simpleName

    /**
     * Id of the note being read; it is empty when there is none, set by speak and cleared by
     * release and onEmpty.
     */
    private var noteId = ""

    /**
     * Holds the extracted plain text passed to onText; onServiceConnected splits it, and
     * isSpeakingNote treats a non-empty value as active.
     */
    private var audioPath = ""

    /**
     * Set only in onServiceConnected; release and onServiceDisconnected clear it, so null means no
     * bound service.
     */
    private var service: TTSService? = null

    /**
     * audioPath must be stored before binding because onServiceConnected reads it.
     */
    override fun onText(text: String) {
        audioPath = text
        startAndBind()
    }

    override fun onError(message: String?) {
        EventBus.getDefault().post(PlayStateInfo(noteId, PlayState.ERROR, "parse text error: $message"))
    }

    /**
     * Clearing noteId stops isSpeakingNote from matching this note.
     */
    override fun onEmpty() {
        EventBus.getDefault().post(PlayStateInfo(noteId, PlayState.EMPTY))
        noteId = ""
    }

    /**
     * startService keeps the service running independently of the binding, and BIND_AUTO_CREATE
     * creates it if needed; the connection callbacks arrive on this object.
     */
    private fun startAndBind() {
        Evernote.getAppContext().apply {
            val intent = Intent(this, TTSService::class.java)
            startService(intent)
            bindService(intent, this@TtsManager, Context.BIND_AUTO_CREATE)
        }
    }

    /**
     * release runs first, so the old note's state and service are dropped before the new id is
     * stored.
     */
    fun speak(noteId: String, composer: RichTextComposerCe) {
        release()
        this.noteId = noteId
        // emitPlainText catches its own exceptions, so a failed extraction completes without a
        // value and neither onText nor onEmpty runs.
        io.reactivex.plugins.RxJavaPlugins.onAssembly(io.reactivex.internal.operators.observable.ObservableCreate(ObservableOnSubscribe<String> { emitter ->
            TtsTextExtractor.emitPlainText(composer, emitter)
        })).subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe({ text ->
                if (!text.isNullOrEmpty()) {
                    onText(text)
                } else {
                    onEmpty()
                }
            }, { throwable ->
                onError(throwable.message)
            },
            io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer()
        )
    }

    /**
     * Without a bound service this binds again, and onServiceConnected then segments whatever
     * audioPath holds.
     */
    fun togglePlayback() {
        if (service != null) {
            service?.let {
                it.play()
            }
        } else {
            startAndBind()
        }
    }

    fun playNext() {
        service?.openNote()
    }

    fun isPlaying(): Boolean {
        return service != null && service?.isPlaying() == true
    }

    /**
     * True only when the service is listed as running, the id matches and text has been received.
     */
    fun isSpeakingNote(noteId: String): Boolean {
        return SoldeLioUtils.isServiceRunning(TTSService::class.java.name) && this.noteId == noteId && audioPath.isNotEmpty()
    }

    fun stopPlayback() {
        service?.rewind()
    }

    fun pause() {
        service?.cycleSpeed()
    }

    fun resume() {
        service?.pause()
    }

    fun play() {
        service?.fastForward()
    }

    fun restart() {
        service?.restart()
    }

    /**
     * The null check keeps unbindService to the bound case; stopSelf is also needed because a
     * started service outlives its binding.
     */
    fun release() {
        noteId = ""
        audioPath = ""
        if (service != null) {
            Evernote.getAppContext().apply {
                unbindService(this@TtsManager)
                service?.stopSelf()
            }
            service = null
        }
    }

    /**
     * The cast expects TTSService's LocalBinder. Splitting runs on an IO thread through TtsSource
     * kind 0, the segments, note id and text length reach the service on the main thread, and a
     * failed split is posted as ERROR.
     */
    override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
        if (Logger.isLoggable(6, null)) {
            Logger.log(6, null, null, TAG + "onServiceConnected: $name")
        }
        val localBinder = binder as TTSService.LocalBinder
        service = localBinder.getService()
        val path = audioPath
        if (Logger.isLoggable(6, null)) {
            Logger.log(6, null, null, TAG + "initSegment: $path")
        }
        val source = TtsSource(path, 0)
        io.reactivex.plugins.RxJavaPlugins.onAssembly(io.reactivex.internal.operators.observable.ObservableCreate(source)).subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe({ result ->
                val segments = result as LinkedList<String>
                if (Logger.isLoggable(6, null)) {
                    Logger.log(6, null, null, TAG + "initSegment counts: ${segments.size}")
                }
                // service is read again here because release or a disconnect may clear it while
                // splitting runs.
                service?.playSegments(segments, noteId, audioPath.length)
            }, { throwable ->
                EventBus.getDefault().post(PlayStateInfo(this.noteId, PlayState.ERROR, throwable.message.toString()))
                if (Logger.isLoggable(6, null)) {
                    Logger.log(6, null, null, TAG + "initSegment exception: $throwable")
                }
            }, io.reactivex.internal.functions.Functions.EMPTY_ACTION, io.reactivex.internal.functions.Functions.emptyConsumer())
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        if (Logger.isLoggable(6, null)) {
            Logger.log(6, null, null, TAG + "onServiceDisconnected: $name")
        }
        service = null
    }

    /**
     * While unbound, the speed text defaults to "1.0" and progress to 0.
     */
    fun getPlaybackSpeed(): String {
        return service?.getSpeedText() ?: "1.0"
    }

    fun getProgress(): Int {
        return service?.getProgressPercent() ?: 0
    }

    /**
     * Runs on the IO thread from TtsSource; files for the current noteId are cleared first. A
     * failed split sends onError, exceptions are only printed, and onComplete in finally is sent
     * in every case.
     */
    fun splitAndEmit(text: String, emitter: ObservableEmitter<Any>) {
        try {
            clearGuidFiles(noteId)
            val segments = LinkedList<String>()
            if (splitSegments(text, segments)) {
                emitter.onNext(segments)
            } else {
                emitter.onError(Exception("initSegment error"))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            emitter.onComplete()
        }
    }

    /**
     * Splits the text into segments of at most 500 characters; a segment ends at the last
     * break found in it only when that keeps at least 333 characters.
     */
    private fun splitSegments(text: String, segments: LinkedList<String>): Boolean {
        // Example: with 1200 characters and a break at 450, the first segment is 0–449 and the
        // remaining 750 start at 450; if the next break falls at 100, the full 500 are kept and
        // the last 250 form the final segment. Empty text yields one empty segment and true.
        return try {
            if (text.length > 500) {
                val segment = text.substring(0, 500)
                val index = findSplitIndex(segment)
                // Both no break and a break before 333 keep all 500 characters and continue at
                // 500; only a later break shortens the segment, and the remainder starts at it.
                val remains: String = if (index <= 0) {
                    segments.addLast(segment)
                    text.substring(500, text.length)
                } else if (index < 333) {
                    segments.addLast(segment)
                    text.substring(500, text.length)
                } else {
                    segments.addLast(segment.substring(0, index))
                    text.substring(index, text.length)
                }
                // Recurses once per segment, and the innermost result is returned, so a false from
                // any depth reaches splitAndEmit.
                splitSegments(remains, segments)
            } else {
                segments.addLast(text)
                true
            }
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Returns the greatest of the lastIndexOf results, which splitSegments uses as the cut
     * position.
     */
    private fun findSplitIndex(text: String): Int {
        return listOf(
            text.lastIndexOf("", text.length, ignoreCase = false),
            text.lastIndexOf("", text.length, ignoreCase = false),
            text.lastIndexOf("", text.length, ignoreCase = false),
            text.lastIndexOf("", text.length, ignoreCase = false),
            text.lastIndexOf("", text.length, ignoreCase = false),
            text.lastIndexOf("", text.length, ignoreCase = false),
            text.lastIndexOf("", text.length, ignoreCase = false),
        ).maxOrNull() ?: -1
    }

}
