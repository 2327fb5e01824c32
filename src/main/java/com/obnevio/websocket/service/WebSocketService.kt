/*
 * Runs an Android service that holds one OkHttp WebSocket to a push server picked from the
 * account's service URL, acknowledges each incoming message, and routes it into local storage,
 * sharing replies, sync work, a badge count and system notifications. onCreate creates the
 * heartbeat presenter, connects, and listens for connectivity broadcasts. The socket listener
 * starts the heartbeat in onOpen, reconnects up to a cap in onFailure, and in onMessage parses,
 * acknowledges and passes messages to dispatchReceivedMessage. Outgoing text goes through
 * sendMessageToServer, which reconnects when no socket exists. Bus posts of send and close beans
 * reach the service through its @RxBusSubscribe methods, and the companion's unread and base
 * counts sum to every posted badge value.
 */
package com.obnevio.websocket.service

import device.DeviceInfo
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.BitmapFactory
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import android.text.TextUtils
import androidx.annotation.Keep
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import com.clj.fastble.utils.GeneralUtils
import com.evernote.Evernote
import com.evernote.client.BootstrapConfig
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.AccountUtils
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.obnevio.R
import com.obnevio.velvitra.request.VelvitraRequest
import com.obnevio.velvitra.util.SpaceUpdateCache
import com.obnevio.library.http.LibrarySyncService
import com.obnevio.profile.db.ProfileDbMaintenance
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.websocket.bean.WebSocketBadgeBean
import com.obnevio.websocket.bean.WebSocketCloseBean
import com.obnevio.websocket.bean.WebSocketVelviTraBean
import com.obnevio.websocket.bean.WebSocketNotificationEmptyBean
import com.obnevio.websocket.bean.WebSocketReceiveBean
import com.obnevio.websocket.bean.WebSocketSendBean
import com.obnevio.websocket.bean.WebSocketStatus
import com.obnevio.websocket.db.WebSocketDb
import com.obnevio.websocket.presenter.HeartBeatPresenter
import app.service.binding.EmptyServiceConnection
import connection.WebSocketMessageSender
import com.obnevio.rxbus.RxBus as EventBus
import flags.FeatureFlags
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import logging3.Timber as Logger
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info
import org.json.JSONObject
import push.PushState
import io.reactivex.Observable as Observable2
import io.reactivex.Observer as ReactiveObserver
import share.ShareManager
import sharing.SharingService
import app.sync2.WebSocketSyncHandler

/**
 * 连接 WebSocket 服务器，收发消息
 */
class WebSocketService : Service(), WebSocketMessageSender, AnkoLogger {

