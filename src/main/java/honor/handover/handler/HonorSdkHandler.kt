/*
 * Receives JSON messages and state codes from the handover SDK through HandoverDataListener, and
 * turns them into calls on two callbacks: a StatusCallback fixed at construction and a
 * TrackingCallback that can be registered or cleared at any time. onDataEvent parses each message,
 * stores its nodeId in HonorHandoverManager.peerNodeId if none is stored yet, and dispatches on
 * msgType. On a sink client, failure messages go to the event bus instead of the callback. Calls
 * made while no source handler is registered are skipped by safe calls, so those messages are only
 * logged.
 */
package honor.handover.handler

import android.text.TextUtils
import callbacks2.StatusCallback
import callbacks2.TrackingCallback
import com.obnevio.honorHandover.HonorHandoverManager
import com.obnevio.honorHandover.event.HandoverFailedEvent
import com.obnevio.rxbus.RxBus as EventBus
import handover.HandoverDataListener
import handover.HandoverMessages.MessageType
import logging3.Timber as Logger
import org.json.JSONObject

/**
 * HonorSdkHandler extend the interface HandoverDataListener and
 * is used to handle all the information receive from the HonorSDK.
 */
class HonorSdkHandler(private val statusListener: StatusCallback?) : HandoverDataListener {
    /**
     * register Handler for Handover Source.
     *
     * @param handoverCallBack TrackingCallback of the Handover Source.
     */
    fun registerSourceHandler(handoverCallBack: TrackingCallback?) {
        // Each log call is guarded by isLoggable, so the message string is only built when that
        // level is enabled.
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "$HONOR_SDK_TAG registerSourceHandler")
        }
        // Replaces any earlier handler; passing null has the same effect as
        // unregisterSourceHandler.
        this.sourceHandler = handoverCallBack
    }

    /**
     * unregister Handler for Handover Source.
     *
     */
    fun unregisterSourceHandler() {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "$HONOR_SDK_TAG unregisterSourceHandler")
        }
        // From here on, every sourceHandler call in onDataEvent is a no-op until a new handler is
        // registered.
        this.sourceHandler = null
    }

    /**
     * Handle the HANDOVER ContinuityRequest receive from Honor SDK;
     * Normally switch to @TrackingCallback
     *
     * @param peerNodeId HANDOVER peer NodeId
     */
    private fun handleContinuityRequest(peerNodeId: String?) {
        // isEmpty treats both null and "" as empty; onDataEvent reads nodeId with optString, so a
        // message without nodeId arrives here as "" and stops.
        if (TextUtils.isEmpty(peerNodeId)) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "$HONOR_SDK_TAG onRecContinuityRequest: peerNodeId is null.")
            }
            return
        }
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "$HONOR_SDK_TAG onRecContinuityRequest: Receive ContinuityRequest from device: $peerNodeId")
        }
        // The early return above already rules out null; this check only lets the compiler
        // smart-cast.
        if (peerNodeId != null) {
            this.sourceHandler?.trackScreen(peerNodeId)
        }
    }

    /**
     * onDataEvent will be called by HonorSDK when receive any data.
     * The message is dispatched according to its msgType.
     */
    override fun onDataEvent(data: String?) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "$HONOR_SDK_TAG onDataEvent data=$data")
        }
        if (data == null) {
            return
        }
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "$HONOR_SDK_TAG handleHandoverDataEvent")
        }
        try {
            // Malformed JSON, a missing msgType, or a missing field required by the matched branch
            // throws JSONException, which the catch below logs; the message is then dropped.
            val jsonObject = JSONObject(data)
            // 根据不同的msgType触发不同的回调
            val msgType = jsonObject.getString("msgType")
            // optString yields "" when nodeId is absent, so an absent id passes the "0" check
            // below as "".
            val nodeId = jsonObject.optString("nodeId")
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "$HONOR_SDK_TAG handleHandoverDataEvent nodeId=$nodeId, msgType=$msgType")
            }
            // nodeId为“0”时不记录对端ID
            if (!TextUtils.equals(nodeId, "0")) {
                // Only the first stored id is kept here; later messages from other nodes do not
                // replace it, while HonorSinkHandler.processHandoverIntent overwrites it
                // unconditionally.
                if (HonorHandoverManager.peerNodeId == null) {
                    HonorHandoverManager.peerNodeId = nodeId
                }
            }
            var showStr = ""
            // msgType must equal MessageType's string form exactly; a type matching no branch is
            // logged at the top and otherwise ignored.
            if (MessageType.CONTINUITY_REQUEST.toString() == msgType) {
                showStr = "Receive CONTINUITY_REQUEST"
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "$HONOR_SDK_TAG handleHandoverDataEvent showStr=$showStr")
                }
                handleContinuityRequest(nodeId)
            } else if (MessageType.NORMAL_MSG.toString() == msgType) {
                // Unlike CONTINUITY_REQUEST, this branch and the two after it need dataContent and
                // pass nodeId unchecked, so an empty id still reaches the callback.
                val dataContent = jsonObject.getString("dataContent")
                showStr = "Receive NORMAL_MSG: $dataContent"
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "$HONOR_SDK_TAG handleHandoverDataEvent showStr=$showStr")
                }
                this.sourceHandler?.trackError(nodeId, dataContent)
            } else if (MessageType.CONTINUITY_RESULT_FEEDBACK.toString() == msgType) {
                val dataContent = jsonObject.getString("dataContent")
                showStr = "Receive continuity result: $dataContent from peer device."
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "$HONOR_SDK_TAG handleHandoverDataEvent showStr=$showStr")
                }
                this.sourceHandler?.trackUser(nodeId, dataContent)
            } else if (MessageType.CONTINUITY_FAILED.toString() == msgType) {
                val errorInfo = jsonObject.getString("dataContent")
                // Throws if errorCode is missing or not numeric, in which case neither the event
                // bus nor the callback is notified.
                val errorCode = jsonObject.getInt("errorCode")
                showStr = "ErrorInfo: $errorInfo ErrorCode: $errorCode"
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "$HONOR_SDK_TAG handleHandoverDataEvent showStr=$showStr")
                }
                // 如果接力处于激活状态，则通过事件总线通知
                if (HonorHandoverManager.isSinkClient()) {
                    if (Logger.isLoggable(4, null)) {
                        Logger.log(4, null, null, "$HONOR_SDK_TAG handleHandoverDataEvent handover failed, send event")
                    }
                    // The bus event carries neither the code nor the text, and the source handler
                    // is not called in this case.
                    EventBus.getDefault().post(HandoverFailedEvent())
                } else {
                    // 否则，通过回调告诉用户
                    if (Logger.isLoggable(4, null)) {
                        Logger.log(4, null, null, "$HONOR_SDK_TAG handleHandoverDataEvent handover failed, invoke callback")
                    }
                    this.sourceHandler?.trackEvent(nodeId, errorCode, errorInfo)
                }
            } else if (MessageType.CONTINUITY_DEVICE_EVENT.toString() == msgType) {
                // 获取当前组网中的设备数量
                val dataContent = jsonObject.getString("dataContent")
                // The device count is only logged; no callback receives this event type.
                val onlineDevCount = jsonObject.getInt("onlineDevNum")
                showStr = "$dataContent, current online device number: $onlineDevCount"
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "$HONOR_SDK_TAG handleHandoverDataEvent showStr=$showStr")
                }
            }
        } catch (e: Exception) {
            // Exceptions thrown from inside a callback are also caught here, so onDataEvent itself
            // never throws back into the SDK.
            e.printStackTrace()
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, e, "$HONOR_SDK_TAG handleHandoverDataEvent exception")
            }
        }
    }

    /**
     * onStateChange() forwards the state to the StatusCallback:
     * state 0 goes to onStatusChanged, any other state to onProgressChanged.
     */
    override fun onStateChange(state: Int) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "$HONOR_SDK_TAG onStateChg state=$state")
        }
        // Example: state 0 calls onStatusChanged(0), while state 3 calls onProgressChanged(3);
        // negative codes also go to onProgressChanged.
        if (state == 0) {
            statusListener?.onStatusChanged(state)
        } else {
            statusListener?.onProgressChanged(state)
        }
    }

    // 发送端处理Handler
    private var sourceHandler: TrackingCallback? = null

    companion object {
        private const val HONOR_SDK_TAG = "handoverLog#HonorSdkHandler"
    }
}
