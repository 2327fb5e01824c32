/*
 * Downloads a list of offline audio files one at a time, turning each OPUS stream into a PCM file
 * and then an MP3 file under the account root's Material folder, with progress reported to an
 * AudioRecordListener. startSync starts two threads. The file-list thread requests each file by
 * name, then blocks on syncLock until signalSyncLock, stop or handleError wakes it. The receive
 * thread drains packets handed in through addPacket under downloadLock. The high nibble of each
 * packet's first byte selects start, data, end or missing file. On start handlePacket opens the
 * PCM file and OPUS decoder, on data it appends decoded samples, and on end it closes the file,
 * encodes it to MP3 and reports the result.
 */
package app.calrazo.material

import android.util.Log
import app.codec.bytes.AudioUtils
import com.evernote.util.AccountUtils
import com.obnevio.calrazo.bean.AudioFileInfo
import com.obnevio.everheadset.audio.SoldeLioAudioFormat as AudioFormat
import com.obnevio.lame.Mp3Encoder
import com.obnevio.opus.OpusUtils
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import logging3.Timber as Logger
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.Queue
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/**
 * 离线文件同步管理器
 *
 * 功能：
 * - 管理离线文件队列
 * - 处理离线文件下载
 * - 处理OPUS解码和MP3编码
 * - 同步进度回调
 *
 */
object OfflineSyncManager {

    private const val T = "EVER_PIN"

    /**
     * Files still to request; startSync fills it and the file-list thread polls one at a time.
     */
    private val fileQueue: Queue<AudioFileInfo> = ConcurrentLinkedQueue()
    /**
     * Monitor the file-list thread waits on between files; signalSyncLock, stop and handleError
     * notify it.
     */
    private val syncLock = java.lang.Object()

    /**
     * Set by the file-list thread and read by the receive thread to name the PCM file and tag
     * callbacks with its fileIndex.
     */
    private var currentFile: AudioFileInfo? = null
    /**
     * Stream for the current PCM file, opened by a start packet and closed by an end packet.
     */
    private var download: FileOutputStream? = null
    private var callback: AudioRecordListener? = null
    /**
     * Byte total for the whole sync, used as the denominator of progress.
     */
    private var totalBytes = 0L
    /**
     * Payload bytes received across all files of the sync, not per file; reset by startSync, stop
     * and any exception in handlePacket.
     */
    internal var bytesReceived = 0
    // bytesReceived at the timeout's previous tick: no change between two ticks means the sync stalled.
    internal var pendingIndex = 0
    /**
     * Shared run flag: clearing it ends both the file-list loop and the receive loop.
     */
    internal var syncing = false
    /**
     * Set only by stop, so the file-list thread can tell a stop from a queue that ran out and skip
     * onStop.
     */
    private var stopped = false
    // Set by signalSyncLock under syncLock, so a completion signalled before the wait is not lost.
    private var fileDone = false
    /**
     * Set by each start packet and used only for the duration logged when that file ends.
     */
    private var startTime = 0L

    /**
     * The receive thread holds this for its whole loop and releases it only inside wait, so
     * addPacket blocks while a packet is being processed.
     */
    internal val downloadLock = java.lang.Object()

    internal val packetQueue: Queue<ByteArray> = ConcurrentLinkedQueue()

    /** OPUS解码器句柄 */
    private var decoderHandle = 0L
    /** 超时订阅 */
    private var timeoutSubscription: Disposable? = null


    fun isSyncing(): Boolean = syncing

    /**
     * Marks the current file done and wakes the file-list thread, which moves to the next file
     * only after this call.
     */
    fun signalSyncLock() {
        synchronized(syncLock) {
            fileDone = true
            syncLock.notify()
        }
    }

    /**
     * 添加数据包到接收队列并唤醒接收线程
     */
    fun addPacket(byteArray: ByteArray) {
        synchronized(downloadLock) {
            // Empty arrays are dropped so the receiver is not woken for nothing.
            if (byteArray.isNotEmpty()) {
                packetQueue.offer(byteArray)
                downloadLock.notify()
            }
        }
    }

