/*
 * Holds the shared state and packet handling for downloading offline audio files from a device and
 * saving them as mp3. startSync fills fileQueue and starts two threads: FileSyncTask requests
 * files one at a time and waits on fileLock, while ReceiveTask drains the packets that offerData
 * puts on dataQueue under dataLock. processPacket and handleDownloadChunk decode Opus payloads
 * into a pcm file, convert it to mp3 on the end packet, and wake FileSyncTask. A five-second
 * timer, errors and cancellation each end a file or a run by clearing syncing and notifying the
 * locks.
 */
package com.obnevio.calrazo.sync

import android.util.Log
import app.util5.encodeMp3
import com.evernote.util.AccountUtils
import app.codec.bytes.AudioUtils
import com.obnevio.calrazo.bean.AudioFileInfo
import com.obnevio.everheadset.audio.SoldeLioAudioFormat as AudioFormat
import com.obnevio.calrazo.util.normalizeFileName
import com.obnevio.opus.OpusUtils
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import logging3.Timber as AppLogger
import thread.util.startThread
import java.io.File
import java.io.FileOutputStream
import java.util.Queue
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.TimeUnit

/**
 * One instance is shared by the caller's thread, both worker threads and the timeout timer. The
 * two locks are used for the wait and notify hand-offs and for some of the changes to syncing.
 */
object OfflineAudioSync {
    /**
     * 文件列表队列
     */
    internal val fileQueue: Queue<AudioFileInfo> = ConcurrentLinkedQueue<AudioFileInfo>()
    //file锁
    internal val fileLock = java.lang.Object()

    /**
     * 数据流队列
     */
    internal val dataQueue: Queue<ByteArray> = ConcurrentLinkedQueue<ByteArray>()
    //data锁
    internal val dataLock = java.lang.Object()

    /**
     * 当前同步的文件
     */
    internal var currentFile: AudioFileInfo? = null

    /**
     * 是否正在同步文件
     */
    internal var syncing = false

    /**
     * OfflineSync操作监听
     */
    internal var callback: AudioSyncListener? = null
        /**
         * Set only by startSync, so every later callback in a run goes to the listener passed
         * there.
         */
        private set

    /**
     * 以下是验证传输部分---------

     * 已经下载的字节数
     */
    internal var downloadedBytes = 0
        /**
         * Counts payload bytes across all files of the current run. It is reset by startSync,
         * processPacketsCancel and any exception in handleDownloadChunk, and it is read by
         * TimeoutCheck.
         */
        private set

    /**
     * 最近一次验证接收文件的字节
     */
    internal var lastCheckBytes = 0

    /**
     * 开始时间
     */
    private var startTime: Long = 0

    /**
     * 总大小
     */
    private var fileSize: Long = 0

    /**
     * 是否取消文件传输
     */
    internal var cancelled = false
        /**
         * Set true only by processPacketsCancel and false by startSync; FileSyncTask reads it to
         * decide whether to call onCancel at the end of a run.
         */
        private set

    /**
     * 超时检查
     */
    private var timeoutDisposable: Disposable? = null

    /**
     * 解码器Handle
     */
    private var decoderHandle: Long = 0

    /**
     * 录音文件输出流
     */
    private var outputStream: FileOutputStream? = null


