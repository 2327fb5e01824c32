/*
 * Runs an endless per-connection loop that takes queued BLE commands one at a time from
 * sendChannel, writes each to the marker through a cached protocol handler and reports the parsed
 * reply to the command's callback. Each command is handled under sendMutex, after the marker state
 * is checked twice and stale bytes are cleared from receiveCommandChannel. After each command, a
 * short IO coroutine moves the next entry from sendQueue into sendChannel under receiveMutex, so
 * commands are fed in order. The loop ends only when the given scope is no longer active.
 */
package com.obnevio.cyrilin.ble

import android.widget.Toast
import app.rpc.responses.BaseResponse
import com.clj.fastble.utils.HexUtil
import com.evernote.util.AccountUtils
import com.evernote.util.ToastUtils
import com.obnevio.cyrilin.ble.protocol.BleProtocol as IBaseCommandProtocolHandler
import com.obnevio.cyrilin.ble.protocol.isAlive
import kotlinx.coroutines.yield
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import logging3.Timber as Logger

suspend fun CyriLinMsgHandler.globalLoopCommandThenSend(scope: CoroutineScope) {
    while (true) {
        /** 从队列中获取，保证有序  */
        val cyriLinSendCommandWrap = sendChannel.receive()
        val req = cyriLinSendCommandWrap.req

        val commandMessage = "loopCommandThenSend: cyriLinSendCommandWrap: $req"
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "【CyriLin】【BLE】 $commandMessage")
        }

        // whether the marker state still allows writing
        if (req.isAlive()) {
            sendMutex.lock(req) /** 保证写入时的互斥性  */
            try {
                /**
                 * 判断状态，写入时可用但读取时可能被强制断开连接
                 */
                if (req.isAlive()) {
                    // Leftover bytes are drained so that a late reply to an earlier command is not
                    // read as the answer to this one.
                    var bytes = receiveCommandChannel.tryReceive().getOrNull()

                    /** TODO:如果之前消息发送失败，最好提示用户 */
                    while (null != bytes) {
                        val consumeMessage = "consume the previous data: " + HexUtil.formatHexString(bytes, true)
                        if (Logger.isLoggable(3, null)) {
                            Logger.log(3, null, null, "【CyriLin】【BLE】 $consumeMessage")
                        }
                        bytes = receiveCommandChannel.tryReceive().getOrNull()
                    }
                    // This records the request now being served, while sendMutex is held.
                    currentRequest = req

                    // 执行命令
                    runCatching {
                        // Handlers are cached by command code, so each handler class is created
                        // once and then reused. It is built from its first constructor with no
                        // arguments.
                        val bleProtocol = protocolHandlerMap[req.command.code] ?: run {
                            val cons = req.command.handlerClass.constructors
                            val protocol = (cons.first().newInstance() as IBaseCommandProtocolHandler)
                            protocolHandlerMap[req.command.code] = protocol
                            protocol
                        }
                        // The handler gets the same channel that was just drained and reads the
                        // marker's reply from it.
                        val sendRequest = bleProtocol.onProtocol(req, receiveCommandChannel)
                        val response = bleProtocol.parseResponse<BaseResponse>(sendRequest)

                        /** if timeout, back host that some probably happen */
                        if (AccountUtils.features().isInternalBuild() && response.errorMsg == "Timeout") {
                            ToastUtils.show("Command timeout: $req", Toast.LENGTH_LONG)
                        }

                        // 回调通知
                        if (response.success && null == response.errorMsg) {
                            val successMessage = "rsp from marker: $response, isAlive: ${scope.coroutineContext.isActive}"
                            if (Logger.isLoggable(3, null)) {
                                Logger.log(3, null, null, "【CyriLin】【BLE】 $successMessage")
                            }
                            cyriLinSendCommandWrap.callback?.onSuccess(response)

                        } else if (null != response.errorMsg) {
                            val errorMessage = "rsp from marker: $response, isAlive: ${scope.coroutineContext.isActive}"
                            if (Logger.isLoggable(6, null)) {
                                Logger.log(6, null, null, "【CyriLin】【BLE】 $errorMessage")
                            }
                            cyriLinSendCommandWrap.callback?.onSuccess(response)

                        } else {
                            val failedMessage = "rsp from marker: $response, isAlive: ${scope.coroutineContext.isActive}"
                            if (Logger.isLoggable(6, null)) {
                                Logger.log(6, null, null, "【CyriLin】【BLE】 $failedMessage")
                            }
                            cyriLinSendCommandWrap.callback?.onFailure((response.errorMsg))
                        }
                    }.onFailure {
                        val droppedMessage = "failed to handle protocol(dropped),rsp from marker: $req, isAlive: ${scope.coroutineContext.isActive}, isCancellationException:${it is CancellationException}"
                        if (Logger.isLoggable(6, null)) {
                            Logger.log(6, null, it, "【CyriLin】【BLE】 $droppedMessage")
                        }
                        // Every exception, cancellation or not, reaches the caller's onFailure.
                        cyriLinSendCommandWrap.callback?.onFailure("callback failed to handle protocol(dropped)")
                    }

                } else {
                    val writeInFailedMessage = "write failed（in）-> $req, since the marker state changed to ${innerCyriLinStateFlow.value} "
                    if (Logger.isLoggable(6, null)) {
                        Logger.log(6, null, null, "【CyriLin】【BLE】 $writeInFailedMessage")
                    }
                    cyriLinSendCommandWrap.callback?.onFailure("write failed, since the marker state changed to ${innerCyriLinStateFlow.value} ")
                }
            } finally {
                // The mutex is released in finally with the same owner, so an exception thrown
                // outside runCatching does not leave later commands blocked.
                sendMutex.unlock(req)
            }
        } else {
            val writeOutFailedMessage = "write failed（out）-> $req, since the marker state changed to ${innerCyriLinStateFlow.value} "
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "【CyriLin】【BLE】 $writeOutFailedMessage")
            }
            cyriLinSendCommandWrap.callback?.onFailure("write failed, since the marker state changed to ${innerCyriLinStateFlow.value} ")
        }
        // yield gives other coroutines on this dispatcher a turn before the next command is fed.
        yield()
        val sendCmd = loopSendJob
        if (null != sendCmd && sendCmd.isActive) {
            // The refill runs in its own coroutine, so this loop can go straight back to receive.
            // It moves at most one command per finished command.
            scope.launch(Dispatchers.IO) {
                /** offer next in */
                receiveMutex.lock()
                try {
                    val poll = sendQueue.poll()
                    val pollMessage = "loopCommandThenSend: poll from queue for next command: $poll"
                    if (Logger.isLoggable(3, null)) {
                        Logger.log(3, null, null, "【CyriLin】【BLE】 $pollMessage")
                    }
                    poll?.let {
                        // trySend does not suspend, so this coroutine ends right after the
                        // hand-off.
                        sendChannel.trySend(it)
                    }
                } finally {
                    receiveMutex.unlock()
                }
            }
        }

        // Cancellation is checked only here, after a command has been fully handled and its
        // callback called.
        if (!scope.coroutineContext.isActive) {
            break
        }
    }
}
