/*
 * Keeps one process-wide TCP link to the pen through EverScanJNIHandler, runs outgoing commands
 * and resource downloads through a single queue, and passes native callbacks on to a listener.
 * Requests enter only while connected. issueNextRequest runs on a single-thread scheduler under
 * queueLock, sends at most one awaited request at a time (tracked in currentRequest) and spaces
 * sends 200 ms apart. Responses, download results and timeouts clear currentRequest and call
 * issueNextRequest again. The connected and connecting flags mark the handshake: onWarning reports
 * the socket result, and a heartbeat response finishes the connect. Loss of the connection resets
 * the queue, the timers and the progress thread together.
 */
package com.obnevio.everscan.tcp

import app.logging.Logger
import com.evernote.config.AppPreferences
import com.obnevio.everscan.CommandType
import com.obnevio.everscan.EverScanJNIHandler
import com.obnevio.everscan.NotificationType
import com.obnevio.everscan.ObjectPool
import com.obnevio.everscan.ScanListener
import com.obnevio.everscan.bean.ResultType
import com.obnevio.everscan.bean.SyncEvent
import com.obnevio.everscan.sync.EverScanManager
import com.obnevio.everscan.ui.ConnectStateLiveData
import com.obnevio.rxbus.RxBus
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.LinkedList
import java.util.Queue
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Implements ScanListener so native callbacks arrive here; each is handled locally and then
 * forwarded to connectCallback, most after moving onto scheduler. Timeout decisions go to
 * requestDelegate.
 */
