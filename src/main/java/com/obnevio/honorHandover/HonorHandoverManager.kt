/*
 * Runs one process-wide handover session over the HandoverMessages SDK, as either the source that
 * offers a note or the sink that receives it. Start and stop requests and SDK status callbacks are
 * queued onto one background thread, while sink launch, intent handling and the send methods run
 * on whichever thread calls them. Each send first checks that serviceState is 0. If it is not, the
 * send asks for an SDK init (capped at three tries) and parks itself in the single pendingAction
 * slot, which handleServiceStateAvailable runs once the SDK reports in. deInitHandoverService
 * tears the session down and blocks status-driven re-inits until initHandoverService is called
 * again.
 */
package com.obnevio.honorHandover

import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.TextUtils
import android.util.Log
import androidx.fragment.app.FragmentActivity
import callbacks2.StatusCallback
import callbacks2.TrackingCallback
import com.evernote.Evernote
import com.evernote.MiscUtils
import com.obnevio.honorHandover.sink.NoteSinkHandler
import com.obnevio.honorHandover.source.NoteSourceHandler
import honor.handover.handler.HonorSdkHandler
import honor.handover.handler.HonorSinkHandler
import handover.HandoverMessages
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.Reader
import java.io.StringWriter
import java.io.Writer
import java.util.concurrent.Executors
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import logging3.Timber as Logger
import org.json.JSONObject

/**
 *荣耀接续管理器
 * */
object HonorHandoverManager {

    /**
     * Resolved on first use; getJsonStrFromAssets still treats it as nullable and returns an empty
     * string if it is null.
     */
    private val appContext by lazy {
        Evernote.getAppContext()
    }
    private val messages: HandoverMessages by lazy {
        HandoverMessages.getInstance()
    }

    /**
     * Passed to messages.Init and also holds the source-side callback; it reports SDK status back
     * through handoverStateListener. The lazy delegate lets it refer to that listener, declared
     * further down, because the object's initializer has finished before any method can touch this
     * property.
     */
    private val honorSdkHandler: HonorSdkHandler by lazy { HonorSdkHandler(handoverStateListener) }

    /**
     * Sink-side handlers, used only from handleSinkIntent and handleSinkLaunch.
     */
    private val honorSinkHandler by lazy { HonorSinkHandler() }

    private val sinkNoteHandler: NoteSinkHandler by lazy { NoteSinkHandler() }

    // Start, stop and SDK status callbacks run one at a time, in arrival order, on this thread.
    private val handoverDispatcher = Executors.newSingleThreadExecutor().asCoroutineDispatcher()

    /**
     * At most one deferred send waits for the service; a send that finds the slot already taken is
     * dropped rather than queued. handleServiceStateAvailable clears it after running it, and
     * deInitHandoverService clears it too.
     */
    private var pendingAction: (() -> Unit)? = null
    /**
     * Number of messages.Init calls since the last available status or deinit.
     */
    private var initCount = 0

    /**
     * Set false by deInitHandoverService and back to true by the next init attempt under the cap.
     * While false, available-status callbacks are ignored entirely, and unavailable-status
     * callbacks store the state without retrying init.
     */
    private var initAllowed: Boolean = true

    /**
     * Last state reported by the SDK; only 0 counts as available, and -1 means nothing has been
     * reported since start or the last deinit.
     */
    private var serviceState: Int = -1

    /**
     * True once this process has handled a sink intent or launch; only deInitHandoverService
     * clears it. It makes startNoteHandover report success instead of broadcasting, and makes
     * stopNoteHandover skip the stop broadcast and deinit.
     */
    private var sinkClient: Boolean = false

    /**
     * Records that a continuity broadcast went out without throwing, so sendStopHandoverBroadcast
     * only sends a stop after a start; deinit does not reset it.
     */
    private var broadcastSent: Boolean = false

    /**
     * One-shot callback: a sink-side startNoteHandover invokes it with true and then drops it, so
     * a second start on the sink reports nothing.
     */
    private var handoverResultCallback: ((Boolean) -> Unit)? = null

    private var nodeId: String? = null

