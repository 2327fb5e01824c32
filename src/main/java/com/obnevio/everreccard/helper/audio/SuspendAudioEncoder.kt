package com.obnevio.everreccard.helper.audio

/**
 * 挂起模式音频编码器接口
 */
interface SuspendAudioEncoder {

    /** 打开编码器 */
    suspend fun onStart(pcmPath: String, mp3Path: String)

    /** 写入 PCM 数据 */
    suspend fun onPcmData(pcmData: ShortArray, sampleCount: Int, sampleRate: Int)

    /**
     * The file is done: pcmPath was converted into mp3Path.
     */
    suspend fun onComplete(pcmPath: String, mp3FileSize: Long, mp3Path: String)

    suspend fun onError(error: String)
}