    /**
     * 启动同步
     *
     * @param audioFileList 要同步的音频文件列表
     * @param syncOfflineCallback 同步回调接口
     * @param requestCmd 请求下载的命令函数，返回true表示请求成功
     */
    fun startSync(audioFileList: List<AudioFileInfo>,
                  syncOfflineCallback: AudioRecordListener,
                  requestCmd: (String) -> Boolean,
                  totalBytes : Long) {
        // Only one sync at a time; a second call while syncing is logged and ignored, leaving the
        // running threads' state untouched.
        if (syncing) {
            if (Logger.isLoggable(Log.WARN, null)) {
                Logger.log(Log.WARN, null, null, "[$T] - is syncing offline file")
            }
            return
        }

        if (audioFileList.isEmpty()) {
            if (Logger.isLoggable(Log.WARN, null)) {
                Logger.log(Log.WARN, null, null, "[$T] - audio file list is empty!")
            }
            return
        }
        this.bytesReceived = 0
        this.callback = syncOfflineCallback
        this.totalBytes = totalBytes
        // Both queues are cleared so files or packets left from an earlier sync are not mixed in.
        fileQueue.clear()
        packetQueue.clear()
        fileQueue.addAll(audioFileList)
        if (Logger.isLoggable(Log.WARN, null)) {
            Logger.log(Log.WARN, null, null, "[$T] - start sync offline audio file!!")
        }
        // Flags are set before either thread starts so the receive loop sees syncing true on its
        // first check.
        syncing = true
        stopped = false
        fileDone = false
        // File-list thread: requests each file and waits for it to finish before requesting the
        // next.
        thread {
            callback?.onStart()

            // 文件列表线程
            while (syncing && fileQueue.isNotEmpty()) {
                currentFile = fileQueue.poll()
                currentFile?.let { fileInfo ->
                    // 请求下载文件
                    val requestSuccess = requestCmd(fileInfo.fileName)
                    // A failed request reports onError and skips to the next file without waiting;
                    // the sync keeps going.
                    if (!requestSuccess) {
                        syncOfflineCallback.onError(currentFile!!.fileIndex, "Send download ${currentFile!!.fileName} command fail!")
                        if (Logger.isLoggable(Log.ERROR, null)) {
                            Logger.log(Log.ERROR, null, null, "[$T] - Send download ${currentFile!!.fileName} command fail!")
                        }
                        return@let
                    }

                    // 等待下载完成
                    if (Logger.isLoggable(Log.INFO, null)) {
                        Logger.log(Log.INFO, null, null, "[$T] - download fileName:" + currentFile?.fileName)
                    }
                    // Blocks until signalSyncLock, stop or handleError notifies. Each notify lets
                    // the loop move on to the next file or exit. The conditions are checked under
                    // the lock, so a signal that came before the wait is not lost.
                    synchronized(syncLock) {
                        while (syncing && !fileDone) {
                            syncLock.wait()
                        }
                        // Reset so the next file waits for its own signal.
                        fileDone = false
                    }
                }
            }
            // Cleared here too, so the receive loop also ends when the list runs out.
            syncing = false
            // onStop fires only when every file was taken from the queue and stop was not called;
            // a handleError on a middle file leaves files queued and skips it.
            if (fileQueue.isEmpty() && !stopped) {
                syncOfflineCallback.onStop()
            }
            fileQueue.clear()

            // Wakes a receive thread parked on an empty queue so it sees syncing false and exits.
            synchronized(downloadLock) {
                downloadLock.notify()
            }

            if (Logger.isLoggable(Log.WARN, null)) {
                Logger.log(Log.WARN, null, null, "[$T] -  over file list thread!")
            }
        }

        // 数据包接收线程
        thread(block = OfflineReceiveLoop)
    }

    /**
     * 停止同步
     */
    fun stop() {
        bytesReceived = 0
        cancelTimeout()
        // Sets stopped so the file-list thread skips onStop, then wakes both threads so each sees
        // syncing false.
        synchronized(syncLock) {
            syncing = false
            stopped = true
            syncLock.notify()
        }
        synchronized(downloadLock) {
            downloadLock.notify()
        }
    }

    /**
     * 数据包接收循环
     */
    private object OfflineReceiveLoop : () -> Unit {
        /**
         * Waits only on an empty queue, and after any wake-up processNextPacket runs once; on an
         * empty queue it just logs, so a wake-up from stop falls through to the syncing check and
         * exits.
         */
        override fun invoke() {
            if (Logger.isLoggable(Log.WARN, null)) {
                Logger.log(Log.WARN, null, null, "[$T] - OfflineReceiveLoop run")
            }
            synchronized(downloadLock) {
                while (syncing) {
                    if (packetQueue.isEmpty()) {
                        if (Logger.isLoggable(Log.WARN, null)) {
                            Logger.log(Log.WARN, null, null, "[$T] - download broken link!")
                        }
                        downloadLock.wait()
                    }
                    processNextPacket()
                }
            }
            if (Logger.isLoggable(Log.WARN, null)) {
                Logger.log(Log.WARN, null, null, "[$T] -  over data package receive thread!")
            }
        }
    }