    /**
     * Companion members are process-wide: outside callers read and change the badge counters here,
     * and dispatchReceivedMessage takes the service explicitly so it can use its resources and
     * logger.
     */
    companion object {
        /**
         * The sending step of sendMsgToServerObservable, for a subscription made elsewhere: sends
         * [msg] on the service's open socket and emits a note of it; without a socket a reconnect
         * is started and nothing is emitted. Completes in both cases.
         */
        @JvmStatic
        fun emitMessage(service: WebSocketService, msg: String, emitter: io.reactivex.ObservableEmitter<in String>) {
            // The socket is read once into a local, so the null check and the send use the same
            // reference even if a listener callback clears the field meanwhile.
            val webSocket = service.webSocket
            if (webSocket == null) {
                // The message itself is dropped, not queued; only a new connection attempt is
                // made, and only when the account is logged in.
                service.connectIfLoggedIn()
            } else {
                // Unlike sendMsgToServerObservable, this ignores the Boolean from send, so the
                // note is emitted even when OkHttp does not enqueue the message.
                webSocket.send(msg)
                emitter.onNext("sendMsgToServerObservable Start: $msg")
            }
            emitter.onComplete()
        }

        /**
         * Count of messages stored by dispatchReceivedMessage since the last reset; each stored
         * message adds one, and resetCounters and clearBadgeCount set it to zero.
         */
        @JvmStatic
        var unreadCount = 0

        /**
         * 基础的通知的badge数量，可以通过外部设置
         */
        var baseBadgeCount = 0

        var listener: EmptyServiceConnection? = null

        var connectionActive = false

        /**
         * Clears both parts of the badge sum, unlike resetCounters, which keeps baseBadgeCount;
         * the next dispatched message then posts a badge of 1.
         */
        fun clearBadgeCount() {
            unreadCount = 0
            baseBadgeCount = 0
        }

        /** The user acted on a message: the count of messages received since is cleared. */
        @JvmStatic
        fun resetCounters() {
            // baseBadgeCount is left as it is, so the next badge posted is that base plus one.
            unreadCount = 0
        }

        /**
         * Handles one acknowledged message in stages. Types outside the listed set are only stored
         * and counted. For types 1 and 2, an agree of "3" or "4" produces a reply instead of
         * storage. Otherwise the message is stored and counted, may raise a notification, and its
         * customData may remove a cached space. onMessage calls it, for some type 1 messages only
         * after an attachment insert finishes.
         */
        fun dispatchReceivedMessage(service: WebSocketService, receiveBean: WebSocketReceiveBean) {
            // The listed types are "1", "2", "4", "5", "7", "12" and "21". Example: a type "9"
            // message with baseBadgeCount 3 and unreadCount 1 is stored unread, unreadCount
            // becomes 2 and a badge of 5 is posted, with no system notification.
            if (receiveBean.type != "1" && receiveBean.type != "2" && receiveBean.type != "4" &&
                receiveBean.type != "7" && receiveBean.type != "12" && receiveBean.type != "21" &&
                receiveBean.type != "5"
            ) {
                // 其他类型的消息只入库，并刷新列表和badge
                receiveBean.data.isRead = false
                // It is stored as unread before the refresh event is posted, so a list reloaded on
                // that event already contains it.
                WebSocketDb.insert(receiveBean)
                val notificationEventBean = WebSocketNotificationEmptyBean()
                EventBus.getDefault().post(notificationEventBean)
                unreadCount = unreadCount + 1
                val badgeBean = WebSocketBadgeBean()
                badgeBean.badgeCount = baseBadgeCount + unreadCount
                EventBus.getDefault().post(badgeBean)
                return
            }

            // agree 为 "3" 或 "4" 时直接答复邀请
            if (receiveBean.data.agree == "3") {
                // With agree "3", a type 1 message is answered by a notification sent back to its
                // sender only, carrying the current user's id, code 7, the guid and the shard id;
                // the message itself is not stored, counted or shown.
                if (receiveBean.type == "1") {
                    val receiver = JsonArray()
                    receiver.add(receiveBean.data.senderId)
                    // SharingService.instance is created on first use; the lock is taken only
                    // around the assignment, after the null check.
                    if (SharingService.instance == null) {
                        synchronized(SharingService::class.java) {
                            SharingService.instance = SharingService()
                        }
                    }
                    SharingService.instance!!.sendNotification(
                        receiver,
                        "${AccountUtils.accountManager().account.userId}",
                        7,
                        receiveBean.data.guid,
                        "${AccountUtils.accountManager().account.info.shardId}"
                    )
                    return
                } else if (receiveBean.type == "2") {
                    // VelvitraRequest is created lazily in the same way, and the join request for
                    // the guid from senderId is then handled with true here and false in the agree
                    // "4" branch.
                    if (VelvitraRequest.instance == null) {
                        synchronized(VelvitraRequest::class.java) {
                            VelvitraRequest.instance = VelvitraRequest()
                        }
                    }
                    VelvitraRequest.instance!!.handleJoinRequest(receiveBean.data.guid, receiveBean.data.senderId, true, null)
                    return
                }
            } else if (receiveBean.data.agree == "4") {
                // Mirrors the agree "3" branch but sends code 8 back to the sender.
                if (receiveBean.type == "1") {
                    val receiver = JsonArray()
                    receiver.add(receiveBean.data.senderId)
                    if (SharingService.instance == null) {
                        synchronized(SharingService::class.java) {
                            SharingService.instance = SharingService()
                        }
                    }
                    SharingService.instance!!.sendNotification(
                        receiver,
                        "${AccountUtils.accountManager().account.userId}",
                        8,
                        receiveBean.data.guid,
                        "${AccountUtils.accountManager().account.info.shardId}"
                    )
                    return
                } else if (receiveBean.type == "2") {
                    if (VelvitraRequest.instance == null) {
                        synchronized(VelvitraRequest::class.java) {
                            VelvitraRequest.instance = VelvitraRequest()
                        }
                    }
                    VelvitraRequest.instance!!.handleJoinRequest(receiveBean.data.guid, receiveBean.data.senderId, false, null)
                    return
                }
            }
            // Reached by every listed type whose agree is neither "3" nor "4", and by types other
            // than 1 and 2 whatever their agree value.
            if (receiveBean.type == "7") {
                // The guard uses the same level as the log call, so the line is written only when
                // that level is loggable.
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "[SCAN_PEN] - WebSocketService message speech")
                }
                // 如果是speech类型的推送消息，则触发library的api调用
                LibrarySyncService.startSync()
                // The event carries only the message guid, and it is posted before the message is
                // stored by the insert below.
                EventBus.getDefault().post(SpeechToTextSuccessEvent(receiveBean.data.guid))
            }

