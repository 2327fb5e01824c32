/*
 * Runs a bound Android service that streams real-time speech recognition over an OkHttp WebSocket
 * and relays server replies to the app through the message bus. Callers bind through bindService,
 * then drive the session with LocalBinder: the start methods store the business type, state,
 * language, note guid and audio flag and open a socket, while stopRecording and startRecording
 * close it. Outgoing audio frames arrive as WebSocketRealTimeBean bus events and leave through
 * sendMessage, and closing sends an end frame first. Listener callbacks reconnect through
 * handleException while isRunning is true, bounded by retryCount, and once isDestroyed is set no
 * further retries happen.
 */
package com.obnevio.websocket.realtimeservice

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.text.TextUtils
import androidx.annotation.Keep
import androidx.annotation.RequiresApi
import binding.BindingListener
import app.service.binding.EmptyServiceConnection
import com.obnevio.rxbus.RxBus as MessageBus
import com.evernote.client.AccountInfo2 as AccountInfo
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.AccountUtils
import com.google.gson.Gson
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.websocket.bean.TranslateLimitBean
import com.obnevio.websocket.bean.WebSocketConnectStatusBean
import com.obnevio.websocket.bean.WebSocketRealTimeBean
import com.obnevio.websocket.bean.WebSocketReceiveRealTimeBean
import com.obnevio.websocket.bean.WebSocketStatus
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.internal.operators.observable.ObservableCreate
import okio.ByteString
import okio.ByteString.Companion.toByteString
import logging3.Timber as Logger
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONObject
import app.speech.Bit12Type
import app.speech.Bit3Type
import app.speech.Bit4Type
import app.speech.LanguageCode
import app.speech.RecognitionType
import java.net.SocketException
import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * 实时语音转写的 WebSocket 服务
 */
class RealTimeWebSocketService : Service(), BindingListener {

    /**
     * Returned from onBind to every client; its methods change this service's fields directly.
     */
    private val binder = LocalBinder()

    /**
     * 正在记录
     */
    private var isRunning = false
    /**
     * True from startRecording until a new connection starts or the socket reports closing or
     * closed; onFailure uses it to skip reconnecting when the failure comes from a socket the
     * service has just torn down.
     */
    private var isConnecting = false

    /**
     * 使用场景
     */
    private var bizType = RecognitionType.PEN.value

    /**
     * 标识
     */
    private var stateStr: String? = null

    /**
     * 当前目标语言
     */
    private var languageEn: String? = LanguageCode.EN.value

    /**
     * 笔记的 guid
     */
    private var noteGuidStr: String? = null

    /**
     * Sent as the audio query parameter when non-null; a value of 1 also turns on OkHttp pings and
     * the heartbeat timer. Once startTranscription sets it, it stays for every later connect.
     */
    private var audio: Int? = null

    /**
     * Refreshed from the account on each connect and masked out of the logged URL.
     */
    private var token = ""

    /**
     * 是否已经销毁
     */
    private var isDestroyed = false

    /**
     * 重试连接的次数
     */
    private var retryCount = 0

    /**
     * 重试连接上限
     */
    private val retryLimit = 3

    /**
     * Rebuilt on every connect and cleared wherever the socket is dropped.
     */
    private var clientBuilder: OkHttpClient.Builder? = null

    /**
     * Holds only the current connection and is null when none is open; read by sendMessage and by
     * the companion's sendMessageTo.
     */
    internal var webSocket: WebSocket? = null

    /**
     * Comes from the bind intent; when empty, closeWebSocket puts a fresh random UUID into the end
     * frame.
     */
    private var uuidString = ""

    private var timer: Observable<Long>? = null

    /**
     * cancelTimer disposes only what is stored here, and this class itself only clears it;
     * startHeartbeat passes the service to RealTimeHeartBeatObserver, which can reach this
     * internal field.
     */
    internal var timerDisposable: Disposable? = null

    /**
     * Used both as the OkHttp ping interval and as the heartbeat period, and only when audio is 1.
     */
    private val pingIntervalSeconds = 30L

