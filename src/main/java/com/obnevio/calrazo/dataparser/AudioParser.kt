/*
 * Decodes a received file-info record into AudioFileInfo, using BigEndianReader for the numeric
 * fields and TextParser for the name. A shared, lazily created AudioFileInfo list is also exposed,
 * though this class never adds to it.
 */
package com.obnevio.calrazo.dataparser

import app.calrazo.store.codec.Codec
import com.obnevio.calrazo.bean.AudioFileInfo
import logging3.Timber as Logger

class AudioParser : Codec<AudioFileInfo>() {

    companion object {
        private val instanceLazy by lazy { AudioParser() }
        private val audioFileListLazy by lazy { ArrayList<AudioFileInfo>() }

        fun parseAudioFileInfo(data: ByteArray): AudioFileInfo {
            return instanceLazy.parseAudioFileInfo(data)
        }

        fun getAudioFileList(): ArrayList<AudioFileInfo> {
            return audioFileListLazy
        }
    }

    // Byte 0 is skipped, then a 2-byte index, a 4-byte length and the file name
    private fun parseAudioFileInfo(data: ByteArray): AudioFileInfo {
        val fileInfo = AudioFileInfo()
        // Seven bytes cover the skipped byte, the index and the length; shorter input returns a
        // default AudioFileInfo.
        if (data.size < 7) {
            if (Logger.isLoggable(6, null)) {
                Logger.log(6, null, null, "[EVER_PIN] -  file data is invalidate")
            }
            return fileInfo
        }

        var index = 1
        var end = 3

        fileInfo.fileIndex = BigEndianReader.readUnsigned(data.copyOfRange(index, end)).toInt()
        index = end
        end = end + 4

        fileInfo.fileLength = BigEndianReader.readUnsigned(data.copyOfRange(index, end))
        index = end
        end = data.size

        // The name runs to the end of the array; with exactly 7 bytes it is empty and decodes to
        // "".
        fileInfo.fileName = TextParser.decode(data.copyOfRange(index, end))

        return fileInfo
    }
}