    /**
     * 处理下一个数据包
     */
    internal fun processNextPacket() {
        val filedata =  packetQueue.poll()
        if (filedata == null || filedata.isEmpty()) {
            if (Logger.isLoggable(Log.WARN, null)) {
                Logger.log(Log.WARN, null, null, "[$T] - file data is empty")
            }
        } else {
            // The high nibble of the first byte is the state: 0x1A gives 1, and 0xF3 gives 15
            // because masking with 0xF0 drops the sign-extended bits.
            val fileState = filedata[0].toInt() and 0xF0 shr 4
            when (fileState) {
                // 开始下载
                0 -> {
                    if (Logger.isLoggable(Log.INFO, null)) {
                        Logger.log(Log.INFO, null, null, "[$T] - sync offline time out registe")
                    }
                    // A start packet also starts a timer ticking every 5 s after a 5 s delay; an
                    // end packet, stop or handleError disposes it.
                    timeoutSubscription = Observable.interval(5, 5, TimeUnit.SECONDS).subscribe(OfflineSyncTimeoutAction)
                    // The first 5 bytes are header and the rest is OPUS data.
                    handlePacket(filedata.copyOfRange(5, filedata.size), fileState)
                }

                // 文件数据
                1 -> {
                    handlePacket(filedata.copyOfRange(5, filedata.size), fileState)
                }

                // 下载完成
                2 -> {
                    cancelTimeout()
                    // An end packet of 5 bytes or fewer has no payload, so only the close and
                    // encode steps run.
                    if (filedata.size < 6) {
                        handlePacket(null, fileState)
                    } else {
                        handlePacket(filedata.copyOfRange(5, filedata.size), fileState)
                    }
                }

                // 文件不存在
                15 -> handleError("offline File not exist!")
            }
            if (Logger.isLoggable(Log.DEBUG, null)) {
                Logger.log(Log.DEBUG, null, null, "[$T] - package status:$fileState")
            }
        }
    }

    /**
     * 错误处理：取消超时，通知回调，释放锁
     */
    internal fun handleError(message: String) {
        // Clearing syncing under syncLock and notifying lets the file-list thread leave its wait
        // and end. When called from processNextPacket, the receive loop ends on its own next
        // check.
        cancelTimeout()
        synchronized(syncLock) {
            syncing = false
            syncLock.notify()
        }
        if (Logger.isLoggable(Log.INFO, null)) {
            Logger.log(Log.INFO, null, null, "[$T] -  download file:${currentFile?.fileName} error:$message")
        }
        currentFile?.let {
            val fileIndex = it.fileIndex
            callback?.onError(fileIndex, message)
        }
    }

    /**
     * 取消超时定时器
     */
    private fun cancelTimeout() {
        timeoutSubscription?.dispose()
    }

