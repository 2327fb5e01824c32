/*
 * Runs the command traffic for one BLE device. On construction it negotiates the MTU, subscribes
 * to notifications, and starts coroutines that watch the connection state, react to MTU readiness,
 * parse incoming data and loop sending. write puts requests into a priority queue under
 * receiveMutex. It passes the head to sendChannel only when sendMutex is free and mtuReadyState is
 * true. Incoming bytes enter through sendToReceiveCommandQueue, which sends notifications to their
 * own handler and passes replies matching currentRequest to receiveCommandChannel. On disconnect
 * every queued or offered command fails through its callback and the scope is cancelled, so later
 * writes fail at once.
 */
package com.obnevio.cyrilin.ble

import android.bluetooth.BluetoothGatt
import android.util.Log
import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleMtuChangedCallback
import com.clj.fastble.data.BleDevice
import com.clj.fastble.exception.BleException
import com.clj.fastble.utils.HexUtil
import com.obnevio.cyrilin.ble.protocol.BleProtocol
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import cyrilin.model.BleConnectionState
import cyrilin.model.CyriLinSendCommandWrap
import app.ble.request.BleRequest
import app.rpc.responses.BaseResponse
import java.util.PriorityQueue

class CyriLinMsgHandler(
    internal val innerCyriLinStateFlow: MutableStateFlow<BleConnectionState>,
    device: BleDevice,
    gatt: BluetoothGatt?
) {

  companion object {
    /**
     * Shared by all instances. It starts as the requested size and is overwritten with each
     * negotiated value, so the next handler requests whatever the last device negotiated.
     */
    internal var mtu = 180
  }

  /**
   * Its lock owner is compared with currentRequest when replies arrive, and write only checks
   * isLocked to decide whether to hand a command over now.
   */
  internal val sendMutex by lazy { Mutex() }
  /**
   * Guards sendQueue, which is a PriorityQueue and not thread-safe, together with the hand-off
   * into sendChannel. write, the MTU collector and the disconnect cleanup all take it.
   */
  internal val receiveMutex by lazy { Mutex() }

  internal val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

  /**
   * Read from the notification path. Its command code forms the expected reply header.
   */
  @Volatile
  internal var currentRequest: BleRequest? = null

  /**
   * With UNLIMITED capacity trySend never fails for lack of room. Elements left when the channel
   * is closed or cancelled are only logged.
   */
  internal val receiveCommandChannel =
      Channel<ByteArray>(
          capacity = Channel.UNLIMITED,
          onBufferOverflow = BufferOverflow.SUSPEND,
          onUndeliveredElement = { data ->
            innerCyriLinSdkLog(Log.ERROR) { "innerReceiveCommandChannel: onUndeliveredElement: $data" }
          }
      )

  /**
   * With UNLIMITED capacity the kotlinx factory ignores onBufferOverflow, so DROP_LATEST never
   * drops anything here.
   */
  internal val receiveBleChannel =
      Channel<ByteArray>(
          capacity = Channel.UNLIMITED,
          onBufferOverflow = BufferOverflow.DROP_LATEST,
          onUndeliveredElement = { data ->
            innerCyriLinSdkLog(Log.ERROR) { "innerReceiveBleChannel: onUndeliveredElement: $data" }
          }
      )

  internal val protocolHandlerMap by lazy { mutableMapOf<Byte, BleProtocol>() }

  // 优先级高的请求先出队
  internal val sendQueue =
      PriorityQueue<CyriLinSendCommandWrap<BleRequest, BaseResponse>>(
          20,
          compareByDescending { it.req.priority.value }
      )

  /**
   * Hand-off point between the priority queue and the send loop. As above, DROP_OLDEST has no
   * effect at UNLIMITED capacity.
   */
  internal val sendChannel =
      Channel<CyriLinSendCommandWrap<BleRequest, BaseResponse>>(
          capacity = Channel.UNLIMITED,
          onBufferOverflow = BufferOverflow.DROP_OLDEST,
          onUndeliveredElement = { data ->
            innerCyriLinSdkLog(Log.ERROR) { "innerSendChannel: onUndeliveredElement: $data" }
          }
      )

  /**
   * Stays false until set elsewhere. While false, write only queues and does not forward.
   */
  internal val mtuReadyState = MutableStateFlow(false)

  internal var loopSendJob: Job? = null

  init {

    // MTU negotiation and the notification subscription happen only if the device is already
    // connected at construction.
    if (BleManager.getInstance().isConnected(device)) {
      BleManager.getInstance()
          .setMtu(
              device,
              mtu,
              object : BleMtuChangedCallback() {

                override fun onMtuChanged(mtu: Int) {
                  innerCyriLinSdkLog { "onMtuChanged: $mtu" }

                  // An MTU this small is treated as unusable, and the device is disconnected
                  // instead.
                  if (mtu <= 6) {
                    innerCyriLinSdkLog(Log.ERROR) {
                      "onMtuChanged: mtu is too small, trying disconnect."
                    }
                    MarkerBleManager.disconnect(device)
                  } else {
                    // A smaller MTU is accepted with a warning. For example, requesting 180 and
                    // getting 23 sets the shared mtu to 23.
                    if (mtu < CyriLinMsgHandler.mtu) {
                      innerCyriLinSdkLog(Log.WARN) {
                        "current mtu($mtu) is not excepted, all TRs data are downgraded."
                      }
                    }
                    CyriLinMsgHandler.mtu = mtu
                    // Notifications are enabled only after the MTU succeeds, so no data is
                    // received before negotiation.
                    BleManager.getInstance()
                        .notify(
                            device,
                            "8E400001-B5A3-F393-E0A9-E50E24DCCA9E",
                            "8E400003-B5A3-F393-E0A9-E50E24DCCA9E",
                            BleNotifyCallback(this@CyriLinMsgHandler, device)
                        )
                  }
                }

                override fun onSetMTUFailure(exception: BleException?) {
                  innerCyriLinSdkLog(Log.ERROR) { "onSetMTUFailure: $exception, trying disconnect." }
                  MarkerBleManager.disconnect(device)
                }

              }
          )
    }

    scope.launch(Dispatchers.IO) {
      innerCyriLinStateFlow.collect {
        when (it) {
          is BleConnectionState.Disconnected -> {

            innerCyriLinSdkLog(Log.WARN) {
              "All jobs are cancelled, since the device is disconnected. job($loopSendJob)"
            }
            // The send loop is cancelled and joined first, so it cannot take a command while the
            // channel and queue are being drained.
            loopSendJob?.cancelAndJoin()

            innerCyriLinSdkLog(Log.WARN) {
              "All jobs are cancelled, since the device is disconnected. Done."
            }

            receiveMutex.withLock {
              var offerCmd: CyriLinSendCommandWrap<BleRequest, BaseResponse>? = null

              // The do-while runs at least once and stops at the first null. An empty channel logs
              // a null command and calls no callback.
              do {
                offerCmd = sendChannel.tryReceive().getOrNull()
                innerCyriLinSdkLog(Log.WARN) {
                  "All jobs are cancelled, since the device is disconnected. " +
                          "Clear command in offeredChannel: $offerCmd"
                }
                offerCmd?.callback?.onFailure("Disconnected from device code1.")
              } while (offerCmd != null)

              do {
                val cmd = sendQueue.poll()
                innerCyriLinSdkLog(Log.WARN) {
                  "All jobs are cancelled, since the device is disconnected. Clear command: $cmd"
                }
                cmd?.callback?.onFailure("Disconnected from device code2.")
              } while (cmd != null)

              // Cancels every coroutine of this handler, including this collector. After that,
              // write fails immediately.
              scope.cancel()
            }
          }
          else -> {
          }
        }
      }
    }


    scope.launch(Dispatchers.IO) {
      // StateFlow only emits distinct values, so this fires once per change. Each change to true
      // moves only the current head of the queue, and it does not check sendMutex.
      this@CyriLinMsgHandler.mtuReadyState.collect { ready ->
        innerCyriLinSdkLog { "isMtuReadyStateFlow: $ready" }
        if (!ready) {
          return@collect
        }
        receiveMutex.withLock {

          val cmd = sendQueue.poll()
          innerCyriLinSdkLog { "loopCommandThenSend: poll from queue for next command: $cmd" }
          if (cmd != null) {
            sendChannel.trySend(cmd)
          }
        }
      }
    }

    scope.launch(Dispatchers.IO) {
      globalParseBleDataFromMarker(this@CyriLinMsgHandler)
    }

    // The job is kept so the disconnect path can cancel and join it.
    loopSendJob = scope.launch(Dispatchers.IO) {
      globalLoopCommandThenSend(this)
    }
  }

  /**
   * A0 80 data goes to the notify handler. Data is accepted as a reply only if it is at least 2
   * bytes, starts with A0 plus currentRequest's command code, and sendMutex is held by that
   * request. Anything else, including data arriving when there is no current request, is logged
   * and dropped.
   */
  internal fun sendToReceiveCommandQueue(data: ByteArray) {
    innerCyriLinSdkLog { "sendToReceiveCommandQueue: ${HexUtil.formatHexString(data, true)}" }
    // A0 80 开头为通知协议
    if (data.size >= 2 &&
        data[0] == 0xA0.toByte() &&
        data[1] == 0x80.toByte()
    ) {
      innerCyriLinSdkLog { "notify protocol coming, will be handled later." }
      // Handled in its own coroutine so the calling thread is not blocked.
      scope.launch(Dispatchers.IO) { notifyMarkerNewDataComing(data) }
    } else {
      if (currentRequest != null) {
        // 回复头：A0 + 当前请求的命令字
        val header = ByteArray(2)
        header[0] = 0xA0.toByte()
        header[1] = currentRequest!!.command.code
        if (data.size >= 2 && header[0] == data[0] && header[1] == data[1]) {
          // The owner check rejects late replies, such as those arriving after the lock is
          // released or taken by another request.
          if (sendMutex.holdsLock(currentRequest!!)) {
            receiveCommandChannel.trySend(data)
            return
          }
        }
      }
      innerCyriLinSdkLog(Log.ERROR) {
        "sendToReceiveCommandQueue: unknown data(dropped): ${HexUtil.formatHexString(data, true)}"
      }
    }
  }


  fun <RequestT : BleRequest, ReturnT : BaseResponse?> write(
      req: RequestT,
      callback: ResultCallback<ReturnT>?
  ) {
    // Fast failure when the scope is already cancelled, for example after a disconnect.
    if (!scope.isActive) {
      innerCyriLinSdkLog(Log.ERROR) {
        "write: innerSendCommandCoroutineScope is not active, please call connect() first."
      }
      callback?.onFailure(
          "innerSendCommandCoroutineScope is not active, please call connect() first."
      )
      return
    }

    // NonCancellable detaches this job from the scope's cancellation, so the scope state is
    // checked again under the lock below.
    scope.launch(Dispatchers.IO + NonCancellable) {
      receiveMutex.withLock {
        if (!scope.isActive) {
          callback?.onFailure(
              "innerSendCommandCoroutineScope is not active, please call connect() first."
          )
          return@withLock
        }
        // The threshold is Int.MAX_VALUE / 2 (2147483647 / 2 = 1073741823). It waits one second
        // while holding receiveMutex and then enqueues anyway.
        if (sendQueue.size >= 1073741823) {
          innerCyriLinSdkLog(Log.WARN) { "innerSendQueue is full/2, will be delayed." }
          delay(1000)
        }
        // The callback is cast unchecked to the base response type so mixed requests can share one
        // queue.
        sendQueue.offer(
            CyriLinSendCommandWrap(
                req,
                callback as ResultCallback<BaseResponse>?
            )
        )
        innerCyriLinSdkLog {
          "enqueue: $req added to queue. mtuReady: ${mtuReadyState.value}"
        }

        //串口忙，等待。
        if (sendMutex.isLocked) {
          innerCyriLinSdkLog {
            "enqueue: innerSendCommandMutex is locked, will be unlocked later."
          }
        } else {
          if (mtuReadyState.value) {
            // The head may be a higher-priority request than the one just added.
            val command = sendQueue.poll()
            if (command != null) {
              sendChannel.trySend(command)
            }
          } else {
            innerCyriLinSdkLog(Log.WARN) { "mtu not changed, please waiting notify(MTU)" }
          }
        }
      }
    }
  }
}