    companion object {
        /**
         * Value that retryCount returns to after a completed close or a message that is not a
         * status reply.
         */
        private const val DEFAULT_VALUE = 0

        /**
         * Passes bizType and uuidString as the extras that onBind reads; BIND_AUTO_CREATE creates
         * the service on the first bind.
         */
        @JvmStatic
        fun bindService(bizType: Int, uuidString: String, activity: Context, conn: EmptyServiceConnection) {
            // Binding is skipped entirely when logged out.
            if (!AccountUtils.accountManager().isLoggedIn()) {
                return
            }
            val intent = Intent(activity, RealTimeWebSocketService::class.java).apply {
                putExtra("extra_biz_type", bizType)
                putExtra("extra_uuid_string", uuidString)
            }
            activity.bindService(intent, conn, Context.BIND_AUTO_CREATE)
        }

        @JvmStatic
        fun unbind(activity: Context, conn: EmptyServiceConnection) {
            // unbindService throws when the connection is not bound; that is logged at debug level
            // and otherwise ignored, so a second unbind does not crash the caller.
            try {
                activity.unbindService(conn)
            } catch (e: Exception) {
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "[SCAN_PEN] - RealTimeWebSocketService stop e = $e")
                }
            }
        }

        /** Sends the frame on the service's open socket and emits a log line; completes either way. */
        @JvmStatic
        fun sendMessageTo(service: RealTimeWebSocketService, sendMsgToServer: ByteString, emitter: ObservableEmitter<String>) {
            val cacheWebSocket = service.webSocket
            if (cacheWebSocket != null) {
                cacheWebSocket.send(sendMsgToServer)
                emitter.onNext("sendMsgToServerObservable Start: $sendMsgToServer")
            }
            emitter.onComplete()
        }
    }

    override fun onBind(intent: Intent): IBinder {
        // Defaults to PEN when the extra is missing; both values overwrite whatever an earlier
        // bind set.
        bizType = intent.getIntExtra("extra_biz_type", RecognitionType.PEN.value)
        uuidString = intent.getStringExtra("extra_uuid_string") ?: ""
        return binder
    }

    @RequiresApi(Build.VERSION_CODES.N)
    override fun onCreate() {
        super.onCreate()
        // Registration lets sendMsgToWebSocketServer receive audio frames; onDestroy unregisters.
        MessageBus
            .getDefault()
            .register(this)
    }

    override fun onEvent(data: String?) {
    }

    inner class LocalBinder : Binder() {
        fun startRecording(lang: String?) {
            // Only closes the current socket and starts no new connection itself. If isRunning is
            // true, the graceful close leads onClosing to reconnect with the new language;
            // otherwise the socket is cancelled and isConnecting makes onFailure skip the retry.
            isConnecting = true
            languageEn = lang
            closeWebSocket()
        }

        /**
         * This flag gates reconnection in onClosing and onFailure and chooses a graceful close
         * over cancel in closeWebSocket, so set it to false before stopRecording when no reconnect
         * is wanted.
         */
        fun setRecordingRunning(lang: Boolean) {
            isRunning = lang
        }

        /**
         * Keeps the previously stored bizType, note guid and audio.
         */
        fun startWithMacId(macId: String, languageEn: String) {
            stateStr = macId
            this@RealTimeWebSocketService.languageEn = languageEn
            connectIfLoggedIn()
        }

        /**
         *  service 记录 bizType
         */
        fun startWithBizType(macId: String?, languageEn: String, bizType: Int) {
            stateStr = macId
            this@RealTimeWebSocketService.languageEn = languageEn
            this@RealTimeWebSocketService.bizType = bizType
            connectIfLoggedIn()
        }

        /**
         *  service 记录 bizType
         */
        fun startTranscription(macId: String?, languageEn: String, bizType: Int, noteGuid: String, audio: Int) {
            stateStr = macId
            this@RealTimeWebSocketService.languageEn = languageEn
            this@RealTimeWebSocketService.bizType = bizType
            this@RealTimeWebSocketService.noteGuidStr = noteGuid
            this@RealTimeWebSocketService.audio = audio
            connectIfLoggedIn()
        }

        fun stopRecording() {
            // A normal close still fires onClosing, which reconnects while isRunning is true.
            webSocket?.close(WebSocketStatus.CODE.NORMAL_CLOSE, WebSocketStatus.TIP.NORMAL_CLOSE)
        }
    }

    override fun onDestroy() {
        // Set first so callbacks triggered by the close below neither reconnect nor post a failed
        // status from onFailure.
        isDestroyed = true
        cancelTimer()
        closeWebSocket()
        MessageBus.getDefault().unregister(this)
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "[SCAN_PEN] - RealTimeWebSocketService onDestroy")
        }
        super.onDestroy()
    }

    /**
     * 处理异常
     * 再次连接
     */
    private fun handleException() {
        // With no network the service marks itself destroyed, which disables every later retry and
        // failure post for this instance, because nothing resets the flag.
        if (DisplayUtils.isNetworkUnreachable(this)) {
            isDestroyed = true
            closeWebSocket()
            return
        }
        val cacheWebSocket = webSocket
        if (cacheWebSocket != null) {
            cacheWebSocket.cancel()
        }
        webSocket = null
        clientBuilder = null
        // 是否是手动关闭
        if (isDestroyed) return
        // retryCount starts at 0, so reconnects happen while it is 0 through 3: four reconnects in
        // a row, after which the fifth consecutive failure only logs. Each attempt also adds 3
        // seconds to the connect timeout.
        if (retryCount <= retryLimit) {
            retryCount++
            connectWebSocket()
        } else {
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "handleException retryTime $retryCount")
            }
        }
    }

    /**
     * 连接 web socket
     */
    private fun connectIfLoggedIn() {
        if (!AccountUtils.accountManager().isLoggedIn()) {
            return
        }
        // Exceptions from building the request, such as a malformed host, are printed and
        // swallowed, so the binder call returns with no socket.
        try {
            connectWebSocket()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun connectWebSocket() {
        // Checked again because handleException calls this method directly.
        if (!AccountUtils.accountManager().isLoggedIn()) {
            return
        }
        token = com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().getAuthToken() ?: ""
        // A null or empty state becomes an empty parameter.
        val state: String = if (TextUtils.isEmpty(stateStr)) "" else stateStr!!
        // Values are inserted without URL encoding, and a null language appears as the text null.
        // Example: audio 1 and note guid g append &guid=g&audio=1.
        var pathStr = "biz=$bizType&state=$state&lang=$languageEn&token=$token"
        if (!TextUtils.isEmpty(noteGuidStr)) {
            pathStr += "&guid=$noteGuidStr"
        }
        audio?.let {
            pathStr += "&audio=$it"
        }
        val info: AccountInfo = AccountUtils.accountManager().account.info()
        // The host comes from the signed-in account's info; the path is fixed.
        val st: String = "wss://" + info.serviceHost + "/third/voice/ws/actualTimeConverterText?" + pathStr
        if (Logger.isLoggable(3, null)) {
            // token 不写入日志
            val safeUrl = if (token.isEmpty()) st else st.replace(token, "***")
            Logger.log(3, null, null, "[SCAN_PEN] - RealTimeWebSocketService webUrl = $safeUrl")
        }
        // Cleared here so that a failure of this new connection is eligible for a retry.
        isConnecting = false
        val request: Request = Request.Builder().url(st).build()
        clientBuilder = OkHttpClient.Builder()

        clientBuilder!!.let {
            // Connect timeout grows with retries: 60000 ms on the first try and 72000 ms when
            // retryCount is 4. Reads and writes time out after ten minutes.
            it.connectTimeout(retryCount * 3000 + 60000L, TimeUnit.MILLISECONDS)
            it.readTimeout(600000L, TimeUnit.MILLISECONDS)
            it.writeTimeout(600000L, TimeUnit.MILLISECONDS)
            val need = audio == 1
            if (need) {
                it.pingInterval(pingIntervalSeconds, TimeUnit.SECONDS)
            }
        }

        webSocket =
            clientBuilder!!.build().newWebSocket(request, object : WebSocketListener() {
                override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {

                    isConnecting = false
                    if (Logger.isLoggable(3, null)) {
                        Logger.log(3, null, null, "[SCAN_PEN] - RealTimeWebSocketService onClosed --- $reason")
                    }
                    cancelTimer()
                    // A completed close restores the full retry budget. Status is posted for every
                    // type except audio transcription, which gets its status through onMessage
                    // instead.
                    retryCount = DEFAULT_VALUE
                    if (bizType != RecognitionType.AUDIO_TRANSCRIPTION.value) {
                        MessageBus.getDefault().post(WebSocketConnectStatusBean(false))
                    }
                }

                override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                    isConnecting = false
                    if (Logger.isLoggable(3, null)) {
                        Logger.log(3, null, null, "[SCAN_PEN] - RealTimeWebSocketService onClosing --- $reason ---$code")
                    }
                    if (bizType != RecognitionType.AUDIO_TRANSCRIPTION.value) {
                        MessageBus.getDefault().post(WebSocketConnectStatusBean(false))
                    }
                    // 重连
                    if (isRunning) {
                        // Entering a close while recording is treated as an error and starts a
                        // reconnect, whichever side started the close.
                        handleException()
                    }
                }

                override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                    if (Logger.isLoggable(3, null)) {
                        Logger.log(3, null, null, "[SCAN_PEN] - RealTimeWebSocketService onFailure --- Throwable:$t --- response:$response")
                    }
                    cancelTimer()
                    // Posted for every business type, unlike in onClosing and onClosed, but not
                    // after destroy.
                    if (!isDestroyed) {
                        MessageBus.getDefault().post(WebSocketConnectStatusBean(false))
                    }
                    this@RealTimeWebSocketService.webSocket?.cancel()
                    this@RealTimeWebSocketService.webSocket = null
                    clientBuilder = null
                    // These messages come from a socket cancelled locally, as startRecording does
                    // through closeWebSocket; no retry follows then.
                    if (isConnecting
                        && t is SocketException
                        && (t.message == "Socket is closed"
                                || t.message == "Socket closed"
                                || t.message == "socket already closed")
                    ) return
                    // 重连
                    if (isRunning) {
                        handleException()
                    }
                }

                override fun onMessage(webSocket: WebSocket, text: String) {
                    if (Logger.isLoggable(3, null)) {
                        Logger.log(3, null, null, "[SCAN_PEN] - RealTimeWebSocketService onMessage --- $text")
                    }
                    try {

                        // Parsing succeeds only for a JSON object with an integer code and a
                        // string message; anything else falls to the catch block, which treats the
                        // text as recognition output.
                        val json = JSONObject(text)
                        val code: Int = json.getInt("code")
                        val message: String = json.getString("message")
                        val data: String = json.optString("data")
                        if (Logger.isLoggable(3, null)) {
                            Logger.log(3, null, null, "[SCAN_PEN] - RealTimeWebSocketService code --- $code ----$message--$data")
                        }

                        // Code 66201 is acted on only for the quota type, while 66204 and 66212
                        // apply to both pen and quota; each is forwarded unchanged as a
                        // TranslateLimitBean.
                        if (bizType == RecognitionType.TRANSCRIPTION_BY_QUOTA.value) {
                            if (code == 66201) {
                                MessageBus.getDefault().post(TranslateLimitBean(code))
                            }
                        }

                        if (bizType == RecognitionType.PEN.value || bizType == RecognitionType.TRANSCRIPTION_BY_QUOTA.value) {
                            if (code == 66204 || code == 66212) {
                                MessageBus.getDefault().post(TranslateLimitBean(code))
                            }
                        } else if (bizType == RecognitionType.AUDIO_TRANSCRIPTION.value) {
                            // For audio transcription every status reply is forwarded with its
                            // code, data and message.
                            MessageBus.getDefault().post(WebSocketConnectStatusBean(code, data, message))
                        }
                    } catch (e: Exception) {
                        try {
                            if (Logger.isLoggable(3, null)) {
                                Logger.log(3, null, null, "[SCAN_PEN] - RealTimeWebSocketService onMessage e...... ${e.message}")
                            }
                            var bean: WebSocketReceiveRealTimeBean? = null
                            try {
                                bean = Gson().fromJson(text, WebSocketReceiveRealTimeBean::class.java)
                            } catch (e: Exception) {
                                if (Logger.isLoggable(3, null)) {
                                    Logger.log(3, null, null, "[SCAN_PEN] - RealTimeWebSocketService onMessage ee = ${e.message}")
                                }
                            }
                            // 只有解析成功且没有分段内容时才跳过
                            val result: Boolean = bean?.segmentList?.size == 0
                            // A parsed bean whose segment list is null does not compare equal to
                            // 0, so it is still posted; a bean that failed to parse is never
                            // posted.
                            if (result) {
                                if (Logger.isLoggable(3, null)) {
                                    Logger.log(3, null, null, "[SCAN_PEN] - RealTimeWebSocketService onMessage ...... ")
                                }
                            } else {
                                if (Logger.isLoggable(3, null)) {
                                    Logger.log(3, null, null, "[SCAN_PEN] - RealTimeWebSocketService onMessage  post${bean!!.segmentList}")
                                }
                                bean?.let {
                                    MessageBus.getDefault().post(it)
                                }
                            }
                        } catch (ee: Exception) {
                            if (Logger.isLoggable(3, null)) {
                                Logger.log(3, null, null, "[SCAN_PEN] - RealTimeWebSocketService onMessage eee......${ee.message} ")
                            }
                        }
                        // Reset only on this path, so recognition output restores the retry budget
                        // while status replies do not.
                        retryCount = DEFAULT_VALUE
                    }
                }

                override fun onOpen(webSocket: WebSocket, response: Response) {
                    if (Logger.isLoggable(3, null)) {
                        Logger.log(3, null, null, "[SCAN_PEN] - RealTimeWebSocketService onOpen --- $response")
                    }
                    MessageBus.getDefault().post(WebSocketConnectStatusBean(true))

                    // Has an effect only when audio is 1.
                    startHeartbeat()
                }
            })
    }

    /**
     * 发送心跳
     */
    private fun startHeartbeat() {
        if (audio == 1) {
            // Cancels any earlier heartbeat before subscribing a new one.
            cancelTimer()
            // The first tick comes after 30 seconds and then every 30 seconds; ticks move to the
            // io scheduler and pass on only when RealTimeHeartBeatFilter allows.
            timer = Observable.interval(pingIntervalSeconds, TimeUnit.SECONDS).observeOn(io.reactivex.schedulers.Schedulers.io())
                .filter(RealTimeHeartBeatFilter::invoke).subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            timer!!.subscribe(RealTimeHeartBeatObserver(this))
        }
    }

    /**
     * 取消心跳
     */
    private fun cancelTimer() {
        timerDisposable?.let {
            if (!it.isDisposed) {
                it.dispose()
            }
            timerDisposable = null
        }
    }

    /**
     * 发送断开的指令
     */
    private fun closeWebSocket() {
        val uuid = if (TextUtils.isEmpty(uuidString)) UUID.randomUUID().toString() else uuidString
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "[SCAN_PEN] - RealTimeWebSocketService stopWebSocket ")
        }

        cancelTimer()

        // Pen and any unlisted type share the pen marker; only audio transcription uses the
        // long-speech marker.
        val bit3 = when (bizType) {
            RecognitionType.PEN.value -> Bit3Type.BIT3_PEN.value
            RecognitionType.AUDIO_TRANSCRIPTION.value -> Bit3Type.BIT3_LONG_SPEECH.value
            else -> Bit3Type.BIT3_PEN.value
        }
        // The end frame is the marker strings joined together, followed by the session id.
        val sendMsgStr = Bit12Type.BIT_1_2_YX.value + bit3 + Bit4Type.BIT4_END.value + uuid

        val byteArray = ByteArray(sendMsgStr.length)
        // Copies the UTF-8 bytes into an array sized by the string's character count and wraps
        // that many bytes as a ByteString.
        System.arraycopy(sendMsgStr.toByteArray(charset("UTF-8")), 0, byteArray, 0, sendMsgStr.toByteArray(charset("UTF-8")).size)
        val sendMsg =
                byteArray.toByteString(0, sendMsgStr.length)
        // sendMessage runs synchronously on this thread, so the end frame is handed to the socket
        // before the close or cancel below.
        sendMessage(sendMsg)
        // A running session closes gracefully, which fires onClosing and its reconnect; otherwise
        // the socket is cancelled at once and the fields are cleared.
        if (isRunning) {
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "[SCAN_PEN] - RealTimeWebSocketService stopWebSocket 1000 ")
            }
            webSocket?.close(WebSocketStatus.CODE.NORMAL_CLOSE, WebSocketStatus.TIP.NORMAL_CLOSE)
        } else {
            val cacheWebSocket = webSocket
            if (cacheWebSocket != null) {
                cacheWebSocket.cancel()
                webSocket = null
                clientBuilder = null
            }
        }
    }


    /**
     * Bus handler for outgoing audio; a bean without bytes throws, and the frame is dropped
     * silently.
     */
    @RxBusSubscribe
    @Keep
    fun sendMsgToWebSocketServer(bean: WebSocketRealTimeBean) {
        try {
            sendMessage(bean.byteArray!!)
        } catch (e: Exception) {
        }
    }

    /**
     * Sends only when a socket exists; otherwise the frame is dropped and the observable just
     * completes.
     */
    fun sendMessage(sendMsgToServer: ByteString) {
        io.reactivex.plugins.RxJavaPlugins.onAssembly(
            ObservableCreate<String> { emitter ->
                val cacheWebSocket = webSocket
                if (cacheWebSocket != null) {
                    cacheWebSocket.send(sendMsgToServer)
                    emitter.onNext("sendMsgToServerObservable Start: $sendMsgToServer")
                }
                emitter.onComplete()
            }
        ).subscribe(TextSubscriber())
    }

    /**
     * Empty observer that gives the one-shot send observable a subscriber; its onError ignores
     * failures instead of letting them reach RxJava's global error handler.
     */
    private class TextSubscriber : Observer<String> {

        override fun onComplete() {
        }

        override fun onError(e: Throwable) {
        }

        override fun onNext(value: String) {
        }

        override fun onSubscribe(d: Disposable) {
        }

    }
}