    /**
     * 写入数据包到下载流
     * @param data 文件数据（不含state头）
     * @param fileState 文件状态
     */
    private fun handlePacket(data: ByteArray?, fileState: Int) {
        try {
            // A start packet must come first: it opens the PCM stream and the decoder that later
            // data packets use.
            if (fileState == 0) {
                startTime = System.currentTimeMillis()
                // The PCM name comes from fileName through fixFileName with "opus", then a
                // case-insensitive swap of "opus" for "pcm"; the end packet rebuilds a name from
                // fileName to find this file.
                val name = AudioUtils.fixFileName(currentFile!!.fileName, "opus").replace("opus", "pcm", true)
                var sdPath = ""
                try {
                    sdPath = AccountUtils.file().rootPath() + "/Material/"
                    val outDir = File(sdPath)
                    if (!outDir.isDirectory) {
                        outDir.mkdirs()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                val file = File(sdPath, name)
                val filePath = file.path
                download = FileOutputStream(filePath)
                if (Logger.isLoggable(Log.INFO, null)) {
                    Logger.log(Log.INFO, null, null, "[$T] - start download file:" + currentFile?.fileName)
                }

                // Only inSampleRate and channelCount are read here, giving a 16 kHz mono decoder.
                val audioFormat = AudioFormat()
                audioFormat.inSampleRate = 16000
                audioFormat.channelCount = 1
                audioFormat.outSampleRate = 16000
                audioFormat.mp3OutBitrate = 16
                audioFormat.quality = 7

                // Stored in a field so data packets and the end packet use, and then destroy, the
                // same decoder.
                decoderHandle = OpusUtils.createDecoder(audioFormat!!.inSampleRate, audioFormat!!.channelCount)
            }

            if (data != null) {
                // Counts compressed payload bytes before decoding, so progress follows bytes
                // received, not PCM written.
                bytesReceived += data.size
                // With no open stream, as when no start packet came, the data is counted but not
                // decoded.
                download?.let { download ->
                    val buf = ShortArray(2 * data.size)
                    OpusUtils.decode(decoderHandle, data, buf)
                    val buffer = ByteArray(buf.size shl 1)
                    // Each sample goes out little-endian, low byte first: 0x1234 becomes 0x34 then
                    // 0x12.
                    for (j in buf.indices) {
                        buffer[j * 2] = buf[j].toByte()
                        buffer[j * 2 + 1] = (buf[j].toInt() shr 8).toByte()
                    }
                    download.write(buffer)
                }

                currentFile?.let {
                    // Float division of the sync-wide totals: 50,000 of 200,000 bytes gives 0.25,
                    // reported as 25. Exactly 1.0 is held back, and 100 is sent when the last file
                    // ends.
                    val progress = bytesReceived.toFloat() / totalBytes
                    if (progress != 1.0f) {
                        callback?.onProgress(it.fileIndex, progress * 100)
                    }
                }
            }

            if (fileState == 2) {
                // Closed before encoding so every PCM byte is on disk when encodeToMp3 reads it.
                download?.flush()
                download?.close()
                if (Logger.isLoggable(Log.INFO, null)) {
                    Logger.log(Log.INFO, null, null, "[$T] - finish download file:" + currentFile?.fileName)
                }
                OpusUtils.destroyDecoder(decoderHandle)

                // 编码为MP3
                val pcmFilename = AudioUtils.fixFileName(currentFile!!.fileName, "opus").replace("opus", "pcm")
                if (Logger.isLoggable(Log.INFO, null)) {
                    Logger.log(Log.INFO, null, null, "[$T] - sync task size:" + fileQueue.size)
                }

                // Finishing here does not wake the file-list thread; it moves on only when
                // signalSyncLock, stop or handleError is called.
                val success = encodeToMp3(pcmFilename)

                // The PCM file is deleted only after a successful encode; on failure it stays on
                // disk and onError is reported.
                if (success) {
                    // 删除PCM文件
                    var sdPath = ""
                    try {
                        sdPath = AccountUtils.file().rootPath() + "/Material/"
                        val outDir = File(sdPath)
                        if (!outDir.isDirectory) {
                            outDir.mkdirs()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    val dstFile = File(File(sdPath, pcmFilename).path)
                    if (dstFile.exists()) {
                        dstFile.delete()
                    }

                    // The final 100 percent is sent only when no files remain queued.
                    if (fileQueue.isEmpty()) {
                        if (callback != null) {
                            callback!!.onProgress(currentFile!!.fileIndex, 100f)
                        }
                    }
                    currentFile?.let { callback?.onFinish(it) }
                } else {
                    callback?.onError(currentFile!!.fileIndex, "convert audio file format error!")
                }

                if (Logger.isLoggable(Log.INFO, null)) {
                    Logger.log(Log.INFO, null, null, "[$T] - download and convert ${currentFile?.fileName} time is ${(System.currentTimeMillis() - startTime)}")
                }
            }
        } catch (e: Exception) {
            // Any exception is only logged and resets bytesReceived to 0; no callback is made and
            // syncing goes on.
            if (Logger.isLoggable(Log.ERROR, null)) {
                Logger.log(Log.ERROR, null, null, "[$T] - status:$fileState")
            }
            if (Logger.isLoggable(Log.ERROR, null)) {
                Logger.log(Log.ERROR, null, null, "[$T] - error:${e.message}")
            }
            bytesReceived = 0
        }
    }

    /**
     * 编码PCM为MP3
     *
     * @param filename PCM文件名
     * @return 是否编码成功
     */
    private fun encodeToMp3(filename: String): Boolean {
        var sdPath = ""
        try {
            sdPath = AccountUtils.file().rootPath() + "/Material/"
            val outDir = File(sdPath)
            if (!outDir.isDirectory) {
                outDir.mkdirs()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val file = File(sdPath, filename)
        val srcPath = file.path
        // The MP3 path swaps "pcm" for "mp3" ignoring case, so a.pcm becomes a.mp3 in the same
        // folder.
        val dstPath = srcPath.replace("pcm", "mp3", true)

        // 初始化音频格式
        val audioFormat = AudioFormat()
        audioFormat.inSampleRate = 16000
        audioFormat.channelCount = 1
        audioFormat.outSampleRate = 16000
        audioFormat.mp3OutBitrate = 16
        audioFormat.quality = 7

        val startTime = System.currentTimeMillis()
        if (Logger.isLoggable(Log.ERROR, null)) {
            Logger.log(Log.ERROR, null, null, "[$T] - encode mp3 start time stamp:" + startTime)
        }
        val srcFile = File(srcPath)
        if (!srcFile.exists()) {
            if (Logger.isLoggable(Log.WARN, null)) {
                Logger.log(Log.WARN, null, null, "[$T] - src file not exist!")
            }
        } else {
            // 32000 bytes per read, one second of 16 kHz 16-bit mono.
            val bufferSize = audioFormat.inSampleRate * 2
            val inSampleRate = audioFormat.inSampleRate
            val channelCount = audioFormat.channelCount
            val mp3OutBitrate = audioFormat.mp3OutBitrate
            val quality = audioFormat.quality
            // Output buffer sized from the read size: 7200 + 32000 × 1.25 = 47200 bytes.
            val mp3Buffer = ByteArray((7200 + bufferSize * 1.25).toInt())
            // inSampleRate is passed twice; audioFormat.outSampleRate is not read.
            Mp3Encoder.init(inSampleRate, channelCount, inSampleRate, mp3OutBitrate, quality)

            var fis: FileInputStream? = null
            var fos: FileOutputStream? = null
            try {
                fis = FileInputStream(srcFile)
                fos = FileOutputStream(dstPath)
                val buffer = ByteArray(bufferSize)
                var readLength = fis.read(buffer)
                while (readLength > 0) {
                    val shorts = AudioUtils.bytesToShorts(buffer)
                    // The same array is passed as left and right channel because the input is
                    // mono. Only the readLength / 2 samples just read are encoded, so a short last
                    // read adds none of the previous read's samples.
                    val encodeCount = Mp3Encoder.encode(shorts, shorts, readLength / 2, mp3Buffer)
                    if (encodeCount < 0) {
                        if (Logger.isLoggable(Log.WARN, null)) {
                            Logger.log(Log.WARN, null, null, "[$T] - encode mp3 size invalidate!")
                        }
                    }
                    fos.write(mp3Buffer, 0, encodeCount)
                    readLength = fis.read(buffer)
                }
            } catch (e: Exception) {
                if (Logger.isLoggable(Log.ERROR, null)) {
                    Logger.log(Log.ERROR, null, null, "[$T] - encode mp3 " + " error:e" + e.message)
                }
            } finally {
                try {
                    // Runs in finally, so the encoder is flushed and closed and the streams are
                    // closed even after a read or write failure. fis and fos may still be null
                    // here.
                    closeEncoder(mp3Buffer, fis, fos)
                } catch (e: Exception) {
                    if (Logger.isLoggable(Log.ERROR, null)) {
                        Logger.log(Log.ERROR, null, null, "[$T] - close mp3 encode error:e${e.message}")
                    }
                }
            }
            val durationTime = System.currentTimeMillis() - startTime
            if (Logger.isLoggable(Log.ERROR, null)) {
                Logger.log(Log.ERROR, null, null, "[$T] - encode mp3 end encode time is $durationTime ms file size is ${srcFile.length() / 1024}k")
            }
        }

        val dstFile = File(dstPath)
        if (!dstFile.exists()) {
            if (Logger.isLoggable(Log.WARN, null)) {
                Logger.log(Log.WARN, null, null, "[$T] - encode mp3 error file name is $dstPath")
            }
        }
        // Success is judged by the MP3 file existing, not by its size or by the encode loop
        // finishing.
        return dstFile.exists()
    }

    /**
     * 关闭MP3编码器
     */
    private fun closeEncoder(mp3Buffer: ByteArray, fis: FileInputStream?, fos: FileOutputStream?) {
        // Flushed before close so frames the encoder still holds reach the MP3 file before the
        // encoder is released.
        val flushResult = Mp3Encoder.flush(mp3Buffer)
        if (flushResult > 0) {
            fos?.write(mp3Buffer, 0, flushResult)
        }
        Mp3Encoder.close()
        fis?.close()
        fos?.flush()
        fos?.close()
    }
}
