/*
 * Keeps one OkHttp WebSocket open to the account's service host for real-time speech recognition,
 * sending binary frames up and turning server replies into RxBus events. onBind records the
 * business type and session uuid, and connect builds the URL from them plus state, language and
 * the auth token. Frames from RxBus subscribers or direct calls go through sendMessage, which
 * writes to whatever socket is current. Closing or failure routes through handleConnectionLost,
 * which either shuts down for good or reconnects with a longer connect timeout until the retry
 * budget runs out. onDestroy and sendEndAndClose end a session by sending an end frame before a
 * normal close.
 */
package com.obnevio.everheadset.service

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import android.text.TextUtils
import androidx.annotation.Keep
import androidx.annotation.RequiresApi
import binding.EventReceiver
import com.obnevio.rxbus.RxBus as EventBus
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.AccountUtils
import com.google.gson.Gson
import com.obnevio.everheadset.bean.websocket.SoldeLioTranslateLimitBean
import com.obnevio.everheadset.bean.websocket.SoldeLioWebSocketConnectStatusBean
import com.obnevio.everheadset.bean.websocket.SoldeLioWebSocketRealTimeBean
import com.obnevio.everheadset.bean.websocket.SoldeLioWebSocketReceiveBean
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.websocket.bean.WebSocketStatus
import logging3.Timber as Logger
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONObject
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import app.speech.Bit12Type
import app.speech.Bit3Type
import app.speech.Bit4Type
import app.speech.LanguageCode
import app.speech.RecognitionType
import okio.ByteString
import okio.ByteString.Companion.toByteString
import java.net.SocketException
import java.util.UUID
import java.util.concurrent.TimeUnit

class SoldeLioRealtimeWebSocketService : Service(), EventReceiver {
    /**
     * Once true, handleConnectionLost stops reconnecting; it is set by onDestroy and when the
     * network is unreachable, and nothing here clears it.
     */
    private var destroyed = false
    /**
     * Counts reconnects since the last reset and adds 3000 ms per attempt to the connect timeout.
     */
    private var retryCount = 0
    private var webSocket: WebSocket? = null
    private var clientBuilder: OkHttpClient.Builder? = null
    /**
     * Sent as the state query parameter; null or empty sends an empty value.
     */
    internal var state: String? = null
    /**
     * Set by onClosed so onFailure can skip the closed-socket exceptions that follow an orderly
     * close.
     */
    internal var socketClosed = false
    internal var language = LanguageCode.EN.value
    private var token: String? = ""
    private var bizType = RecognitionType.PEN.value
    /**
     * Session id for the end frame; empty makes sendEndAndClose generate a random UUID.
     */
    private var uuidString: String? = ""

    /**
     * Reconnects are allowed while retryCount is at most this, so up to 11 attempts run before
     * giving up.
     */
    private val maxRetryTime = 10
    private val binder = LocalBinder()


    /**
     * Hands bound clients this instance directly, so they can set state and language and call
     * reconnectIfLoggedIn or sendEndAndClose.
     */
    inner class LocalBinder : Binder() {
        val service get() = this@SoldeLioRealtimeWebSocketService
    }

