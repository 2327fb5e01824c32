/*
 * Sends commands and resource downloads to a pen over a native TCP link, one request at a time.
 * Callers enqueue requests. issueNextRequest then runs on a single-thread worker under a lock and
 * sends the queue head only when no request is awaiting a response and at least 200 ms have passed
 * since the last send. Native callbacks for responses, download completion and connect results are
 * moved onto the same worker. There they clear currentRequest, stop the matching timer and start
 * the next issue pass. The flags mConnected, mConnecting and mDownloading decide what may be sent
 * and when the heartbeat and TcpLifeKeeper run. Download progress goes through a separate thread
 * that passes queued byte counts to the listener and exits after a configured number of idle
 * seconds.
 */
package com.obnevio.everscan.tcp

import com.evernote.util.ErrorReporter as ExceptionReporter
import com.obnevio.everscan.EverScanJNIHandler
import com.obnevio.everscan.NotifyType
import com.obnevio.everscan.ObjectPool
import com.obnevio.everscan.PenEventListener
import com.obnevio.everscan.SpCommandType
import com.obnevio.everscan.autoconnect.EverScanAutoConnect
import com.obnevio.everscan.bean.ResultType
import com.obnevio.everscan.bean.SyncEvent
import com.obnevio.everscan.sync.ScanSyncManager
import com.obnevio.everscan.ui.ConnectStateLiveData
import app.config2.ConfigManager
import com.obnevio.rxbus.RxBus as EventPoster
import io.reactivex.Observable
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions
import io.reactivex.internal.operators.single.SingleCreate
import io.reactivex.internal.operators.single.SingleFromCallable
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import logging3.Timber as Logger
import java.util.LinkedList
import java.util.Queue
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The companion instance passes the same ScanTcpListener as both the listener that receives
 * forwarded events and the requestSender consulted when a request ends.
 */
