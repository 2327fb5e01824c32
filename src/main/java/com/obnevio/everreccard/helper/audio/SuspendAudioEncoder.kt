package com.obnevio.everreccard.helper.audio

/**
 * 挂起模式音频编码器接口
 */
interface SuspendAudioEncoder {

    /** 打开编码器 */
    suspend fun open(encodedFilePath: String?)

    /** 写入 PCM 数据 */
    suspend fun write(pcm: ShortArray, offset: Int, length: Int)

    /**
     * Path-based counterpart of open/write: converts an existing PCM file into encodedFilePath.
     */
    suspend fun encode(pcmFilePath: String?, encodedFilePath: String?)

    suspend fun finish(pcmFilePath: String?, pcmFileSize: Long, encodedFilePath: String?)
}