    var handoverIntent: Intent? = null
        set(value) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "handoverLog#HandoverManager " + "setHandoverIntent $value")
            }
            field = value
        }

    /**
     * Public view of nodeId, the peer addressed by continuity messages and result feedback; both
     * sends log and skip while it is null or empty.
     */
    var peerNodeId: String?
        get() = nodeId
        set(value) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "handoverLog#HandoverManager " + "setPeerNodeId nodeId=$value")
            }
            nodeId = value
        }

    /**
     * On a sink this only reports success to the stored callback. On a source it queues SDK init,
     * source handler registration and the start broadcast onto the dispatcher, so the call returns
     * before any of them run.
     */
    fun startNoteHandover(noteSourceHandler: NoteSourceHandler) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "handoverLog#HandoverManager " + "startNoteHandover noteSourceHandler=$noteSourceHandler")
        }
        if (isSinkClient()) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "handoverLog#HandoverManager " + "startNoteHandover handover success at sink client")
            }
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "handoverLog#HandoverManager " + "notifyHandoverSuccess")
            }
            handoverResultCallback?.invoke(true)
            handoverResultCallback = null

        } else {
            // These three steps run in this order on the dispatcher. If the SDK is not yet
            // available, the broadcast parks itself in pendingAction and is sent when the
            // available status arrives, by which point the source handler is already registered.
            GlobalScope.launch(handoverDispatcher) {
                initHandoverService()
                setSourceHandler(noteSourceHandler)
                sendHandoverMsgBroadcast()
            }
        }
    }

    /**
     * Queued on the dispatcher so it cannot interleave with a start already running there. A sink
     * only drops the source callback and keeps its SDK session; a source sends the stop broadcast
     * and then tears everything down.
     */
    fun stopNoteHandover() {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "handoverLog#HandoverManager " + "stopNoteHandover")
        }
        GlobalScope.launch(handoverDispatcher) {
            if (isSinkClient()) {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "handoverLog#HandoverManager " + "stopNoteHandover current is sink, no stop this time")
                }
                resetSourceHandler()
            } else {
                // The stop broadcast must come before deinit, because deinit resets serviceState
                // to -1 and the broadcast is only sent while the service is available.
                sendStopHandoverBroadcast()
                deInitHandoverService()
            }
        }
    }

    /**
     * onProgressChanged is routed to the unavailable path and onStatusChanged to the available
     * path. Each hops onto the dispatcher, so state changes are serialized with start and stop.
     */
    val handoverStateListener = object : StatusCallback {
        override fun onProgressChanged(state: Int) {
            GlobalScope.launch(handoverDispatcher) { handleServiceStateUnavailable(state) }
        }

        override fun onStatusChanged(state: Int) {
            GlobalScope.launch(handoverDispatcher) { handleServiceStateAvailable(state) }
        }
    }

    /**
     * Closes the SDK session and returns every session field to its starting value except
     * broadcastSent and handoverResultCallback. It also sets initAllowed to false, so later status
     * callbacks can no longer restart the SDK on their own.
     */
    fun deInitHandoverService() {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "handoverLog#HandoverManager deInitHandoverService")
        }
        initAllowed = false
        sinkClient = false
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "handoverLog#HandoverManager Handover SDK deInit")
        }
        messages.DeInit(appContext)
        serviceState = -1
        pendingAction = null
        // 直接清空字段，不经过 setter
        nodeId = null
        // With the count at 0, the next initHandoverService gets a fresh three attempts and sets
        // initAllowed back to true.
        resetInitCount()
        resetSourceHandler()
    }

    /**
     * A missing, empty or malformed asset yields an empty JSONObject instead of an exception, so
     * the broadcast still goes out with empty eligibility.
     */
    private fun readEligibilityJson(): JSONObject {
        val eligibilityTxt = getJsonStrFromAssets("eligibility_yxbj.json")
        if (TextUtils.isEmpty(eligibilityTxt)) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "handoverLog#HandoverManager getEligibilityJson: get json string from assets failed.")
            }
            return JSONObject()
        }
        try {
            return JSONObject(eligibilityTxt)
        } catch (exception: Exception) {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, exception, "handoverLog#HandoverManager " + "getEligibilityJson: catch JSONException.")
            }
            return JSONObject()
        }
    }

    /**
     * 获取Assets目录下的Json文件
     *
     * @param jsonFileName 名字
     */
    private fun getJsonStrFromAssets(jsonFileName: String?): String {
        // Returns an empty string when the context is null, the name is empty or reading fails.
        // The text is assigned only after the whole asset has been read, so a failure partway
        // through also yields an empty string.
        val context: Context? = appContext
        var jsonStr = ""
        if (context != null && !TextUtils.isEmpty(jsonFileName)) {
            var inputStream: InputStream? = null
            var reader: Reader? = null
            var writer: Writer? = null
            try {
                inputStream = context.assets.open(jsonFileName!!)
                reader = BufferedReader(InputStreamReader(inputStream, "UTF-8"))
                writer = StringWriter()
                // Copies the asset in 1024-char chunks until read returns -1; a 2500-char asset
                // takes reads of 1024, 1024 and 452 before the end.
                val buffer = CharArray(1024)
                var read = reader.read(buffer)
                while (read != -1) {
                    writer.write(buffer, 0, read)
                    read = reader.read(buffer)
                }
                jsonStr = writer.toString()
            } catch (e: IOException) {
                Log.e("CommonUtils", "getJsonStrFromAssets: catch IOException.")
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close()
                    } catch (e: IOException) {
                        Log.e("CommonUtils", "getJsonStrFromAssets: catch IOException when close inputStream.")
                    }
                }
                if (reader != null) {
                    try {
                        reader.close()
                    } catch (e: IOException) {
                        Log.e("CommonUtils", "getJsonStrFromAssets: catch IOException when close reader.")
                    }
                }
                if (writer != null) {
                    try {
                        writer.close()
                    } catch (e: IOException) {
                        Log.e("CommonUtils", "getJsonStrFromAssets: catch IOException when close writer.")
                    }
                }
            }
        } else {
            Log.e("CommonUtils", "getJsonStrFromAssets: param is null.")
        }
        return jsonStr
    }

    /**
     * Stores whatever state the SDK reports, even a non-zero one, then resets the init counter and
     * runs the parked send. That send checks serviceState again itself. The action is invoked
     * before the slot is cleared.
     */
    fun handleServiceStateAvailable(state: Int) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "handoverLog#HandoverManager " + "handleServiceStateAvailable state:$state")
        }
        if (!initAllowed) {
            return
        }
        serviceState = state
        resetInitCount()
        pendingAction?.invoke()
        pendingAction = null
    }

    /**
     * Stores the state and, unless deinit has closed the session, asks for another init; that
     * request does nothing once three tries have been used since the last reset.
     */
    fun handleServiceStateUnavailable(state: Int) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "handoverLog#HandoverManager " + "handleServiceStateUnavailable state:$state")
        }
        serviceState = state
        if (initAllowed) {
            initHandoverService()
        } else {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "handoverLog#HandoverManager " + "handleServiceStateUnavailable should not init, abort")
            }
        }
    }

    /**
     * Marks this process as the sink and hands the intent to the sink handler, on the caller's
     * thread rather than the dispatcher.
     */
    fun handleSinkIntent(activity: FragmentActivity, intent: Intent?) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "handoverLog#HandoverManager " + "handleSinkIntent: $intent, activity=${activity}")
        }
        sinkClient = true
        honorSinkHandler.processHandoverIntent(activity, intent)
    }

    /**
     * sink 端启动：初始化服务，注册笔记 handler，并记录对端 nodeId
     * */
    fun handleSinkLaunch(intent: Intent) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "handoverLog#HandoverManager " + "handleSinkLaunch: $intent")
        }
        sinkClient = true
        // The source callback is unregistered before init, so none is left registered while this
        // process acts as the sink.
        resetSourceHandler()
        initHandoverService()
        setSinkHandler(sinkNoteHandler)
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "handoverLog#HonorSinkHandler handleSinkLaunch")
        }
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "handoverLog#HonorSinkHandler handleOnSinkLaunch")
        }
        // A missing nodeId extra leaves peerNodeId null, and continuity messages and result
        // feedback then log and send nothing.
        peerNodeId = intent.getStringExtra("nodeId")
    }

    /**
     * Returns at once when serviceState is 0. Otherwise each call under the cap reopens
     * initAllowed and calls messages.Init, and the SDK answers later through
     * handoverStateListener.
     */
    fun initHandoverService() {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "handoverLog#HandoverManager initHandoverService")
        }
        if (serviceState == 0) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "handoverLog#HandoverManager " + "initHandoverService, service already init, abort")
            }
            return
        }
        // 最多尝试初始化 3 次，计数在服务可用或反初始化时重置
        if (initCount < 3) {
            // Example: three calls with no status in between raise initCount to 1, 2 and 3. A
            // fourth call does nothing, not even setting initAllowed, until a status callback or
            // deinit resets the count.
            initAllowed = true
            initCount++
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "handoverLog#HandoverManager Handover SDK init")
            }
            messages.Init(appContext, honorSdkHandler)
        }
    }

    /**
     * Answers true only for state 0. As a side effect, a false answer may start another init
     * attempt, and every send method goes through this check.
     */
    fun isHandoverServiceStateAvailable(): Boolean {
        if (serviceState == 0) {
            return true
        }
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "handoverLog#HandoverManager " + "isHandoverServiceStateAvailable: handover service is not available.")
        }
        if (initAllowed) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "handoverLog#HandoverManager " + "isHandoverServiceStateAvailable try init service.")
            }
            initHandoverService()
        } else {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "handoverLog#HandoverManager " + "isHandoverServiceStateAvailable should not init, abort.")
            }
        }
        return false
    }

    fun isSinkClient(): Boolean {
        return if (sinkClient) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "handoverLog#HandoverManager " + "isSinkClient true")
            }
            true
        } else {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "handoverLog#HandoverManager " + "isSinkClient false")
            }
            false
        }
    }

    fun resetInitCount() {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "handoverLog#HandoverManager " + "resetInitCount")
        }
        initCount = 0
    }

    /**
     * Called on sink launch, on a sink-side stop and on deinit.
     */
    fun resetSourceHandler() {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "handoverLog#HandoverManager " + "resetSourceHandler")
        }
        honorSdkHandler.unregisterSourceHandler()
    }

    /**
     * 发送接续消息到 sink 端
     * */
    fun sendHandoverContinuityMsg(msg: String) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "handoverLog#HandoverManager sendHandoverContinuityMsg start")
        }
        // When the service is unavailable, the call re-queues itself with the same msg, so the
        // message is sent later from the status callback. If another send already holds the slot,
        // this message is dropped.
        if (!isHandoverServiceStateAvailable()) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "handoverLog#HandoverManager sendHandoverContinuityMsg service unavailable, try set pending action")
            }
            if (pendingAction != null) {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "handoverLog#HandoverManager sendHandoverContinuityMsg pending action is pending other, abort")
                }
                return
            }
            pendingAction = {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "handoverLog#HandoverManager " + "sendHandoverContinuityMsg invoke pending action")
                }
                sendHandoverContinuityMsg(msg) }
            return
        }

        // The JSON carries msgType, dataContent and the peer id; an exception from building or
        // sending it is logged and swallowed, leaving no retry.
        if (!TextUtils.isEmpty(peerNodeId) && !TextUtils.isEmpty(msg)) {
            val id = peerNodeId
            try {
                val jsonObj = JSONObject()
                jsonObj.put(
                    "msgType",
                    HandoverMessages.MessageType.CONTINUITY_MSG
                )
                jsonObj.put("dataContent", msg)
                jsonObj.put("nodeId", id)
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "handoverLog#HandoverManager " + "sendContinuityMsg: $jsonObj")
                }
                messages.send(appContext, jsonObj)
            } catch (exception: Exception) {
                exception.printStackTrace()
                if (Logger.isLoggable(6, null)) {
                    Logger.log(6, null, exception, "handoverLog#HandoverManager " + "sendContinuityMsg exception")
                }
            }
        } else {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "handoverLog#HandoverManager " + "sendContinuityMsg: param is null.")
            }
        }
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "handoverLog#HandoverManager sendHandoverContinuityMsg end")
        }
    }

    /**
     * 发送接续广播消息
     * */
    fun sendHandoverMsgBroadcast() {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "handoverLog#HandoverManager " + "sendHandoverMsgBroadcast start")
        }
        // Parks itself the same way as the other sends; a broadcast deferred here runs later on
        // the dispatcher thread, where status callbacks are handled.
        if (!isHandoverServiceStateAvailable()) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "handoverLog#HandoverManager sendHandoverMsgBroadcast service unavailable, try set pending action")
            }
            if (pendingAction != null) {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "handoverLog#HandoverManager sendHandoverMsgBroadcast pending action is pending other, abort")
                }
                return
            }
            pendingAction = {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "handoverLog#HandoverManager " + "sendHandoverMsgBroadcast invoke pending action")
                }
                sendHandoverMsgBroadcast()
            }
            return
        }

        // Below API 24 nothing is sent and broadcastSent stays false, so a later stop sends
        // nothing either.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                val jsonObj = JSONObject()
                val eligibility = readEligibilityJson()
                jsonObj.put("msgType", HandoverMessages.MessageType.CONTINUITY_BROADCAST)
                jsonObj.put("eligibility", eligibility)
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "handoverLog#HandoverManager " + "sendContinuityBroadcast:$jsonObj")
                }
                messages.send(appContext, jsonObj)
                // Set only once send returns without throwing.
                broadcastSent = true
            } catch (exception: Exception) {
                exception.printStackTrace()
                if (Logger.isLoggable(6, null)) {
                    Logger.log(6, null, exception, "handoverLog#HandoverManager " + "sendContinuityBroadcast exception")
                }
            }
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "handoverLog#HandoverManager " + "sendHandoverMsgBroadcast end")
            }
        }
    }

    /**
     * 发送接续结果反馈
     * */
    fun sendHandoverResult(isSuccess: Boolean) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "handoverLog#HandoverManager " + "sendHandoverResult start, isSuccess=$isSuccess")
        }
        // A deferred result keeps the isSuccess value captured here, and is dropped if another
        // send already holds the slot.
        if (!isHandoverServiceStateAvailable()) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "handoverLog#HandoverManager sendHandoverResult service unavailable, try set pending action")
            }
            if (pendingAction != null) {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "handoverLog#HandoverManager sendHandoverResult pending action is pending other, abort")
                }

                return
            }
            pendingAction = {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "handoverLog#HandoverManager " + "sendHandoverResult invoke pending action")
                }
                sendHandoverResult(isSuccess) }
            return
        }

        val toNodeId = peerNodeId
        if (TextUtils.isEmpty(toNodeId)) {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "handoverLog#HandoverManager " + "continuityResultFeedback: param is null.")
            }
        } else {
            try {
                val jsonObj = JSONObject()
                // The result is sent as a status name rather than a boolean: true selects
                // getStatusName(1), false selects getStatusName(2).
                val result =
                    if (isSuccess) MiscUtils.getStatusName(1) else MiscUtils.getStatusName(2)
                jsonObj.put(
                    "msgType",
                    HandoverMessages.MessageType.CONTINUITY_RESULT_FEEDBACK
                )
                jsonObj.put("dataContent", result)
                jsonObj.put("nodeId", toNodeId)
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "handoverLog#HandoverManager continuityResultFeedback: $jsonObj")
                }
                messages.send(appContext, jsonObj)
            } catch (exception: Exception) {
                exception.printStackTrace()
                if (Logger.isLoggable(6, null)) {
                    Logger.log(6, null, exception, "handoverLog#HandoverManager " + "continuityResultFeedback exception")
                }
            }
        }
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "handoverLog#HandoverManager " + "sendHandoverResult end")
        }
    }

    /**
     * 接续结束广播，主动通知Sink端接续结束。
     * */
    fun sendStopHandoverBroadcast() {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "handoverLog#HandoverManager " + "sendStopHandoverBroadcast start")
        }
        // Unlike the other sends, this one is not parked. When the service is unavailable it
        // returns at once without the end log, though the check may still start an init attempt.
        if (!isHandoverServiceStateAvailable()) {
            return
        } else {
            if (!broadcastSent) {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "handoverLog#HandoverManager sendStopBroadcast no broadcast ever send, abort")
                }
            } else {
                try {
                    val jsonObj = JSONObject()
                    jsonObj.put("msgType", HandoverMessages.MessageType.CONTINUITY_STOP_BROADCAST)
                    if (Logger.isLoggable(4, null)) {
                        Logger.log(4, null, null, "handoverLog#HandoverManager sendStopBroadcast: $jsonObj")
                    }
                    messages.send(appContext, jsonObj)
                    // Cleared after a send that does not throw, so a repeated stop does not
                    // resend.
                    broadcastSent = false
                } catch (exception: Exception) {
                    exception.printStackTrace()
                    if (Logger.isLoggable(6, null)) {
                        Logger.log(6, null, exception, "handoverLog#HandoverManager " + "sendStopBroadcast exception")
                    }
                }
            }
        }
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "handoverLog#HandoverManager " + "sendStopHandoverBroadcast end")
        }
    }

    /**
     * Read only by startNoteHandover when this process is the sink; passing null removes a stored
     * callback.
     */
    fun setHandoverResultCallback(callback: ((Boolean) -> Unit)?) {
        handoverResultCallback = callback
    }

    /**
     * 注册source端处理器：笔记迁过来
     * */
    fun setSourceHandler(handler: TrackingCallback) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "handoverLog#HandoverManager " + "setSourceHandler handler=$handler")
        }
        // Held by honorSdkHandler until resetSourceHandler unregisters it; every source-side
        // startNoteHandover registers the handler it was given.
        honorSdkHandler.registerSourceHandler(handler)
    }

    /**
     * 注册sink端处理器：笔记获取详情
     * */
    private fun setSinkHandler(sinkHandler: NoteSinkHandler) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "handoverLog#HandoverManager " + "setSinkHandler handler=$sinkHandler")
        }
        // Runs on every sink launch and always passes the same sinkNoteHandler instance.
        honorSinkHandler.registerSinkHandler(sinkHandler)
    }

}