class TcpRequestManager internal constructor(
    private val listener: PenEventListener,
    private val requestSender: TcpRequestHandler,
) : PenEventListener,
    ResourceRequestSink,
    RequestTimer.SendCallback,
    ConnectionTimer.ReceiveCallback {

    /**
     * Keeps progress callbacks off the caller's thread. update() queues counts under mLock and
     * wakes run(), which handles at most one item per loop and counts empty waits toward its idle
     * cutoff.
     */
    private inner class ProgressReportThread : Thread() {

        private val mLock = Object()
        private val mProgressPool: ObjectPool<ProgressInfo> = ObjectPool(1, ProgressItemFactory())
        private val mProgressQueue: Queue<ProgressInfo> = LinkedList()

        /**
         * Each empty wait lasts at most this many milliseconds, so mMaxIdleCount is about the
         * number of quiet seconds allowed before the thread exits.
         */
        private val mIdleTime: Long = 1000
        private var mIdleCount: Int = 0
        private var mMaxIdleCount: Int = 10

        init {
            name = "com.obnevio.TcpProgressReportThread"
            // The config value is read as seconds, with 30 as the default. For example, 30 gives
            // 30000 ms and mMaxIdleCount 30, so the thread quits on the 31st empty wait in a row.
            val timeout = (ConfigManager.getInstance().getValue(
                "scan_pen_timeout_for_normal_download",
                30L
            ) as Number).toLong()
            val timeoutResult = timeout * 1000
            mMaxIdleCount = (timeoutResult / 1000).toInt()
            if (timeoutResult % 1000 != 0L) {
                mMaxIdleCount++
            }

            if (Logger.isLoggable(4, null)) {
                val message = "TcpProgressReportThread init: mMaxIdleTime = $mMaxIdleCount"
                Logger.log(4, null, null, "[SCAN_PEN] - $message")
            }
        }

        /**
         * Restarts the idle budget when an existing thread is reused for a new download.
         */
        fun reset() {
            synchronized(mLock) {
                mIdleCount = 0
            }
        }

        /**
         * Drops progress that has not been reported yet; called when a download completes or its
         * request result comes back.
         */
        fun clear() {
            synchronized(mLock) {
                mProgressQueue.clear()
            }
        }

        /**
         * Resetting mIdleCount together with the notify keeps a steady stream of progress from
         * ever reaching the idle cutoff.
         */
        fun update(received: Long, total: Long) {
            synchronized(mLock) {
                val progressInfo = mProgressPool.acquire()
                progressInfo!!.received = received
                progressInfo.total = total
                mProgressQueue.add(progressInfo)
                mIdleCount = 0
                mLock.notifyAll()
            }
        }

        override fun run() {
            try {
                Thread.currentThread().priority = 6
                var cont = true
                while (!Thread.currentThread().isInterrupted && cont) {
                    synchronized(mLock) {
                        try {
                            // The wait ends on notify, on timeout or spuriously; in every case the
                            // poll below simply gets null when nothing arrived, and that counts as
                            // one idle step.
                            if (mProgressQueue.isEmpty()) {
                                mLock.wait(mIdleTime)
                            }
                        } catch (e: InterruptedException) {
                            cont = false
                        }
                        val progressInfo = mProgressQueue.poll()
                        if (progressInfo != null) {
                            if (Logger.isLoggable(2, null)) {
                                val message = "notifyResourceDownloadProgress, received=" + progressInfo.received +
                                    ", total=" + progressInfo.total
                                Logger.log(2, null, null, "[SCAN_PEN] - $message")
                            }
                            // The download timer receives the byte count before the listener does.
                            resourceDownloader?.onBytesReceived(progressInfo.received)
                            listener.onProgress(progressInfo.received, progressInfo.total)
                            mIdleCount = 0
                        } else {
                            // Only consecutive empty waits count, because every reported item
                            // resets this counter to zero.
                            mIdleCount++
                            if (mIdleCount > mMaxIdleCount) {
                                if (Logger.isLoggable(4, null)) {
                                    Logger.log(4, null, null, "[SCAN_PEN] - It has reached the max idle time of TcpProgressReportThread, so" +
                                        " quit TcpProgressReportThread.")
                                }
                                cont = false
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // Any other exception ends the thread after reporting; the finally block still
                // detaches it.
                ExceptionReporter.report(e)
            } finally {
                // Clears the outer reference, if it still points here, so the next download
                // request starts a new thread rather than reset() on a finished one.
                if (progressThread === this@ProgressReportThread) {
                    progressThread = null
                }
            }
        }

        /**
         * Supplies zeroed ProgressInfo objects when the pool has none to give.
         */
        private inner class ProgressItemFactory : ObjectPool.Factory<ProgressInfo> {
            override fun create(): ProgressInfo = ProgressInfo(0, 0)
        }
    }

    /**
     * Created for each download request. It is stopped when the download completes, on connection
     * loss and on a successful reconnect.
     */
    private var resourceDownloader: ResourceDownloadTimer? = null
    @Volatile
    private var currentRequest: TcpConnectionMarker? = null
    @Volatile
    private var lastRequestTime: Long? = null
    /**
     * Created by the first download and reused after that. It is cleared by the thread itself on
     * exit or by handleConnectionLost.
     */
    private var progressThread: ProgressReportThread? = null
    /**
     * Guards pendingRequests and each whole issue pass, so the queue head, currentRequest and the
     * spacing check are judged together.
     */
    private val lock = Any()
    private val pendingRequests: Queue<TcpConnectionMarker> = LinkedList<TcpConnectionMarker>()
    /**
     * Holds pending delay timers. It is created on connect success and disposed on connection
     * loss; while it is null, delayRequest schedules nothing.
     */
    private var delayDisposable: CompositeDisposable? = null
    /**
     * A single thread, so every task subscribed on it runs one at a time in submission order; this
     * is what orders issue passes after callbacks.
     */
    private val mWorker = Schedulers.from(Executors.newSingleThreadExecutor())
    private var deviceId: String? = null

    companion object {
        /**
         * A shared instance; the constructor is internal, so outside code reaches the manager
         * through this.
         */
        val instance: TcpRequestManager = ScanTcpListener().let { TcpRequestManager(it, it) }
    }

    /**
     * Set on connect success or the first heartbeat reply, and cleared on loss or disconnect. When
     * it is false, enqueueRequest drops requests and issue passes do nothing.
     */
    private val mConnected = AtomicBoolean(false)
    /**
     * True from connectTcp until the first heartbeat reply, a failed connect result, the
     * connection timeout or disconnectTcp; it stops concurrent connect attempts.
     */
    private val mConnecting = AtomicBoolean(false)
    /**
     * True while a resource download is in flight. It keeps the empty-queue branch from starting
     * TcpLifeKeeper.
     */
    private val mDownloading = AtomicBoolean(false)

    fun isConnected(): Boolean = mConnected.get()

    private val mConnectionTimer: ConnectionTimer = ConnectionTimer(this)
    private val mRequestTimer: RequestTimer = RequestTimer(this)

    /**
     * Requests made while disconnected are dropped, not kept for later. Accepted requests are
     * queued first and then sent asynchronously by a pass on mWorker.
     */
    private fun enqueueRequest(request: TcpConnectionMarker) {
        if (!mConnected.get()) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "[SCAN_PEN] - request = $request won't be sent as it is disconnected!")
            }
            return
        }
        synchronized(lock) { pendingRequests.add(request) }
        issueNextRequest()
    }

    /**
     * handle the disconnection event
     *  - notify the connection status
     *  - turn off timers
     *  - stop downloading thread
     *  - clean up threads
     */
    private fun handleConnectionLost() {
        // TCP_DISCONNECTED is posted before any flag changes, so onError's TCP_ERROR always
        // follows it.
        postSyncResult(ResultType.TCP_DISCONNECTED)
        TcpLifeKeeper.stop()
        // The interrupted thread exits on its own. The reference is dropped here, so the next
        // download starts a fresh thread.
        progressThread?.interrupt()
        progressThread = null

        mConnected.set(false)
        deviceId?.let { ConnectStateLiveData.updateState(it, mConnected.get()) }

        mDownloading.set(false)
        // Under the lock, an issue pass never sees the queue, currentRequest and timers half
        // cleared.
        synchronized(lock) {
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "[SCAN_PEN] - handle connection lost")
            }
            if (delayDisposable != null && !delayDisposable!!.isDisposed) {
                delayDisposable!!.dispose()
            }
            delayDisposable = null
            currentRequest = null
            lastRequestTime = null
            pendingRequests.clear()
            mRequestTimer.stopTimer()
            resourceDownloader?.stop()
        }
    }

    /**
     * Runs one issue pass on mWorker. The Single emits true when it removed the head and handled
     * it, including an unrecognized one. It emits false when nothing was sent because the queue is
     * empty, the slot is busy or spacing is needed.
     */
    private fun issueNextRequest() {
        RxJavaPlugins
            .onAssembly(SingleCreate(object : SingleOnSubscribe<Boolean> {
                @Throws(Exception::class)
                override fun subscribe(emitter: SingleEmitter<Boolean>) {
                    synchronized(lock) {
                        try {
                            // todo 会不会出现disconnected之后发送request呢？
                            if (!mConnected.get()) {
                                if (Logger.isLoggable(4, null)) {
                                    Logger.log(4, null, null,
                                        "[SCAN_PEN] - issueNextRequest won't be executed as it is disconnected!")
                                }
                                return
                            }
                            if (pendingRequests.isEmpty()) {
                                if (Logger.isLoggable(4, null)) {
                                    Logger.log(4, null, null, "[SCAN_PEN] - requests are all sent.")
                                }
                                // Once the queue is empty, TcpLifeKeeper takes over keep-alive,
                                // but only if the heartbeat is stopped, the link is up and no
                                // download is running.
                                if (!HeartBeatManager.isHeartBeatRunning
                                    && mConnected.get()
                                    && !mDownloading.get()
                                ) {
                                    TcpLifeKeeper.start()
                                }
                                emitter.onSuccess(false)
                                return
                            }
                            if (currentRequest != null) { // if there is still request being processed, it needs to wait
                                // for its response
                                val pRequest = pendingRequests.peek()
                                if (Logger.isLoggable(4, null)) {
                                    val message = "there is still request=$currentRequest being processed, so quit" +
                                        " issueNextRequest call. incoming request is $pRequest"
                                    Logger.log(4, null, null, "[SCAN_PEN] - $message")
                                }
                                if (currentRequest is ResourceDownloadRequest) {
                                    // Each blocked pass during a download stops TcpLifeKeeper
                                    // again.
                                    TcpLifeKeeper.stop()
                                    // a pending heart beat is dropped while a download is in progress
                                    if (pRequest is ScanRequest) {
                                        if (ScanCommandSender.isHeartBeat(pRequest.serial)) {
                                            pendingRequests.poll()
                                        }
                                    }
                                }
                                emitter.onSuccess(false)
                                return
                            }
                            // Spacing check. Example: last send 150 ms ago → delay 150 →
                            // delayRequest(50). The timer waits the remaining time passed in.
                            val delay = if (lastRequestTime == null) null else System.currentTimeMillis() -
                                lastRequestTime!!
                            if (delay != null && delay < 200) {
                                // the previous request was sent less than 200ms ago. we need to wait
                                delayRequest(200 - delay)
                                emitter.onSuccess(false)
                            } else {
                                // The head is removed before sending, so an exception during the
                                // send leaves the request out of the queue.
                                val request = pendingRequests.poll()
                                if (request is ScanRequest) {
                                    if (Logger.isLoggable(4, null)) {
                                        val message = "issue request: cmd=" + request.cmd +
                                            ", serial=" + request.serial + ", data=" + request.data
                                        Logger.log(4, null, null, "[SCAN_PEN] - $message")
                                    }
                                    // Heartbeat state is adjusted before the native send, so no
                                    // heartbeat traffic starts between the decision and the
                                    // command.
                                    updateHeartbeat(request.cmd, request.serial)
                                    EverScanJNIHandler.instance.sendRequest(request.cmd, request.serial, request.data)
                                    // The timestamp is taken after the native call returns, so
                                    // spacing counts from the end of the send.
                                    lastRequestTime = System.currentTimeMillis()
                                    if (request.cmd == SpCommandType.YX_SP_CMD_UNBIND_PEN) {
                                        scheduleHeartbeat() // wait for 1 second and disconnect due to unbind pen makes
                                        // JNI sync call wait, no callback method will be triggered
                                    } else {
                                        // todo check if it will creates bugs
                                        if (request.cmd in listOf(SpCommandType.YX_SP_CMD_SYNC_COMPLETE,
                                                SpCommandType.YX_SP_CMD_UNBIND_PEN,
                                                SpCommandType.YX_SP_CMD_STOP_REAL_TIME_NOTE,
                                                SpCommandType.YX_SP_CMD_START_REAL_TIME_RECORDING,
                                                SpCommandType.YX_SP_CMD_PAUSE_REAL_TIME_RECORDING,
                                                SpCommandType.YX_SP_CMD_RESUME_REAL_TIME_RECORDING,
                                                SpCommandType.YX_SP_CMD_STOP_REAL_TIME_RECORDING,
                                                SpCommandType.YX_SP_CMD_CONTINUE_REAL_TIME_RECORDING,
                                                SpCommandType.YX_SP_CMD_STOP_RESPONSE_REAL_TIME_RECORDING,
                                                SpCommandType.YX_SP_CMD_TRANSITION_FAILED_REAL_TIME_RECORDING,
                                                SpCommandType.YX_SP_CMD_GET_DEVICE_INFO)
                                        ) { // the following commands don't have response
                                            // This only schedules another pass on mWorker. Because
                                            // that thread is busy with this pass, the next one
                                            // runs after this lock is released.
                                            issueNextRequest()
                                        } else {
                                            // The request now occupies the slot until a response
                                            // arrives in handleResponse or onTimeout returns it to
                                            // handleRequestResult.
                                            mRequestTimer.startTimer(request)
                                            currentRequest = request
                                        }
                                    }
                                } else if (request is ResourceDownloadRequest) {
                                    if (Logger.isLoggable(4, null)) {
                                        val message ="issue resource download request: serial=" + request.serial +
                                            ", uuid=" + request.uuid + " targetFilePath=" + request.targetFilePath
                                        Logger.log(4, null, null, "[SCAN_PEN] - $message")
                                    }
                                    // Heartbeat and life keeper stay off for the whole download.
                                    // After completion clears mDownloading, the empty-queue branch
                                    // can restart TcpLifeKeeper.
                                    HeartBeatManager.stopHeartBeat()
                                    TcpLifeKeeper.stop()
                                    // A running thread is only reset, so one reporter serves
                                    // consecutive downloads until it goes idle.
                                    if (progressThread == null) {
                                        progressThread = ProgressReportThread()
                                        progressThread!!.start()
                                    } else {
                                        progressThread!!.reset()
                                    }
                                    // Resumable requests continue from chunkIndex, length and
                                    // offset; the plain call starts the transfer without them.
                                    if (!request.resumable) {
                                        EverScanJNIHandler.instance.sendDownloadResourceRequest(request.serial,
                                            request.uuid, request.targetFilePath)
                                    } else {
                                        EverScanJNIHandler.instance.sendContinuousDownloadResourceRequest(request.serial,
                                            request.uuid, request.targetFilePath, request.chunkIndex,
                                            request.length, request.offset)
                                    }
                                    mDownloading.set(true)
                                    lastRequestTime = System.currentTimeMillis()
                                    // A new timer is created for each download and started with
                                    // its request.
                                    resourceDownloader = ResourceDownloadTimer(this@TcpRequestManager)
                                    resourceDownloader!!.start(request)

                                    currentRequest = request
                                } else {
                                    if (Logger.isLoggable(5, null)) {
                                        Logger.log(5, null, null, "[SCAN_PEN] - !!!!!!!!!unrecognized request, " +
                                            "request=$request!!!!!!!!")
                                    }
                                }
                                emitter.onSuccess(true)
                            }
                        } catch (e: Exception) {
                            // The Rx error path hands the exception to RequestFailureLogger;
                            // leaving the synchronized block releases the lock.
                            emitter.onError(e)
                        }
                    }
                }
            }))
            .subscribeOn(mWorker)
            .subscribe(Consumer<Boolean>(RequestIssuedLogger), Consumer<Throwable>(RequestFailureLogger))
    }

    /**
     * Wraps the result type in a SyncEvent and posts it on the default bus.
     */
    private fun postSyncResult(type: ResultType) {
        val event = SyncEvent()
        event.syncResult = type
        EventPoster.getDefault().post(event)
    }

    /**
     * Both onTimeout and onRequest end here. A null request is only logged, and only while
     * connected, because after a disconnect the slot is already cleared.
     */
    private fun handleRequestResult(request: TcpConnectionMarker?) {
        if (request == null) {
            if (mConnected.get()) {
                if (Logger.isLoggable(6, null)) {
                    val message = "[SCAN_PEN] - !!!!!!!!!!!!!!!!!!!!!!!!! Internal Error, mCurrentRequest is null when" +
                        " reporting timeout!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!"
                    Logger.log(6, null, null, message)
                }
            }
            return
        }
        // Cleared before the next request is issued, so that pass does not see this request.
        currentRequest = null
        try {
            if (request is ScanRequest) {
                // notify the failure/success
                if (requestSender.isHeartBeat(request)) {
                    issueNextRequest()
                }
            } else if (request is ResourceDownloadRequest) {
                // Stale progress is dropped and the downloading flag is cleared before
                // requestSender.onRequest gets the request, so anything it enqueues can be sent.
                progressThread?.clear()
                mDownloading.set(false)
                requestSender.onRequest(request)
            } else {
                if (Logger.isLoggable(5, null)) {
                    Logger.log(5, null, null, "[SCAN_PEN] - !!!!!!!!! unrecognized request $request !!!!!!!!!!!!!!")
                }
            }
        } catch (e: Exception) {
            ExceptionReporter.report(e)
        }
    }

    fun requestContinuousDownload(serial: Int, uuid: String, targetFilePath: String,
                                  chunkIndex: Int, length: Int, offset: Int) {
        // The true flag selects the continuous-download native call in the issue pass.
        enqueueRequest(ResourceDownloadRequest(serial, uuid, targetFilePath, true,
            chunkIndex, length, offset))
    }

    fun requestResourceDownload(serial: Int, uuid: String, targetFilePath: String) {
        // The chunk fields are zero because the non-resumable branch never sends them.
        enqueueRequest(ResourceDownloadRequest(serial, uuid, targetFilePath, false, 0, 0, 0))
    }

    fun sendCommand(cmd: SpCommandType, serial: Int, data: String) {
        val request = ScanRequest(cmd, serial, data)
        enqueueRequest(request)
    }

    /**
     * Commands are matched by enum ordinal, so reordering SpCommandType changes which commands
     * stop the heartbeat. Any request whose serial is not a heartbeat also stops TcpLifeKeeper.
     */
    private fun updateHeartbeat(cmd: SpCommandType, serial: Int) {
        // the commands at these positions stop the heart beat
        when (cmd.ordinal) {
            12, 16, 13, 1, 2, 3, 5, 4 -> {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "[SCAN_PEN] - stop heart beat when issue request with cmd = $cmd")
                }
                HeartBeatManager.stopHeartBeat()
            }
            else -> {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "do nothing")
                }
            }
        }
        if (!ScanCommandSender.isHeartBeat(serial)) {
            TcpLifeKeeper.stop()
        }
    }

    /**
     * Runs on mWorker. onImage passes dataType as type, format as len and channelId as index, and
     * the listener call below gets them back in onImage's own order.
     */
    private fun handleResponse(serial: Int, type: Int, len: Int, index: Int, data: ByteArray) {
        try {
            // A heartbeat reply proves the link is up, so the keeper's retry count restarts from
            // zero.
            if (ScanCommandSender.isHeartBeat(serial)) {
                TcpLifeKeeper.resetRetryCount()
                // The compare-and-set runs this block only for the first heartbeat reply after
                // connectTcp. It stops the connection timer, posts success, asks for device info
                // and starts the heartbeat.
                if (mConnecting.compareAndSet(true, false)) {
                    // stop timer when connection is established successfully
                    mConnectionTimer.stop()
                    mDownloading.set(false)

                    postSyncResult(ResultType.CONNECT_TCP_SUCCESS)
                    ScanCommandSender.sendGetDeviceInfo()
                    HeartBeatManager.startHeartBeat(2L)
                }
                // This branch covers a heartbeat reply while marked disconnected and no heartbeat
                // running. It is skipped during a scan sync; otherwise it restores the connected
                // state, delay timers and heartbeat.
                if (!HeartBeatManager.isHeartBeatRunning && !mConnected.get()) {
                    val info = ScanSyncManager.instance.isSyncingNow()
                    if (!info) {
                        mConnected.set(true)
                        delayDisposable = CompositeDisposable()
                        deviceId?.let { ConnectStateLiveData.updateState(it, mConnected.get()) }

                        val syncEvent = SyncEvent()
                        syncEvent.syncResult = ResultType.CONNECT_TCP_SUCCESS
                        EventPoster.getDefault().post(syncEvent)
                        // if tcp life keeper is running, stop it
                        if (TcpLifeKeeper.wasWorking) {
                            TcpLifeKeeper.stop()
                        }
                        HeartBeatManager.startHeartBeat(2L)
                    }
                }
            }
            // Any response, whatever its serial, stops the request timer and frees the slot for
            // the next send.
            mRequestTimer.stopTimer()
            currentRequest = null
            if (Logger.isLoggable(4, null)) {
                val message = "received response: resp_data_type=$len, resp_request_serial=$serial"
                Logger.log(4, null, null, "[SCAN_PEN] - $message")
            }
            listener.onImage(type, len, serial, index, data)
        } catch (e: Exception) {
            ExceptionReporter.report(e)
        } finally {
            // The next pass is started even when the listener throws, so the queue keeps moving.
            issueNextRequest()
        }
    }

    /**
     * Runs on mWorker. On status 0 the link is marked up and old queue and timer state is cleared;
     * any other status marks it failed and ends connecting.
     */
    private fun handleConnectResult(status: Int, error: String?) {
        if (status == 0) {
            mConnected.set(true)
            deviceId?.let { ConnectStateLiveData.updateState(it, mConnected.get()) }
            // A new container is needed because handleConnectionLost disposes and nulls the old
            // one, after which delays would not be scheduled.
            delayDisposable = CompositeDisposable()
            synchronized(lock) { pendingRequests.clear() }
            if (mRequestTimer.isTimerStarted()) {
                mRequestTimer.stopTimer()
            }
            if (resourceDownloader != null && resourceDownloader!!.isStarted()) {
                resourceDownloader!!.stop()
            }
            resourceDownloader = null
            // mConnecting stays true until this heartbeat's reply reaches handleResponse, which
            // then finishes the connect sequence.
            ScanCommandSender.sendHeartBeat()
            EverScanAutoConnect.handleResetDevice()
        } else {
            mConnected.set(false)
            deviceId?.let { ConnectStateLiveData.updateState(it, mConnected.get()) }
            mConnecting.set(false)
        }

        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "[SCAN_PEN] - got connect callback, status=$status, error=$error")
        }
        // The listener gets the raw status and error in both cases.
        listener.onMessage(status, error)
    }

    /**
     * Runs on mWorker. The listener call and the cleanup sit in separate try blocks, so a throwing
     * listener still frees the slot. The returned value comes from resourceDownloader?.stop().
     */
    private fun handleDownloadComplete(status: Int, error: String?, targetFilePath: String?): Unit? {
        try {
            progressThread?.clear()
            if (Logger.isLoggable(4, null)) {
                val message = "resource is downloaded complete, status = " + status +
                    ", error = " + error + ", targetFilePath=" + targetFilePath
                Logger.log(4, null, null, "[SCAN_PEN] - $message")
            }
            listener.onNotify(status, error, targetFilePath)
        } catch (e: Exception) {
            ExceptionReporter.report(e)
        }
        return try {
            currentRequest = null
            resourceDownloader?.stop()
        } catch (e: Exception) {
            ExceptionReporter.report(e)
        } finally {
            // The finally block clears the flag and starts the next pass even if stopping the
            // timer throws.
            mDownloading.set(false)
            issueNextRequest()
        }
    }

    /**
     * Runs inside an issue pass, under the lock. Example: the last send was 150 ms ago, so the
     * delay passed in is 50. The timer runs on the computation scheduler, then clears
     * currentRequest and starts a new pass on mWorker.
     */
    private fun delayRequest(delay: Long) {
        val request = pendingRequests.peek() ?: return
        // If the head is already marked as currentRequest, a timer for it is pending, so no second
        // timer is added.
        if (request == currentRequest) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "[SCAN_PEN] - the request $request has been delayed, no need to delay it.")
            }
            return
        }
        currentRequest = pendingRequests.peek()
        if (Logger.isLoggable(4, null)) {
            val message = ("delay request: $currentRequest")
            Logger.log(4, null, null, "[SCAN_PEN] - $message")
        }
        // Timers live in delayDisposable, so handleConnectionLost cancels every pending delay when
        // it disposes that container.
        if (delayDisposable != null) {
            val observable: Observable<Long> = Observable.timer(delay, TimeUnit.MILLISECONDS)
            delayDisposable?.add(observable
                .subscribeOn(Schedulers.computation())
                .observeOn(mWorker)
                .subscribe(Consumer<Long> {
                    currentRequest = null
                    issueNextRequest()
                }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer()))
        }
    }

    /**
     * Waits one second and then disconnects if still connected. handleConnectionLost runs either
     * way, because after an unbind no callback arrives to trigger it.
     */
    private fun scheduleHeartbeat() {
        Observable.timer(1, TimeUnit.SECONDS).subscribeOn(mWorker)
            .subscribe(Consumer<Long> {
                if (isConnected()) {
                    ScanCommandSender.disconnect()
                }
                handleConnectionLost()
            }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer())
    }

    /**
     * Runs on the caller's thread, not mWorker. A status of -32 is treated as a lost connection:
     * cleanup posts TCP_DISCONNECTED, and TCP_ERROR follows. Every error is then forwarded.
     */
    override fun onError(status: Int, error: String?) {
        if (Logger.isLoggable(4, null)) {
            val message = ("got requestSentCallback, status=" + status + ", error=" + error)
            Logger.log(4, null, null, "[SCAN_PEN] - $message")
        }
        if (-32 == status) {
            handleConnectionLost()
            postSyncResult(ResultType.TCP_ERROR)
        }
        listener.onError(status, error)
    }

    /**
     * Moves the connect result onto mWorker, so it is ordered with issue passes and other
     * callbacks.
     */
    override fun onMessage(status: Int, error: String?) {
        RxJavaPlugins
            .onAssembly(SingleFromCallable(Callable { handleConnectResult(status, error) }))
            .subscribeOn(mWorker)
            .subscribe()
    }

    /**
     * Data notifications are only forwarded on mWorker; they do not touch currentRequest or start
     * a pass.
     */
    override fun onData(respCode: NotifyType, dataType: Int, len: Int, data: ByteArray) {
        RxJavaPlugins
            .onAssembly(SingleFromCallable(Callable { forwardResponse(respCode, dataType, len, data) }))
            .subscribeOn(mWorker)
            .subscribe()
    }

    /**
     * Download completion is handled on mWorker, after any pass already queued there.
     */
    override fun onNotify(status: Int, error: String?, targetFilePath: String?) {
        RxJavaPlugins
            .onAssembly(SingleFromCallable(Callable { handleDownloadComplete(status, error, targetFilePath) }))
            .subscribeOn(mWorker)
            .subscribe()
    }

    /**
     * Runs on the caller's thread; handleRequestResult does its own queueing through
     * issueNextRequest.
     */
    override fun onRequest(request: ResourceDownloadRequest?) = handleRequestResult(request)

    override fun onImage(
        dataType: Int,
        format: Int,
        serial: Int,
        channelId: Int,
        data: ByteArray
    ) {
        // Responses are handled on mWorker, where they free the slot and start the next pass.
        RxJavaPlugins
            .onAssembly(SingleFromCallable(Callable { handleResponse(serial, dataType, format, channelId, data) }))
            .subscribeOn(mWorker)
            .subscribe()
    }

    /**
     * Clearing mConnecting allows another connectTcp attempt; mConnected is left unchanged.
     */
    override fun onConnectionTimeout() {
        mConnecting.set(false)
        postSyncResult(ResultType.CONNECT_TCP_FAILED)
    }

    /**
     * Listener failures are reported, not thrown, so the worker task completes.
     */
    private fun forwardResponse(respCode: NotifyType, dataType: Int, len: Int, data: ByteArray) {
        try {
            listener.onData(respCode, dataType, len, data)
        } catch (e: Exception) {
            ExceptionReporter.report(e)
        }
    }

    /**
     * establish TCP connection with ip address and port.
     * only establish a connection when it isn't connected
     * @param address the tcp server ip address
     * @param port the port to use for the tcp server
     * @param timeout connection time out value
     */
    fun connectTcp(address: String, port: Int, deviceId: String, timeout: Int) {
        if (mConnected.get()) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null,
                    "[SCAN_PEN] - tcp connection has been established, no need to connect it again.")
            }
            return
        }
        // compareAndSet lets only one caller start connecting. Others return until the connect
        // result, the connection timeout or disconnectTcp resets the flag.
        val connecting = mConnecting.compareAndSet(false, true)
        if (!connecting) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "[SCAN_PEN] - tcp connection is connecting. connect call cancelled.")
            }
            return
        }
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "[SCAN_PEN] - establishing tcp connection...")
        }
        // The native layer reports back through this object, so the result arrives via onMessage
        // on mWorker.
        EverScanJNIHandler.instance.connectTcp(address, port, timeout, this)
        this.deviceId = deviceId
        // the timer will be called only when connections isn't established in x seconds..
        mConnectionTimer.start()
    }

    /**
     * disconnect TCP connection, or stop a connect in progress. if it is neither, then don't need to disconnect it
     */
    fun disconnectTcp() {
        // The compare-and-set makes sure only one caller tears down a live link. Queue and timers
        // are not cleared here; that happens in handleConnectionLost.
        val disconnected = mConnected.compareAndSet(true, false)
        if (!disconnected) {
            // A connect still in progress is cancelled by the native disconnect, and its timer is
            // stopped so no timeout is posted.
            if (mConnecting.compareAndSet(true, false)) {
                EverScanJNIHandler.instance.disconnectTcp()
                mConnectionTimer.stop()
                return
            }
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null,
                    "[SCAN_PEN] - the connection is already disconnected! don't need to disconnect again.")
            }
            return
        }
        mConnecting.set(false)
        EverScanJNIHandler.instance.disconnectTcp()
        mConnectionTimer.stop()
        deviceId?.let { ConnectStateLiveData.updateState(it, false) }
    }

    override fun onDisconnected() {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "[SCAN_PEN] - got disconnectCallback")
        }
        // Cleanup runs first; the flags are then set again, and the listener is told last, after
        // all state is cleared.
        handleConnectionLost()
        mConnecting.set(false)
        mConnected.set(false)
        deviceId?.let { ConnectStateLiveData.updateState(it, mConnected.get()) }
        currentRequest = null
        listener.onDisconnected()
    }

    /**
     * Progress that arrives when no reporter thread exists is dropped.
     */
    override fun onProgress(received: Long, total: Long) =
        progressThread?.update(received, total) ?: Unit

    /**
     * A request timeout is handled on the caller's thread, like onRequest.
     */
    override fun onTimeout(request: ScanRequest?) = handleRequestResult(request)
}