    /**
     * 处理数据
     */
    internal fun processPacket() {
        val data = dataQueue.poll()
        // A missing or empty packet is logged and skipped, leaving all other state as it was.
        if (data == null || data.size == 0) {
            if (AppLogger.isLoggable(Log.WARN, null)) {
                AppLogger.log(Log.WARN, null, null, "[EVER_PIN] - file data is empty")
            }
            return
        }

        // 首字节高4位为包状态
        val status = data[0].toInt() and 0xF0 shr 4
        // For example, a first byte of 0x21 gives status 2, the end packet. A byte of 0xF3 becomes
        // -13 as an Int, but masking with 0xF0 still gives 0x0F. Any status not listed is ignored
        // apart from the debug log.
        when (status) {
            // The first five bytes are a header, and only the rest is decoded.
            0x01 -> handleDownloadChunk(data.copyOfRange(5, data.size), status)
            0x0f -> {
                notifyError("offline File not exist!")
            }
            0x00 -> {
                if (AppLogger.isLoggable(Log.INFO, null)) {
                    AppLogger.log(Log.INFO, null, null, "[EVER_PIN] - sync offline time out registe")
                }

                // The start packet begins a check that repeats every 5 seconds; TimeoutCheck fails
                // the file if downloadedBytes has not grown between ticks.
                timeoutDisposable = Observable
                        .interval(5, 5, TimeUnit.SECONDS)
                        .subscribe { obj -> TimeoutCheck.invoke(obj) }

                handleDownloadChunk(data.copyOfRange(5, data.size), status)
            }
            0x02 -> {
                cancelTimeout()
                // An end packet of five bytes or fewer carries no audio, so null is passed and
                // only the closing steps run; a 6-byte end packet still writes one payload byte.
                if (data.size < 6) {
                    handleDownloadChunk(null, status)
                } else {
                    handleDownloadChunk(data.copyOfRange(5, data.size), status)
                }
            }
        }

        if (AppLogger.isLoggable(Log.DEBUG, null)) {
            AppLogger.log(Log.DEBUG, null, null, "[EVER_PIN] - package status:$status")
        }
    }

    /**
     * 传输失败通知
     */
    internal fun notifyError(msg: String) {
        // Stops the timer and closes the file and decoder before waking FileSyncTask, so the next
        // file starts with none of this file's stream open.
        cancelTimeout()
        releaseResources()

        synchronized(fileLock) {
            syncing = false
            fileLock.notify()
        }

        if (AppLogger.isLoggable(Log.INFO, null)) {
            AppLogger.log(Log.INFO, null, null, "[EVER_PIN] -  download file:${currentFile?.fileName} error:$msg")
        }
        currentFile?.let { callback?.onFailure(it.fileIndex, msg) }
    }

    /**
     * 取消超时监控
     */
    private fun cancelTimeout() {
        timeoutDisposable?.let {
            it.dispose()
        }
    }