            // isRead is forced to false whatever the server sent, so every stored message starts
            // unread.
            receiveBean.data.isRead = false
            WebSocketDb.insert(receiveBean)

            // 然后发消息告知刷新列表
            val notificationEventBean = WebSocketNotificationEmptyBean()
            EventBus.getDefault().post(notificationEventBean)

            // 刷新badge
            unreadCount++
            val badgeBean = WebSocketBadgeBean()
            // This is the same sum as in the early branch, with unreadCount raised first: with
            // baseBadgeCount 0, the first message after a reset posts 1.
            badgeBean.badgeCount = unreadCount + baseBadgeCount
            EventBus.getDefault().post(badgeBean)

            // Only types other than 1 and 2 with agree "3" or "4" stop here: they are stored and
            // counted but get neither a notification nor the customData check.
            if (receiveBean.data.agree == "3" || receiveBean.data.agree == "4") {
                return
            }

            // 显示系统通知
            if (receiveBean.type != "7" &&
                receiveBean.type != "4" &&
                receiveBean.type != "21"
            ) {
                // Only types 1, 2, 5 and 12 reach this block, because 7, 4 and 21 are excluded
                // above and unlisted types returned earlier; types 1 and 2 arrive only when agree
                // is neither "3" nor "4".
                val title = receiveBean.data.title
                val content = receiveBean.data.content
                val notificationId = receiveBean.id
                // An empty or null title falls back to the app name resource.
                val appName = if (TextUtils.isEmpty(title)) service.resources.getString(R.string.app_name) else receiveBean.data.title
                // The flag is set before the launch intent is checked, so it is set even when no
                // notification is built.
                PushState.fromPushNotification = true
                val replyIntent = FeatureFlags.getLaunchIntent(service)

                val notification: Notification

                // Without a launch intent nothing is shown; the message stays stored and counted.
                if (replyIntent != null) {
                    // Android 8.0 and later need a channel; creating one with an existing id does
                    // not add a second, so repeating this for each message keeps a single channel.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // 构建NotificationChannel实例,参数依次为渠道ID，渠道名称，渠道重要等级
                        val channelId = "websocket_message"
                        val mChannel = NotificationChannel(
                                channelId,
                                service.resources.getString(R.string.app_name),
                                NotificationManager.IMPORTANCE_HIGH
                        )
                        val mNotificationManager = (service
                                .getSystemService(Context.NOTIFICATION_SERVICE)) as NotificationManager
                        mNotificationManager.createNotificationChannel(mChannel)

                        notification = Notification.Builder(service.applicationContext, channelId)
                                .setDefaults(Notification.DEFAULT_ALL)
                                .setContentTitle(appName)
                                .setContentText(content)
                                .setLargeIcon(BitmapFactory.decodeResource(service.resources,
                                        R.mipmap.ic_launcher_round))
                                .setSmallIcon(R.mipmap.ic_launcher_round)
                                .setAutoCancel(true)
                                .setContentIntent(PendingIntent.getActivity(service, 0,
                                        replyIntent, GeneralUtils.addFlagsForSdk(0, true)))
                                .build()
                    } else {
                        // Below Android 8.0, the compat builder is used without a channel id, with
                        // the same text, icons and tap intent.
                        notification = NotificationCompat.Builder(service.applicationContext)
                                .setDefaults(Notification.DEFAULT_ALL)
                                .setContentTitle(appName)
                                .setContentText(content)
                                .setLargeIcon(BitmapFactory.decodeResource(service.resources,
                                        R.mipmap.ic_launcher_round))
                                .setSmallIcon(R.mipmap.ic_launcher_round)
                                .setAutoCancel(true)
                                .setContentIntent(PendingIntent.getActivity(service, 0,
                                        replyIntent, GeneralUtils.addFlagsForSdk(0, true)))
                                .build()
                    }
                    val notificationManager = (service.getSystemService(Context.NOTIFICATION_SERVICE)) as NotificationManager
                    // The id is fixed at 1, so each new notification replaces the previous one
                    // instead of adding to the tray.
                    notificationManager.notify(1, notification)
                }
            }

            // 如果是协作空间提出，则发送消息灭掉
            val customData = receiveBean.data.customData
            // customData is parsed as a JSON object; text that is not one, such as a plain
            // integer, throws and is only logged by the catch below.
            if (!TextUtils.isEmpty(customData)) {
                try {
                    val jsonObject = JSONObject(customData)
                    if (jsonObject.has("type")) {
                        val type = jsonObject.optInt("type")
                        // Only these three space events act: the space with the message guid is
                        // dropped from SpaceUpdateCache, and a bean carrying the same type and
                        // that guid as spaceId is posted. Other type values are ignored.
                        if (type == WebSocketVelviTraBean.REMOVE_MEMBER ||
                            type == WebSocketVelviTraBean.DELETE_SPACE ||
                            type == WebSocketVelviTraBean.STOP_SHARE_SPACE
                        ) {
                            SpaceUpdateCache.removeSpace(receiveBean.data.guid)
                            val velviTraBean = WebSocketVelviTraBean()
                            velviTraBean.type = type
                            velviTraBean.spaceId = receiveBean.data.guid
                            EventBus.getDefault().post(velviTraBean)
                        }
                    }
                } catch (e: Exception) {
                    service.info(e.toString())
                }
            }
        }
    }

    /**
     * Raises the connect timeout and caps reconnects in onFailure; it returns to 0 on a close or
     * after a message that reaches the end of onMessage.
     */
    private var retryCount: Int = 0 // 重试次数
    /**
     * Null whenever no connection is held; senders test it to choose between sending and
     * reconnecting, and onFailure and closeConnection clear it.
     */
    private var webSocket: WebSocket? = null
    /**
     * A new builder is made on every connect and cleared with the socket; later connections do not
     * reuse it.
     */
    private var clientBuilder: OkHttpClient.Builder? = null // 链接client
    /**
     * Must be set before connectWebSocket runs, because onOpen calls startHeartBeat through a
     * non-null assertion.
     */
    private var presenter: HeartBeatPresenter? = null
    private lateinit var intentFilter: IntentFilter
    private var networkChangeReceiver: NetworkChangeReceiver? = null

    /**
     * Every connect and reconnect here goes through this method. It returns quietly when logged
     * out and only prints any exception from building the connection, so callers such as onFailure
     * never see it.
     */
    private fun connectIfLoggedIn() {
        if (!AccountUtils.accountManager().isLoggedIn()) {
            return
        }
        try {
            connectWebSocket()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds a fresh request and client and replaces webSocket; an existing socket is not closed
     * first.
     */
    private fun connectWebSocket() {
        if (!AccountUtils.accountManager().isLoggedIn()) {
            return
        }

        // The deviceId header carries an MD5 hash of the device id rather than the raw id.
        val deviceToken: String = ShareManager.getInstance().md5(DeviceInfo.getDeviceId())
        val serviceUrl = AccountUtils.accountManager().account.accountInfo.serviceUrl
        // The production flag wins over any URL. Otherwise the first stage name found as a
        // substring of serviceUrl, checked top to bottom, picks the host, and an unmatched URL
        // uses the default stage host.
        val webSocketUrl = when {
            BootstrapConfig.isProduction() -> "wss://wss.app.notes.example/ws"
            serviceUrl.contains("stage-2") -> "wss://wss.stage-2.notes.example/ws"
            serviceUrl.contains("stage-3") -> "wss://wss.stage-3.notes.example/ws"
            serviceUrl.contains("stage-4") -> "wss://wss.stage-4.notes.example/ws"
            serviceUrl.contains("stage-8") -> "wss://wss.stage-8.notes.example/ws"
            serviceUrl.contains("stage-10") -> "wss://wss.stage-10.notes.example/ws"
            serviceUrl.contains("stage-11") -> "wss://wss.stage-11.notes.example/ws"
            else -> "wss://wss.stage.notes.example/ws"
        }

        val builder = Request.Builder()
        //添加请求头
        builder.addHeader("token", AccountUtils.accountManager().account.authToken.orEmpty())
        builder.addHeader("userId", "${AccountUtils.accountManager().account.userId}")
        builder.addHeader("deviceId", deviceToken)
        //设置URL
        builder.url(webSocketUrl)
        val request = builder.build()

        val clientBuilder = OkHttpClient.Builder()
        this.clientBuilder = clientBuilder
        // The connect timeout grows 3 s per retry: retryCount 0 gives 60000 ms, 4 gives 72000 ms,
        // and the cap of 10 gives 90000 ms. Read and write timeouts stay at 600000 ms, which is 10
        // minutes.
        clientBuilder.connectTimeout(60000L + 3000L * retryCount, TimeUnit.MILLISECONDS)
        clientBuilder.readTimeout(600000L, TimeUnit.MILLISECONDS)
        clientBuilder.writeTimeout(600000L, TimeUnit.MILLISECONDS)
        // newWebSocket returns at once and connects in the background; the listener callbacks run
        // on OkHttp's threads, not on the main thread.
        val localWebSocket = clientBuilder.build().newWebSocket(request, object : WebSocketListener() {
            override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                info("onClosed --- $reason")
                presenter!!
                // A clean close restores the full retry budget; no reconnect is started from here.
                retryCount = 0
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                info("onClosing --- $reason")
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                info("onFailure --- Throwable:$t --- response:$response")
                presenter!!
                // The field is cleared before reconnecting, so if the new attempt throws, senders
                // see null and start another attempt.
                this@WebSocketService.webSocket?.cancel()
                this@WebSocketService.webSocket?.close(WebSocketStatus.CODE.NORMAL_CLOSE, WebSocketStatus.TIP.NORMAL_CLOSE)
                this@WebSocketService.webSocket = null
                this@WebSocketService.clientBuilder = null
                // At most 10 reconnects follow in a row: retryCount 9 becomes 10 and tries once
                // more. After that, failures only clean up until a close or a processed message
                // resets the count.
                if (retryCount < 10) {
                    retryCount++
                    connectIfLoggedIn()
                }
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                info("onMessage --- $text")
                try {
                    var receiveBean: WebSocketReceiveBean? = null
                    try {
                        // Any parse error is swallowed and treated like a null result, so
                        // malformed JSON is dropped without an acknowledgment.
                        receiveBean = Gson().fromJson(text, WebSocketReceiveBean::class.java)
                    } catch (e: Exception) {
                        // 解析失败时按空消息处理
                    }
                    if (receiveBean == null) {
                        // These early returns leave retryCount unchanged, because its reset
                        // follows the try block.
                        return
                    }
                    // 直接给一些奇怪的数据做一次过滤
                    if (receiveBean.type == "-1") {
                        // A type "-1" message is dropped before acknowledging, so the server gets
                        // no receipt for it.
                        return
                    }
                    // 向服务器回执收到的消息
                    val responseBean = WebSocketSendBean()
                    // The receipt echoes the message id and type, converts the data with
                    // receiveDataToSendData and sets clientActionType to 0. It then goes out
                    // through the same send path as any other message.
                    responseBean.id = receiveBean.id
                    responseBean.type = receiveBean.type
                    responseBean.data = WebSocketSendBean.receiveDataToSendData(receiveBean.data)
                    responseBean.data.clientActionType = 0
                    sendMsgToWebSocketServer(responseBean)

                    // Sync handling sees every acknowledged message, including those filtered out
                    // just below.
                    WebSocketSyncHandler.dispatchMessage(receiveBean)

                    // Messages with subType 12 or type "10" stop after sync handling: they are not
                    // stored, counted or shown, and retryCount is not reset.
                    if (receiveBean.data.subType == 12 || receiveBean.type == "10") {
                        return
                    }
                    if (receiveBean.type == "1") {
                        var number = 0
                        try {
                            // Type 1 customData is read as the integer passed to insertAttachment;
                            // non-numeric or missing text leaves number at 0 and is logged.
                            number = Integer.parseInt(receiveBean.data.customData)
                        } catch (e: Exception) {
                            info(e.toString())
                        }
                        // Example: customData "3" with a non-empty shard and showViewDetail() true
                        // waits for insertAttachment(guid, shard, 3) to call finish before
                        // dispatching; customData "0" or "abc" dispatches at once.
                        if (number != 0 && !TextUtils.isEmpty(receiveBean.data.shard) && receiveBean.data.showViewDetail()) {
                            ProfileDbMaintenance.insertAttachment(receiveBean.data.guid, receiveBean.data.shard, number, object : ProfileDbMaintenance.FinishCallback {
                                override fun finish() {
                                    dispatchReceivedMessage(this@WebSocketService, receiveBean)
                                }
                            })
                        } else {
                            dispatchReceivedMessage(this@WebSocketService, receiveBean)
                        }
                    } else {
                        dispatchReceivedMessage(this@WebSocketService, receiveBean)
                    }

                } catch (e: Exception) {
                    // 处理消息时的异常直接忽略
                }
                // Reached after a dispatched message or a swallowed exception, so a working
                // connection restores the full reconnect budget.
                retryCount = 0
            }

            override fun onOpen(webSocket: WebSocket, response: Response) {
                info("onOpen --- $response")
                // The heartbeat starts only once the server accepts the connection, using the
                // presenter created in onCreate.
                presenter!!.startHeartBeat()
            }
        })
        webSocket = localWebSocket
    }

    private fun closeConnection() {
        // Each step uses a non-null assertion: with no socket, the assertion throws before
        // anything is cleared, and closeWebSocket logs it.
        presenter!!
        webSocket!!.cancel()
        webSocket!!.close(WebSocketStatus.CODE.NORMAL_CLOSE, WebSocketStatus.TIP.NORMAL_CLOSE)
        // Clearing the field makes the next sendMessageToServer start a new connection instead of
        // writing to the cancelled socket.
        this.webSocket = null
        this.clientBuilder = null
    }

    /**
     * @param msg 需要发送的消息
     */
    override fun sendMessageToServer(msg: String) {
        // Subscribes on the calling thread with no scheduler, so the send runs before this method
        // returns; onNext only logs, and errors and completion are ignored.
        sendMsgToServerObservable(msg).subscribe(object : ReactiveObserver<String> {
            override fun onSubscribe(d: Disposable) {
            }

            override fun onNext(value: String) {
                info("sendMessageToServer Success: $msg")
            }

            override fun onError(e: Throwable) {
            }

            override fun onComplete() {
            }
        })
    }

    private fun sendMsgToServerObservable(msg: String): Observable2<String> {
        // The Observable is cold: nothing happens until subscription, and each subscription
        // repeats the send. Without a socket, the message is dropped and a reconnect is attempted.
        // When send returns false because OkHttp did not enqueue the message, onNext is skipped.
        // Completion is emitted in every case.
        val observable: Observable2<String> = Observable2.create<String> { emitter ->
            val webSocket = webSocket
            if (webSocket == null) {
                connectIfLoggedIn()
            } else if (webSocket.send(msg)) {
                emitter.onNext("sendMsgToServerObservable Start: $msg")
            }
            emitter.onComplete()
        }
        return observable
    }

    @RequiresApi(Build.VERSION_CODES.N)
    override fun onCreate() {
        super.onCreate()
        // Registering with the bus lets posted WebSocketSendBean and WebSocketCloseBean objects
        // reach the @RxBusSubscribe methods below.
        EventBus.getDefault().register(this)
        // Created before connecting, because onOpen dereferences it with a non-null assertion.
        presenter = HeartBeatPresenter(this)
        connectIfLoggedIn()
        intentFilter = IntentFilter().apply {
            // Subscribes to the connectivity-change broadcast action; the receiver only logs
            // availability.
            addAction("android.net.conn.CONNECTIVITY_CHANGE")
        }
        networkChangeReceiver = NetworkChangeReceiver(presenter)
        registerReceiver(networkChangeReceiver, intentFilter)
    }

    /**
     * Binding is refused, so the service runs only when started.
     */
    override fun onBind(intent: Intent) = null

    override fun onDestroy() {
        networkChangeReceiver?.let {
            unregisterReceiver(it)
        }
        // Posted before this service unregisters, so closeWebSocket here is still a subscriber
        // when the close bean goes out.
        EventBus.getDefault().post(WebSocketCloseBean())
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onLowMemory() {
        super.onLowMemory()
    }

    @Keep
    @RxBusSubscribe
    fun sendMsgToWebSocketServer(bean: WebSocketSendBean) {
        // Serializes the whole bean with Gson; used both for bus posts from elsewhere and for the
        // receipts sent from onMessage.
        sendMessageToServer(Gson().toJson(bean))
    }

    @Keep
    @RxBusSubscribe
    fun closeWebSocket(bean: WebSocketCloseBean) {
        // Exceptions from closeConnection, including the one thrown when no socket is held, are
        // logged and not rethrown.
        try {
            closeConnection()
        } catch (e: Exception) {
            info(e.toString())
        }
    }

    @Keep
    class SpeechToTextSuccessEvent(val id: String)

    class NetworkChangeReceiver(presenter: HeartBeatPresenter?) : BroadcastReceiver(), AnkoLogger {

        /**
         * Only logs whether the active network is available; it does not reconnect or touch the
         * socket. When there is no active network, the non-null assertion throws, and the catch
         * logs it.
         */
        override fun onReceive(context: Context, intent: Intent) {
            with(Evernote.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager) {
                try {
                    val activeNetwork: NetworkInfo = activeNetworkInfo!!
                    if (activeNetwork.isAvailable) {
                        info("网络可用")
                    } else {
                        info("网络不可用")
                    }
                } catch (e: Exception) {
                    info(e.toString())
                }
            }
        }
    }
}
