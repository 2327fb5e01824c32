package com.obnevio.everreccard.protocol

/**
 * 发送指令
 */
interface CardCommandSender {

    /**
     * 发送指令只是写入，不关心返回结果
     */
    suspend fun sendCommand(command: PNoteCommand)

    /**
     * 发送指令需要等待结果
     */
    suspend fun sendCommandForResult(command: PNoteCommand)
}