    /**
     * 释放输出流和解码器
     */
    private fun releaseResources() {
        try {
            // A failed close is only printed; the stream reference is dropped either way.
            outputStream?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        outputStream = null
        // A zero handle means no decoder is open, so each created decoder is destroyed at most
        // once here.
        if (decoderHandle != 0L) {
            OpusUtils.destroyDecoder(decoderHandle)
            decoderHandle = 0
        }
    }

    /**
     * 按照协议解析文件传输的数据
     * 0x00：START_PACKET_CONTENT
     * 0x01：NORMAL_PACKET_CONTENT,//frame 1 + data
     * 0x02：END_PACKET_CONTENT
     */
    private fun handleDownloadChunk(data: ByteArray?, status: Int) {
        // Any exception is logged, resets downloadedBytes and is reported through notifyError.
        try {
            // On the start packet, the output pcm file and a decoder are set up before the
            // packet's own payload is handled further down.
            if (status == 0x00) {
                startTime = System.currentTimeMillis()
                // The name is the normalized file name with "opus" replaced by "pcm", ignoring
                // case. The end packet and convertToMp3 rebuild the same name, so all three must
                // stay in step.
                val fileName = normalizeFileName(currentFile!!.fileName, "opus").replace("opus", "pcm", true)
                var dirPath = ""
                try {
                    dirPath = AccountUtils.file().rootPath() + "/Material/"
                    val dirFile = File(dirPath)
                    if (!dirFile.isDirectory) {
                        dirFile.mkdirs()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    // If the account root cannot be read, dirPath falls back to empty, and File
                    // then resolves the name against a system-dependent default directory.
                    dirPath = ""
                }

                val recordingPath = File(dirPath, fileName).path

                // Closes any stream or decoder left from an unfinished earlier file before opening
                // new ones.
                releaseResources()
                outputStream = FileOutputStream(recordingPath)

                if (AppLogger.isLoggable(Log.INFO, null)) {
                    AppLogger.log(Log.INFO, null, null, "[EVER_PIN] - start download file:" + currentFile?.fileName)
                }

                val format = AudioFormat()
                format.inSampleRate = 16000
                format.channelCount = 1
                format.outSampleRate = 16000
                format.mp3OutBitrate = 16
                format.quality = 7

                // Only the input rate and channel count reach the decoder; the other format fields
                // have no effect here.
                decoderHandle = OpusUtils.createDecoder(format.inSampleRate, format.channelCount)
            }

            if (data != null) {
                // Counts encoded payload bytes, not decoded pcm bytes; progress and TimeoutCheck
                // both compare this count.
                downloadedBytes += data.size
                outputStream?.let {
                    // The buffer holds two shorts per payload byte, and only the samples decode
                    // fills are converted and written.
                    val audioData = ShortArray(data.size * 2)
                    val samples = OpusUtils.decode(decoderHandle, data, audioData)
                    val result = AudioUtils.shortsToBytes(audioData.copyOf(samples.coerceAtLeast(0)))
                    it.write(result)
                }
                if (currentFile != null) {
                    // Progress covers the whole run: with fileSize 2000 and 500 bytes received so
                    // far, 0.25 is reported as 25. Exactly 1 is skipped, so 100 is sent only after
                    // conversion.
                    val percentage: Float = downloadedBytes.toFloat() / fileSize
                    if(percentage != 1.toFloat()){
                        callback?.onProgress(currentFile!!.fileIndex, percentage * 100)
                    }
                }
            }

            // On the end packet, the code closes the pcm file and decoder, converts to mp3,
            // removes the pcm file on success, and reports the result.
            if (status == 0x02) {
                outputStream?.flush()
                outputStream?.close()
                outputStream = null

                if (AppLogger.isLoggable(Log.INFO, null)) {
                    AppLogger.log(Log.INFO, null, null, "[EVER_PIN] - finish download file:" + currentFile?.fileName)
                }

                OpusUtils.destroyDecoder(decoderHandle)
                decoderHandle = 0

                val fileName = normalizeFileName(currentFile!!.fileName, "opus").replace("opus", "pcm", true)

                if (AppLogger.isLoggable(Log.INFO, null)) {
                    AppLogger.log(Log.INFO, null, null, "[EVER_PIN] - sync task size:${fileQueue.size}")
                }

                // The pcm file is deleted only when conversion succeeds; on failure it stays on
                // disk, and onFailure is sent instead of onFileInfo.
                if(convertToMp3(fileName)){
                    var dirPath = ""
                    try {
                        dirPath = AccountUtils.file().rootPath() + "/Material/"
                        val dirFile = File(dirPath)
                        if (!dirFile.isDirectory) {
                            dirFile.mkdirs()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        dirPath = ""
                    }

                    val file = File(dirPath,fileName)
                    val recordingFile = file.path
                    val recordingFileInfo = File(recordingFile)
                    if(recordingFileInfo.exists()){
                        recordingFileInfo.delete()
                    }

                    // 100 is reported only for the last file of the run, once nothing is left
                    // queued.
                    if(fileQueue.isEmpty()){
                        callback?.onProgress(currentFile!!.fileIndex,100f)
                    }

                    currentFile?.let { callback?.onFileInfo(it) }
                }else{
                    callback?.onFailure(currentFile!!.fileIndex,"convert audio file format error!")
                }

                // onComplete is called for each finished file, whether the conversion succeeded or
                // not.
                callback?.onComplete()

                if (AppLogger.isLoggable(Log.INFO, null)) {
                    AppLogger.log(Log.INFO, null, null, "[EVER_PIN] - download and convert " + currentFile?.fileName + " time is " + (System.currentTimeMillis() - startTime))
                }
                // FileSyncTask goes on to the next queued file, or ends the run.
                wakeFileWaiter()
            }
        } catch (e: Exception) {
            if (AppLogger.isLoggable(Log.ERROR, null)) {
                AppLogger.log(Log.ERROR, null, null, "[EVER_PIN] - status:$status")
            }
            if (AppLogger.isLoggable(Log.ERROR, null)) {
                AppLogger.log(Log.ERROR, null, null, "[EVER_PIN] - error:${e.message}")
            }
            // After this reset, progress for the files that follow restarts from zero.
            downloadedBytes = 0
            // A null exception message becomes the text "null".
            notifyError("${e.message}")
        }
    }

    /**
     * 转换pcm2mp3
     */
    private fun convertToMp3(fileName : String) : Boolean{
        var dirPath =""
        try {
            dirPath = AccountUtils.file().rootPath() + "/Material/"
            val dirFile = File(dirPath)
            if (!dirFile.isDirectory) {
                dirFile.mkdirs()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            dirPath = ""
        }

        val recordingFile = File(dirPath,fileName).path
        // Replaces every "pcm" in the full path, ignoring case, not only the one in the extension;
        // for example, "/x/a.pcm" becomes "/x/a.mp3".
        val mp3File = recordingFile.replace("pcm", "mp3", true)
        val format = AudioFormat()
        format.inSampleRate = 16000
        format.channelCount = 1
        format.outSampleRate = 16000
        format.mp3OutBitrate = 16
        format.quality = 7

        // A failed encode throws and counts as a failed conversion. Otherwise success is judged
        // by whether the mp3 file exists afterwards.
        try {
            encodeMp3(recordingFile, mp3File, format, false)
        } catch (e: Exception) {
            return false
        }

        val mp3CheckFile = File(mp3File)
        if(!mp3CheckFile.exists()){
            if (AppLogger.isLoggable(Log.WARN, null)) {
                AppLogger.log(Log.WARN, null, null, "[EVER_PIN] - encode mp3 error file name is $mp3File")
            }
        }

        // Success rests on the file existing alone; an mp3 file of any size counts.
        return mp3CheckFile.exists()
    }

    /**
     * 结束传输数据线程
     */
    fun processPacketsCancel() {
        // Stops a run from outside the worker threads, zeroing the byte count first.
        downloadedBytes = 0

        cancelTimeout()

        // Clearing syncing under fileLock before notifying means FileSyncTask, once woken, sees
        // the run is over and leaves its loop. The dataLock notify then wakes ReceiveTask so it
        // can exit too.
        synchronized(fileLock) {
            syncing = false
            cancelled = true
            fileLock.notify()
        }

        synchronized(dataLock) {
            dataLock.notify()
        }
    }

    /**
     * 接收数据
     */
    fun offerData(data: ByteArray) {
        synchronized(dataLock) {
            // Empty arrays are dropped, so no packet from here reaches processPacket empty.
            if (data.isNotEmpty()) {
                dataQueue.offer(data)
                dataLock.notify()
            }
        }
    }

    /**
     * 是否正在同步
     */
    fun isSyncActive() = syncing

    /**
     * 唤醒：接收下一条文件
     */
    fun wakeFileWaiter() {
        // Wakes one waiter; FileSyncTask is the thread that waits on fileLock.
        synchronized(fileLock) {
            fileLock.notify()
        }
    }

    /**
     * 开始线程同步任务
     */
    fun startSync(
            fileList: MutableList<AudioFileInfo>,
            syncOfflineCallback: AudioSyncListener,
            requestCmd: (String) -> Boolean,
            totalSize: Long
    ) {
        // A second call during a run is ignored, leaving the first run's queue and listener in
        // place.
        if (syncing) {
            if (AppLogger.isLoggable(Log.WARN, null)) {
                AppLogger.log(Log.WARN, null, null, "[EVER_PIN] - is syncing offline file")
            }
            return
        }

        // An empty list starts nothing and leaves syncing as it was.
        if (fileList.isEmpty()) {
            if (AppLogger.isLoggable(Log.WARN, null)) {
                AppLogger.log(Log.WARN, null, null, "[EVER_PIN] - audio file list is empty!")
            }
            return
        }

        downloadedBytes = 0
        callback = syncOfflineCallback
        fileSize = totalSize
        // Both queues are cleared, so leftovers from an earlier run are neither requested nor
        // parsed.
        fileQueue.clear()
        dataQueue.clear()
        fileQueue.addAll(fileList)

        if (AppLogger.isLoggable(Log.WARN, null)) {
            AppLogger.log(Log.WARN, null, null, "[EVER_PIN] - start sync offline audio file!!")
        }

        // syncing must be true before the threads start, because each thread's loop checks it
        // first and would exit at once otherwise.
        syncing = true
        cancelled = false

        startThread(
                true, loader = null,
                block = FileSyncTask(requestCmd, syncOfflineCallback)
        )

        // ReceiveTask is a single object, so every run uses the same instance; all the state it
        // touches lives in OfflineAudioSync.
        startThread(
                true, loader = null,
                block = ReceiveTask
        )
    }
}