    @RequiresApi(24)
    override fun onCreate() {
        super.onCreate()
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        // Uses the same monitor as the @Synchronized handleConnectionLost, so a callback waiting
        // on it sees destroyed already true and does not reconnect.
        synchronized(this) {
            destroyed = true
            sendEndAndClose()
        }
        EventBus.getDefault().unregister(this)
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "SoldeLioRealtimeWebSocketService onDestroy")
        }
        super.onDestroy()
    }

    fun sendMessage(sendMsg: ByteString) {
        // With no scheduler given, the create block runs synchronously on the caller's thread;
        // without a socket the frame is dropped and the observable just completes.
        val observable = Observable.create<String> { emitter -> emitSendMsg(this, sendMsg, emitter) }
        observable.subscribe(SendMsgObserver())
    }

    companion object {
        /** Sends the frame on the service's open socket and emits a log line; completes either way. */
        @JvmStatic
        fun emitSendMsg(service: SoldeLioRealtimeWebSocketService, sendMsg: ByteString, emitter: ObservableEmitter<String>) {
            val socket: WebSocket? = service.webSocket
            if (socket != null) {
                socket.send(sendMsg)
                emitter.onNext("SoldeLioRealtimeWebSocketService sendMsgToServerObservable Start: $sendMsg")
            }
            emitter.onComplete()
        }
    }

    override fun onEvent(target: String?) {}

    @RxBusSubscribe
    @Keep
    fun sendMsgToWebSocketServer(bean: SoldeLioWebSocketRealTimeBean) {
        // Any exception from sending is logged and swallowed instead of reaching the poster.
        try {
            sendMessage(bean.byteArray)
        } catch (e: Exception) {
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "SoldeLioRealtimeWebSocketService e = $e")
            }
        }
    }

    @Synchronized
    private fun handleConnectionLost() {
        // An unreachable network ends the session for good: destroyed blocks later reconnects, and
        // the end frame and close go to the current socket.
        if (DisplayUtils.isNetworkUnreachable(this)) {
            destroyed = true
            sendEndAndClose()
        } else {
            if (webSocket != null) {
                webSocket!!.cancel()
            }
            webSocket = null
            clientBuilder = null
            if (!destroyed) {
                // Example: retryCount 10 passes the check, becomes 11 and reconnects; the next
                // loss finds 11 > 10 and only logs.
                if (retryCount <= maxRetryTime) {
                    retryCount++
                    connect()
                } else {
                    if (Logger.isLoggable(3, null)) {
                        Logger.log(3, null, null, "handleException retryTime $retryCount")
                    }
                }
            }
        }
    }

    /**
     * Any exception from building the request or client is printed rather than thrown to the
     * caller.
     */
    internal fun reconnectIfLoggedIn() {
        if (AccountUtils.accountManager().isLoggedIn()) {
            try {
                connect()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun connect() {
        // Without a logged-in account nothing is built and webSocket keeps its current value.
        if (!AccountUtils.accountManager().isLoggedIn()) {
            return
        }
        token = com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().getAuthToken()
        // A null token becomes an empty token parameter rather than the text null.
        if (token == null) {
            token = ""
        }
        val stateParam = if (TextUtils.isEmpty(state)) "" else state
        val extra = "&samplingRate=8K"
        // Example: quota transcription appends &samplingRate=8K after the token; every other
        // bizType ends the query at the token.
        val paramsTemp =
            "biz=" + bizType + "&state=" + stateParam + "&lang=" + language + "&token=" + token + if (bizType == RecognitionType.TRANSCRIPTION_BY_QUOTA.value) extra else ""
        if (Logger.isLoggable(3, null)) {
            // The logged text shows *** in place of the token value.
            Logger.log(3, null, null,
                    "SoldeLioRealtimeWebSocketService params = " + paramsTemp.replace("&token=$token", "&token=***"))
        }
        val account = AccountUtils.accountManager().account.info()
        val host = account.serviceHost
        var webUrl = "wss://" + host + "/third/voice/ws" + "/actualTimeConverterText?"
        webUrl += paramsTemp
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "webUrl = " + webUrl.replace("&token=$token", "&token=***"))
        }
        val request = Request.Builder().url(webUrl).build()
        // Connect timeout grows with retries: retryCount 0 gives 60000 ms, 4 gives 72000 ms; read
        // and write timeouts stay at 600000 ms.
        clientBuilder = OkHttpClient.Builder().connectTimeout(60000 + retryCount * 3000.toLong(), TimeUnit.MILLISECONDS)
                .readTimeout(600000, TimeUnit.MILLISECONDS)
                .writeTimeout(600000, TimeUnit.MILLISECONDS)
        // Cleared before the new socket exists so a flag left by the previous socket cannot make
        // onFailure skip this one's failures.
        socketClosed = false
        // OkHttp calls this listener on its own threads; onClosing and onFailure feed
        // handleConnectionLost, whose lock orders them against onDestroy.
        webSocket = clientBuilder!!.build().newWebSocket(request, object : WebSocketListener() {
            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                socketClosed = true
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "SoldeLioRealtimeWebSocketService onClosed --- $reason")
                }
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                socketClosed = false
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "SoldeLioRealtimeWebSocketService onClosing --- $reason ---$code")
                }
                handleConnectionLost()
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null,
                            "SoldeLioRealtimeWebSocketService onFailure --- Throwable:$t --- response:$response")
                }
                // Only a SocketException with one of these exact messages after onClosed is
                // skipped; every other failure goes to handleConnectionLost.
                if (socketClosed && t is SocketException) {
                    if ("Socket is closed" == t.message || "Socket closed" == t.message
                            || "socket already closed" == t.message) {
                        return
                    }
                }
                handleConnectionLost()
            }

            override fun onMessage(webSocket: WebSocket, textTemp: String) {
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "SoldeLioRealtimeWebSocketService onMessage --- $textTemp")
                }
                try {
                    // getInt and getString throw when code or message is missing, so any reply
                    // that is not a status object falls into the catch below.
                    val result = JSONObject(textTemp)
                    val code = result.getInt("code")
                    val message = result.getString("message")
                    val data = result.optString("data")
                    if (Logger.isLoggable(3, null)) {
                        Logger.log(3, null, null,
                                "SoldeLioRealtimeWebSocketService code --- $code ----$message--$data ")
                    }
                    val bizType = this@SoldeLioRealtimeWebSocketService.bizType
                    // 66201 is forwarded only for quota transcription, while 66204 and 66212 are
                    // forwarded for pen and quota types; other codes are only logged.
                    if (bizType == RecognitionType.TRANSCRIPTION_BY_QUOTA.value) {
                        if (code == 66201) {
                            EventBus.getDefault().post(SoldeLioTranslateLimitBean(code))
                        }
                    }
                    if (this@SoldeLioRealtimeWebSocketService.bizType == RecognitionType.PEN.value
                            || this@SoldeLioRealtimeWebSocketService.bizType == RecognitionType.TRANSCRIPTION_BY_QUOTA.value) {
                        if (code == 66204 || code == 66212) {
                            EventBus.getDefault().post(SoldeLioTranslateLimitBean(code))
                        }
                    }
                } catch (e: Exception) {
                    // Not a status message: try to read it as a recognition result
                    try {
                        if (Logger.isLoggable(3, null)) {
                            Logger.log(3, null, null, "SoldeLioRealtimeWebSocketService onMessage e...... " + e.message)
                        }

                        var soldeLioWebSocketReceiveBean: SoldeLioWebSocketReceiveBean? = null
                        try {
                            soldeLioWebSocketReceiveBean = Gson().fromJson(textTemp, SoldeLioWebSocketReceiveBean::class.java)
                        } catch (ee: Exception) {
                            if (Logger.isLoggable(3, null)) {
                                Logger.log(3, null, null, "SoldeLioRealtimeWebSocketService onMessage ee = " + ee.message)
                            }
                        }
                        // A bean with an empty segmentList is dropped; a null segmentList does not
                        // count as empty, so that bean is still posted.
                        val isEmptyMessage = soldeLioWebSocketReceiveBean != null && soldeLioWebSocketReceiveBean.segmentList?.size == 0
                        if (isEmptyMessage) {
                            if (Logger.isLoggable(3, null)) {
                                Logger.log(3, null, null, "SoldeLioRealtimeWebSocketService onMessage ...... ")
                            }
                            return
                        }
                        if (Logger.isLoggable(3, null)) {
                            Logger.log(3, null, null,
                                    "SoldeLioRealtimeWebSocketService onMessage  post" + soldeLioWebSocketReceiveBean!!.segmentList)
                        }
                        // If Gson failed the bean is null, the !! throws and the outer catch logs
                        // it, so nothing is posted.
                        EventBus.getDefault().post(soldeLioWebSocketReceiveBean!!)
                    } catch (eee: Exception) {
                        if (Logger.isLoggable(3, null)) {
                            Logger.log(3, null, null,
                                    "SoldeLioRealtimeWebSocketService onMessage eee......" + eee.message + " ")
                        }
                    }
                    // Reached after a result is posted or fails to parse, but not when an
                    // empty-segment message returns early; status replies leave retryCount
                    // unchanged.
                    retryCount = 0
                }
            }

            override fun onOpen(webSocket: WebSocket, response: Response) {
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "SoldeLioRealtimeWebSocketService onOpen --- $response")
                }
                // Posted on every open, including each reconnect.
                EventBus.getDefault().post(SoldeLioWebSocketConnectStatusBean(true))
            }
        })
    }

    internal fun sendEndAndClose() {
        // With no session id from onBind, each call makes a fresh random UUID.
        val theUuid = if (TextUtils.isEmpty(uuidString)) UUID.randomUUID().toString() else uuidString
        // Only audio transcription gets the long-speech bit; pen, quota and any other type use the
        // pen bit.
        val bit3 = if (bizType == RecognitionType.PEN.value) Bit3Type.BIT3_PEN.value
        else if (bizType == RecognitionType.AUDIO_TRANSCRIPTION.value){
            Bit3Type.BIT3_LONG_SPEECH.value
        } else {
            Bit3Type.BIT3_PEN.value
        }
        // End frame: header bits followed by the session uuid
        val sb = Bit12Type.BIT_1_2_YX.value + bit3 + Bit4Type.BIT4_END.value
        val msg = "$sb$theUuid"
        val len = msg.length
        val data = ByteArray(len)
        System.arraycopy(msg.toByteArray(Charsets.UTF_8), 0, data, 0, msg.toByteArray(Charsets.UTF_8).size)
        val sendMsg = data.toByteString(0, data.size)
        // The end frame is handed to the socket synchronously before close is called, so it is
        // queued ahead of the close; with no socket both steps are skipped.
        sendMessage(sendMsg)
        if (webSocket != null) {
            webSocket!!.close(WebSocketStatus.CODE.NORMAL_CLOSE, WebSocketStatus.TIP.NORMAL_CLOSE)
        }
    }

    override fun onBind(intent: Intent): IBinder? {
        // Read before the binder is returned; these are the values connect and sendEndAndClose
        // later use, with missing extras giving the pen type and an empty uuid.
        bizType = intent.getIntExtra("extra_biz_type", RecognitionType.PEN.value)
        uuidString = intent.getStringExtra("extra_uuid_string")
        if (uuidString == null)
            uuidString = ""
        return binder
    }

}
