/*
 * Parses one raw file-info record into an AudioFileInfo, decoding the index and length through
 * LongCodec and the name through StringCodec. The companion also holds one shared, lazily created
 * AudioFileInfo list.
 */
package app.calrazo.store.codec

import com.obnevio.calrazo.bean.AudioFileInfo
import logging3.Timber as Logger

/**
 * 文件信息解码
 */
class AudioFileCodec : Codec<AudioFileInfo>() {
    companion object{
        private val codecLazy = lazy {
            AudioFileCodec()
        }
        private val audioFileListLazy = lazy {
            arrayListOf<AudioFileInfo>()
        }

        val audioFileList
        get() = audioFileListLazy.value

        /**
         * 解析文件信息：第 1~2 字节为文件序号，第 3~6 字节为文件长度，其后为文件名
         */
        fun parseAudioFile(byteArray: ByteArray): AudioFileInfo {
            // Only forces the lazy codec to exist; the value is unused.
            codecLazy.value
            // A record under 7 bytes lacks the index and length fields, so an empty AudioFileInfo
            // is returned; exactly 7 bytes gives an empty name.
            if (byteArray.size <7) {
                if (Logger.isLoggable(6, null)) {
                    Logger.log(6, null, null, "[EVER_PIN] -  file data is invalidate")
                }
                return AudioFileInfo()
            }
            val audioFileInfo = AudioFileInfo()
            // 不需要解析 第一个字节
            var bytes = byteArray.copyOfRange(1, 3)
            audioFileInfo.fileIndex = LongCodec.decodeLong(bytes).toInt()

            bytes = byteArray.copyOfRange(3,7)
            audioFileInfo.fileLength = LongCodec.decodeLong(bytes)
            bytes = byteArray.copyOfRange(7, byteArray.size)
            audioFileInfo.fileName = StringCodec.decodeString(bytes)
            return audioFileInfo
        }
    }

}