class TcpConnection(
    private val connectCallback: ScanListener,
    private val requestDelegate: TcpRequestSender
) :
    ScanListener, DownloadRequestHandler, RequestTimeoutTimer.RequestTimeoutListener,
    ConnectionTimer.ReceiveCallback {

    /**
     * While non-null, issueNextRequest sends nothing. It is set for awaited commands, for
     * downloads and for a request held back by delayCurrentRequest. Responses, results, timeouts
     * and connection loss clear it.
     */
    @Volatile
    private var currentRequest: TransferRequest? = null

    /**
     * Time of the last command or download send, used for the 200 ms spacing. It is reset to null
     * on connection loss, so the first send after a reconnect is not delayed.
     */
    @Volatile
    private var lastSentTime: Long? = null
    /**
     * Created by the first download and reused through resetIdle while it runs; cleared on
     * connection loss or when the thread exits.
     */
    private var progressThread: ProgressReportThread? = null
    /**
     * Created on each successful connect; holds the delay timers so handleConnectionLost can
     * cancel any still pending.
     */
    private var disposable: CompositeDisposable? = null

    private var server: String? = null
    private var deviceId: String? = null
    /**
     * Started by connect and stopped by disconnect, or when a heartbeat response completes the
     * handshake in onImageData; this object is its callback.
     */
    private val heartbeat = ConnectionTimer(this)

    /**
     * Started for each awaited EverScanRequest; this object is its listener, and onRequestTimeout
     * routes to handleRequest.
     */
    private val requestSender = RequestTimeoutTimer(this)
    /**
     * A new instance per download; fed byte counts by the progress thread and stopped on result or
     * connection loss.
     */
    private var resourceDownloader: ResourceDownloadTimer? = null

    /**
     * Guards pendingRequests and the whole issue decision; handleConnectionLost takes it too, so
     * clearing the queue never interleaves with a send.
     */
    private val queueLock = Any()

    private val pendingRequests: Queue<TransferRequest> = LinkedList()

    /**
     * Single thread, so callback handling and issue runs execute one at a time in submission
     * order.
     */
    private val scheduler = Schedulers.from(Executors.newSingleThreadExecutor())

    private val connected = AtomicBoolean(false)

    private val connecting = AtomicBoolean(false)

    /**
     * Set while a resource download runs; it keeps keep-alive from restarting when the queue
     * drains during a download.
     */
    private val downloadInProgress = AtomicBoolean(false)

    /**
     * The outcome arrives later through onWarning and onImageData. connecting stays true until the
     * handshake finishes, fails or times out.
     */
    fun connect(server: String, port: Int, deviceId: String, timeoutSeconds: Int) {
        if (connected.get()) {
            if (Logger.isEnabled(4, null)) {
                Logger.log(4, null, null, "[SCAN_PEN] - tcp connection has been established, no need to connect it again.")
            }
            return
        }

        // compareAndSet lets only one caller start a connect; a concurrent second call returns
        // here.
        if (!connecting.compareAndSet(false, true)) {
            if (Logger.isEnabled(4, null)) {
                Logger.log(4, null, null, "[SCAN_PEN] - tcp connection is connecting. connect call cancelled.")
            }
            return
        }

        if (Logger.isEnabled(4, null)) {
            Logger.log(4, null, null, "[SCAN_PEN] - establishing tcp connection...")
        }
        EverScanJNIHandler.instance
            .connectTcp(server, port, timeoutSeconds, this)
        this.server = server
        this.deviceId = deviceId
        heartbeat.start()
    }

    /**
     * Covers three cases. If connected, it clears both flags, closes the socket, stops the timer
     * and publishes the false state. If only connecting, it cancels the attempt without publishing
     * state. Otherwise it only logs.
     */
    fun disconnect() {
        if (!connected.compareAndSet(true, false)) {
            if (connecting.compareAndSet(true, false)) {
                EverScanJNIHandler.instance
                    .disconnectTcp()
                heartbeat.stop()
                return
            }
            if (Logger.isEnabled(4, null)) {
                Logger.log(4, null, null, "[SCAN_PEN] - the connection is already disconnected! don't need to disconnect again.")
            }
            return
        }

        // Cleared as well so a later connect is not rejected as already connecting.
        connecting.set(false)

        EverScanJNIHandler.instance
            .disconnectTcp()
        heartbeat.stop()
        deviceId?.apply { ConnectStateLiveData.putState(this, false) }
    }

    fun getDeviceId() = deviceId
    fun isConnected() = connected.get()

    /**
     * Builds a request with isForceDownload true, so issueNextRequest uses the continuous download
     * call with the timeout, chunk size and priority given here.
     */
    fun enqueueContinuousDownload(
        serial: Int,
        uuid: String,
        targetFilePath: String,
        timeoutSeconds: Int,
        chunkSize: Int,
        priority: Int
    ) {
        enqueueRequest(EverScanResourceDownloadRequest(serial, uuid, targetFilePath, true, timeoutSeconds, chunkSize, priority))
    }

    fun enqueueResourceDownload(serial: Int, uuid: String, targetFilePath: String) {
        // The zero timeout, chunk size and priority are read in issueNextRequest only on the
        // continuous path.
        enqueueRequest(EverScanResourceDownloadRequest(serial, uuid, targetFilePath, false, 0, 0, 0))
    }

    /**
     * Queued like every other request; while disconnected it is dropped after logging.
     */
    fun sendCommand(cmd: CommandType, serial: Int, data: String) {
        enqueueRequest(EverScanRequest(cmd, serial, data))
    }

    /**
     * Returns how many milliseconds have passed since the last send, but only if that is under 200
     * ms; otherwise null. For example, a send 50 ms ago gives 50, and issueNextRequest then waits
     * the remaining 150 ms before the next send.
     */
    private fun getRecentSendElapsed(): Long? {
        val lastSentTime = lastSentTime ?: return null
        val elapse = System.currentTimeMillis() - lastSentTime
        return if (elapse < 200) elapse else null
    }

    // commands whose response is not awaited before the next request is issued
    private fun isSpecialCommand(cmd: CommandType) =
        when (cmd.ordinal) {
            6, 7, 8, 11, 12, 13, 14, 15, 16, 17, 18 -> true

            else -> false
        }

    /**
     * Stops the heartbeat for the listed command ordinals. Any command whose serial is not a
     * heartbeat response also stops keep-alive, which issueNextRequest restarts once the queue
     * drains.
     */
    private fun onCommandIssued(cmd: CommandType, serial: Int) {
        when (cmd.ordinal) {
            1, 2, 3, 4, 5, 12, 13, 16 -> {
                if (Logger.isEnabled(4, null))
                    Logger.log(4, null, null, "[SCAN_PEN] - " + "stop heart beat when issue request with cmd = $cmd")
                HeartBeatManager.stopHeartBeat()
            }
        }
        if (!CommandSender.isHeartBeatResponse(serial)) {
            EverScanTcpLifeKeeper.stopKeepAlive()
        }
    }

    companion object {

        /**
         * A single TcpCallbackHandler serves as both the connect listener and the timeout delegate
         * of the shared instance.
         */
        private val sharedLock = TcpCallbackHandler()

        private val sInstance = TcpConnection(sharedLock, sharedLock)

        fun getInstance() = sInstance
    }

    /**
     * Checks connected here and again inside issueNextRequest, since the link can drop between
     * adding the request and the scheduled issue run.
     */
    private fun enqueueRequest(request: TransferRequest) {
        if (!connected.get()) {
            if (Logger.isEnabled(4, null)) {
                Logger.log(4, null, null, "[SCAN_PEN] - request = $request won't be sent as it is disconnected!")
            }
            return
        }

        synchronized(queueLock) {
            pendingRequests.add(request)
        }
        issueNextRequest()
    }

    /**
     * Only logs the outcome of each issue run; a failed run does not stop later runs.
     */
    private object IssueResultConsumer : Consumer<Boolean> {
        override fun accept(b: Boolean) {
            if (Logger.isEnabled(3, null))
                Logger.log(3, null, null, "[SCAN_PEN] - " + "issue request result: success=$b")
        }
    }

    private object IssueErrorConsumer : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            if (Logger.isEnabled(4, null))
                Logger.log(4, null, null, "[SCAN_PEN] - " + "issue request failed. $e")
        }
    }

    /**
     * Runs on the caller's thread. Status -32 is treated as a lost connection:
     * handleConnectionLost posts TCP_DISCONNECTED, then TCP_ERROR follows. Every status is passed
     * on to the listener.
     */
    override fun onError(status: Int, error: String?) {
        if (Logger.isEnabled(4, null)) {
            Logger.log(4, null, null, "[SCAN_PEN] - " + "got requestSentCallback, status=" + status + ", error=" + error)
        }

        if (-32 == status) {
            handleConnectionLost()
            postSyncEvent(ResultType.TCP_ERROR)
        }

        connectCallback.onError(status, error)
    }

    /**
     * Carries the socket connect result. Status 0 marks the link connected, creates a fresh
     * disposable, drops stale queued requests, timers and downloader, then sends a heartbeat. Any
     * other status clears both flags so connect can be tried again.
     */
    override fun onWarning(status: Int, error: String?) {
        Single.fromCallable {
            if (status == 0) {
                connected.set(true)
                deviceId?.let { ConnectStateLiveData.putState(it, connected.get()) }

                disposable = CompositeDisposable()

                synchronized(queueLock) {
                    pendingRequests.clear()
                }
                if (requestSender.isStarted) {
                    requestSender.stopTimer()
                }

                resourceDownloader?.apply {
                    if (isStarted()) {
                        stop()
                    }
                }
                resourceDownloader = null

                // onImageData completes the handshake when a heartbeat response arrives while
                // connecting is still true.
                CommandSender.sendHeartBeat()
            } else {
                connected.set(false)
                deviceId?.let { ConnectStateLiveData.putState(it, connected.get()) }
                connecting.set(false)
            }
            if (Logger.isEnabled(4, null)) {
                Logger.log(
                    4,
                    null,
                    null,
                    "[SCAN_PEN] - " + "got connect callback, status=" + status + ", error=" + error
                )
            }
            connectCallback.onWarning(status, error)
        }.subscribeOn(scheduler).subscribe()
    }

    /**
     * Tears down in a fixed order: event, keep-alive, progress thread, flags, then under the lock
     * the delay timers, the current and queued requests and both timers. It leaves connecting
     * unchanged; onFinished clears it.
     */
    private fun handleConnectionLost() {
        postSyncEvent(ResultType.TCP_DISCONNECTED)

        EverScanTcpLifeKeeper.stopKeepAlive()

        // The interrupt ends the progress loop at its next wait or check.
        progressThread?.apply { interrupt() }
        progressThread = null

        connected.set(false)
        deviceId?.let { ConnectStateLiveData.putState(it, connected.get()) }

        downloadInProgress.set(false)
        synchronized(queueLock) {
            if (Logger.isEnabled(3, null)) {
                Logger.log(3, null, null, "[SCAN_PEN] - handle connection lost")
            }

            disposable?.apply {
                if (!isDisposed) {
                    dispose()
                }
            }
            disposable = null

            currentRequest = null
            lastSentTime = null
            pendingRequests.clear()
            requestSender.stopTimer()
            resourceDownloader?.stop()
        }
    }

    /**
     * Decides in this order: disconnected, nothing happens; queue empty, keep-alive may start; a
     * request is in flight, wait; last send under 200 ms ago, delay; otherwise poll the head and
     * send it. Each call is queued onto scheduler and does not run inline.
     */
    private fun issueNextRequest() {
        Single.create<Boolean> { emitter ->
            synchronized(queueLock) {
                try {
                    if (!connected.get()) {
                        if (Logger.isEnabled(4, null)) {
                            Logger.log(4, null, null, "[SCAN_PEN] - " + "issueNextRequest won't be executed as it is disconnected!")
                        }
                        return@create
                    }

                    if (pendingRequests.isEmpty()) {
                        if (Logger.isEnabled(4, null)) {
                            Logger.log(4, null, null, "[SCAN_PEN] - " + "requests are all sent.")
                        }
                        // Keep-alive restarts only when nothing else keeps the link busy: no
                        // heartbeat running and no download in progress.
                        if (!HeartBeatManager.isHeartBeatRunning && connected.get() && !downloadInProgress.get()) {
                            EverScanTcpLifeKeeper.startKeepAlive()
                        }
                        emitter.onSuccess(false)
                        return@create
                    }

                    currentRequest?.let { current ->
                        val pending = pendingRequests.peek()
                        if (Logger.isEnabled(4, null)) {
                            Logger.log(4, null, null, "[SCAN_PEN] - " + "there is still request=$current" + " being processed, so quit issueNextRequest call. incoming request is $pending")
                        }
                        // While a download is in flight, a heartbeat-response command at the head
                        // is dropped instead of waiting behind the download, and keep-alive stays
                        // off.
                        if (current is EverScanResourceDownloadRequest) {
                            EverScanTcpLifeKeeper.stopKeepAlive()
                            if (pending is EverScanRequest && CommandSender.isHeartBeatResponse(pending.serial)) {
                                pendingRequests.poll()
                            }
                        }

                        emitter.onSuccess(false)
                        return@create
                    }

                    // Sends are spaced 200 ms apart: the timer waits the time left. The request
                    // stays in the queue until the delay timer fires.
                    val elapse = getRecentSendElapsed()
                    if (elapse != null) {
                        delayCurrentRequest(200 - elapse)
                        emitter.onSuccess(false)
                        return@create
                    }

                    when (val request = pendingRequests.poll()) {
                        is EverScanRequest -> {
                            if (Logger.isEnabled(4, null)) {
                                Logger.log(4, null, null, "[SCAN_PEN] - " + "issue request: cmd=" + request.cmd + ", serial=" + request.serial + ", data=" + request.data)
                            }

                            onCommandIssued(request.cmd, request.serial)
                            EverScanJNIHandler.instance
                                .sendRequest(request.cmd, request.serial, request.data)
                            lastSentTime = System.currentTimeMillis()

                            // After this command the next issue runs from a one-second timer
                            // rather than waiting for a response.
                            if (request.cmd == CommandType.YX_SP_CMD_UNBIND_PEN) {
                                scheduleNextIssue()
                            } else if (isSpecialCommand(request.cmd)) {
                                // Special commands do not block the queue. The recursive call
                                // schedules a new task, which runs after this one releases
                                // queueLock.
                                issueNextRequest()
                            } else {
                                // The queue stays blocked until onImageData or onRequestTimeout
                                // clears currentRequest.
                                requestSender.startTimer(request)
                                currentRequest = request
                            }
                        }
                        is EverScanResourceDownloadRequest -> {
                            if (Logger.isEnabled(4, null)) {
                                Logger.log(4, null, null, "[SCAN_PEN] - " + "issue resource download request: serial=" + request.serial + ", uuid=" + request.uuid + " targetFilePath=" + request.targetFilePath)
                            }

                            HeartBeatManager.stopHeartBeat()
                            EverScanTcpLifeKeeper.stopKeepAlive()

                            // Reuses a live progress thread after resetting its idle count, or
                            // starts a new one if none exists.
                            progressThread = progressThread?.apply {
                                resetIdle()
                            } ?: (ProgressReportThread().apply {
                                start()
                            })

                            if (!request.isForceDownload) {
                                EverScanJNIHandler.instance
                                    .sendDownloadResourceRequest(request.serial, request.uuid, request.targetFilePath)
                            } else {
                                EverScanJNIHandler.instance
                                    .sendContinuousDownloadResourceRequest(
                                        request.serial, request.uuid, request.targetFilePath, request.timeoutSeconds, request.chunkSize, request.priority
                                    )
                            }
                            downloadInProgress.set(true)
                            lastSentTime = System.currentTimeMillis()
                            // A fresh timer per download; its timeout comes back through
                            // submitDownloadRequest. The queue stays blocked until onResult or
                            // that timeout.
                            resourceDownloader = ResourceDownloadTimer(this)
                            resourceDownloader?.start(request)
                            currentRequest = request
                        }
                        else -> {
                            // Requests of unknown type are dropped after logging, and the run
                            // still reports true.
                            if (Logger.isEnabled(5, null)) {
                                Logger.log(5, null, null, "[SCAN_PEN] - " + "!!!!!!!!!unrecognized request, request=" + request + "!!!!!!!!")
                            }
                        }
                    }
                    emitter.onSuccess(true)
                } catch (e: Exception) {
                    emitter.onError(e)
                }
            }
        }.subscribeOn(scheduler).subscribe(IssueResultConsumer, IssueErrorConsumer)
    }

    private fun postSyncEvent(type: ResultType) {
        val syncEvent = SyncEvent()
        syncEvent.syncResult = type
        RxBus.getDefault().post(syncEvent)
    }

    /**
     * Called from both timeout paths. currentRequest is always cleared first, before the
     * delegate runs, so the queue does not stay blocked.
     */
    private fun handleRequest(request: TransferRequest?) {
        // A null request while disconnected is expected after handleConnectionLost and is ignored
        // quietly.
        if (request == null) {
            if (connected.get()) {
                if (Logger.isEnabled(6, null)) {
                    Logger.log(6, null, null, "[SCAN_PEN] - " + "!!!!!!!!!!!!!!!!!!!!!!!!! Internal Error, mCurrentRequest is null when reporting timeout!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!")
                }
            }
            return
        }

        currentRequest = null
        try {
            when (request) {
                is EverScanRequest -> {
                    // The next request is issued only when the delegate returns true; otherwise
                    // the queue waits until another callback calls issueNextRequest.
                    if (requestDelegate.handleRequestTimeout(request)) {
                        issueNextRequest()
                    }
                }
                is EverScanResourceDownloadRequest -> {
                    // A download timeout discards any queued progress and resets the download flag
                    // before the delegate runs. No next issue is started here.
                    progressThread?.clearProgressQueue()
                    downloadInProgress.set(false)
                    requestDelegate.handleDownloadTimeout(request)
                }
                else -> {
                    if (Logger.isEnabled(5, null)) {
                        val log = "!!!!!!!!! unrecognized request $request !!!!!!!!!!!!!!"
                        Logger.log(5, null, null, "[SCAN_PEN] - $log")
                    }
                }
            }
        } catch (e: Exception) {
            Logger.log(6, null, e, null)
        }
    }

    /**
     * Forwarded on scheduler so frames keep their order relative to the other callbacks; listener
     * exceptions are logged and go no further.
     */
    override fun onFrame(resp_code: NotificationType, respSerial: Int, respExtra: Int, resp_data: ByteArray) {
        Single.fromCallable {
            try {
                connectCallback.onFrame(resp_code, respSerial, respExtra, resp_data)
            } catch (e: Exception) {
                Logger.log(6, null, e, null)
            }
        }.subscribeOn(scheduler).subscribe()
    }

    /**
     * Split into two try blocks so an exception from the listener cannot skip clearing
     * currentRequest. The finally always resets downloadInProgress and issues the next request.
     */
    override fun onResult(status: Int, error: String?, targetFilePath: String) {
        Single.fromCallable {
            try {
                progressThread?.clearProgressQueue()

                if (Logger.isEnabled(4, null)) {
                    val log = "resource is downloaded complete, status = $status, error = $error" + ", targetFilePath=" + targetFilePath
                    Logger.log(4, null, null, "[SCAN_PEN] - $log")
                }
                connectCallback.onResult(status, error, targetFilePath)
            } catch (e: Exception) {
                Logger.log(6, null, e, null)
            }

            try {
                currentRequest = null
                resourceDownloader?.stop()
            } catch (e: Exception) {
                Logger.log(6, null, e, null)
            } finally {
                downloadInProgress.set(false)
                issueNextRequest()
            }
        }.subscribeOn(scheduler).subscribe()
    }

    override fun submitDownloadRequest(request: EverScanResourceDownloadRequest?) {
        handleRequest(request)
    }

    override fun onRequestTimeout(request: EverScanRequest?) {
        handleRequest(request)
    }

    /**
     * Clears connecting so a later connect is accepted, and reports the failed connect on the bus.
     */
    override fun onConnectionTimeout() {
        connecting.set(false)
        postSyncEvent(ResultType.CONNECT_TCP_FAILED)
    }

    /**
     * Runs on the caller's thread. It tears down with handleConnectionLost, clears both flags,
     * republishes the state and then tells the listener.
     */
    override fun onFinished() {
        if (Logger.isEnabled(4, null)) {
            Logger.log(4, null, null, "[SCAN_PEN] - " + "got disconnectCallback")
        }
        handleConnectionLost()
        connecting.set(false)
        connected.set(false)
        deviceId?.let { ConnectStateLiveData.putState(it, connected.get()) }
        currentRequest = null

        connectCallback.onFinished()
    }

    /**
     * Handles every response. A heartbeat response first resets the keep-alive retry count and may
     * finish or restore the connected state. Any response then stops the request timer and clears
     * currentRequest, including one that arrives during a download or a delay hold.
     */
    override fun onImageData(
        fileSize: Int,
        respDataType: Int,
        responderSerial: Int,
        requesterSerial: Int,
        resp_data: ByteArray
    ) {
        Single.fromCallable {
            try {
                if (CommandSender.isHeartBeatResponse(responderSerial)) {
                    EverScanTcpLifeKeeper.resetRetryCount()

                    // Only the first heartbeat response after connect gets here: it stops the
                    // connect timer, posts success, asks for device info and starts the heartbeat.
                    if (connecting.compareAndSet(true, false)) {
                        heartbeat.stop()
                        downloadInProgress.set(false)
                        postSyncEvent(ResultType.CONNECT_TCP_SUCCESS)
                        CommandSender.getDeviceInfo()
                        HeartBeatManager.startHeartBeat(2L)
                    }
                    // Restores the connected state when a heartbeat response arrives while the
                    // flag is false and nothing else is running.
                    if (!HeartBeatManager.isHeartBeatRunning && !connected.get() && !EverScanManager.isBusy()) {
                        connected.set(true)
                        disposable = CompositeDisposable()
                        deviceId?.let { ConnectStateLiveData.putState(it, connected.get()) }
                        val syncEvent = SyncEvent()
                        syncEvent.syncResult = ResultType.CONNECT_TCP_SUCCESS
                        RxBus.getDefault().post(syncEvent)

                        if (EverScanTcpLifeKeeper.isInitiallyRunning) {
                            EverScanTcpLifeKeeper.stopKeepAlive()
                        }
                        HeartBeatManager.startHeartBeat(2L)
                    }
                }
                requestSender.stopTimer()
                currentRequest = null

                if (Logger.isEnabled(4, null)) {
                    val log = "received response: resp_data_type=" + respDataType + ", resp_request_serial=" + responderSerial
                    Logger.log(4, null, null, "[SCAN_PEN] - $log")
                }
                connectCallback.onImageData(fileSize, respDataType, responderSerial, requesterSerial, resp_data)
            } catch (e: Exception) {
                Logger.log(6, null, e, null)
            } finally {
                // Runs even when handling fails, so the queue moves on after every response.
                issueNextRequest()
            }
        }.subscribeOn(scheduler).subscribe()
    }

    /**
     * Progress arriving when no progress thread exists is dropped.
     */
    override fun onProgress(received: Long, total: Long) {
        progressThread?.addProgress(received, total)
    }

    private fun scheduleNextIssue() {
        // This timer is not added to disposable, so connection loss does not cancel it; its tick
        // goes to TcpPollConsumer.
        Observable.timer(1, TimeUnit.SECONDS).subscribeOn(scheduler).subscribe(TcpPollConsumer(this))
    }

    /**
     * Marks the head of the queue as currentRequest so other issue runs wait, then starts a timer
     * for delayMillis. With a send 50 ms ago, the delay is 150 ms. If the head is already marked,
     * a timer is already pending and no second one is started.
     */
    private fun delayCurrentRequest(delayMillis: Long) {
        val pendingRequest = pendingRequests.peek() ?: return

        if (pendingRequest == currentRequest) {
            if (Logger.isEnabled(4, null)) {
                Logger.log(4, null, null, "[SCAN_PEN] - the request $pendingRequest has been delayed, no need to delay it.")
            }
        } else {
            currentRequest = pendingRequests.peek()
            if (Logger.isEnabled(4, null)) {
                Logger.log(4, null, null, "[SCAN_PEN] - " + "delay request: $currentRequest")
            }
            disposable?.add(
                Observable.timer(delayMillis, TimeUnit.MILLISECONDS).subscribeOn(r.a.q0.a.a()).observeOn(scheduler).subscribe(TcpResetConsumer(this))
            )
        }
    }

    /**
     * Keeps native progress callbacks apart from delivery to the listener. Progress entries come
     * from a pool and are delivered one per pass, in arrival order.
     */
    inner class ProgressReportThread : Thread() {
        private val lock = Object()

        private val progressPool = ObjectPool<TransferProgressInfo>(factory = ProgressEventFactory())

        private val progressQueue: Queue<TransferProgressInfo> = LinkedList()
        private var idleCount = 0

        private var maxIdleCount: Int = 10
        private val pollIntervalMillis: Long

        init {
            pollIntervalMillis = 1000L
            name = "com.obnevio.TcpProgressReportThread"
            // The idle limit in seconds becomes a count of one-second waits, rounded up. With the
            // default of 30, 30000 / 1000 gives 30 with no remainder, so maxIdleCount is 30.
            val maxIdleSeconds = AppPreferences.getInstance().getLong("scan_pen_timeout_for_normal_download", 30L)
            val idleMillis = maxIdleSeconds * 1000
            maxIdleCount = (idleMillis / pollIntervalMillis).toInt()

            if (idleMillis % pollIntervalMillis != 0L) {
                maxIdleCount += 1
            }

            if (Logger.isEnabled(4, null)) {
                Logger.log(4, null, null, "[SCAN_PEN] - " + "TcpProgressReportThread init: mMaxIdleTime = $maxIdleCount")
            }
        }

        /**
         * Called when a new download reuses this thread, so time spent before that download is not
         * counted toward the idle limit.
         */
        fun resetIdle() {
            synchronized(lock) {
                idleCount = 0
            }
        }

        fun clearProgressQueue() {
            synchronized(lock) {
                progressQueue.clear()
            }
        }

        /**
         * Resets the idle count and wakes the waiting loop, so progress is delivered without
         * waiting out the poll interval.
         */
        fun addProgress(received: Long, total: Long) {
            synchronized(lock) {
                progressPool.acquire().run {
                    this.received = received
                    this.total = total
                    progressQueue.add(this)
                }
                idleCount = 0
                lock.notifyAll()
            }
        }

        /**
         * Each pass waits up to pollIntervalMillis when the queue is empty, then delivers one
         * entry or counts an idle pass. With maxIdleCount 30, the thread ends on the 31st empty
         * pass in a row, about 31 seconds without progress.
         */
        override fun run() {
            try {
                Thread.currentThread().priority = 6
                var isLoopFinished = true
                while (!Thread.currentThread().isInterrupted && isLoopFinished) {
                    synchronized(lock) {
                        try {
                            if (progressQueue.isEmpty()) {
                                lock.wait(pollIntervalMillis)
                            }
                        } catch (e: InterruptedException) {
                            // An interrupt ends the loop after this pass, which still polls the
                            // queue once more.
                            isLoopFinished = false
                        }

                        progressQueue.poll()?.let { transferInfo ->
                            if (Logger.isEnabled(2, null)) {
                                val log = "notifyResourceDownloadProgress, received=" + transferInfo.received + ", total=" + transferInfo.total
                                Logger.log(2, null, null, "[SCAN_PEN] - $log")
                            }

                            // Delivered while holding lock, so addProgress blocks until the
                            // downloader and the listener return.
                            resourceDownloader?.onBytesReceived(transferInfo.received)
                            connectCallback.onProgress(transferInfo.received, transferInfo.total)
                            idleCount = 0
                        } ?: run {
                            if (++idleCount > maxIdleCount) {
                                if (Logger.isEnabled(4, null)) {
                                    Logger.log(4, null, null, "[SCAN_PEN] - It has reached the max idle time of TcpProgressReportThread, so quit TcpProgressReportThread.")
                                }
                                isLoopFinished = false
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                Logger.log(6, null, e, null)
            } finally {
                // Clears the outer reference, if it still points here, so the next download starts
                // a new thread.
                if (progressThread === this@ProgressReportThread) {
                    progressThread = null
                }
            }
        }

        private inner class ProgressEventFactory : ObjectPool.Factory<TransferProgressInfo> {
            override fun create(): TransferProgressInfo {
                return TransferProgressInfo(0L, 0L)
            }
        }
    }
}
