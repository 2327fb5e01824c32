/*
 * Collects audio file entries parsed from incoming packets into the shared
 * AudioFileCodec.audioFileList. When an end-marker packet arrives, it hands the callback a copy of
 * that list and then clears the shared one.
 */
package app.calrazo.receive

import app.calrazo.store.codec.AudioFileCodec
import com.evernote.util.StringUtils2
import com.obnevio.calrazo.bean.AudioFileInfo
import logging3.Timber as Logger

class AudioFileReceiver(private val callback: AudioFileCallback) : BaseReceiver(98) {


    override fun onReceive(data: ByteArray?) {
        if (data == null || data.isEmpty()) {
            Logger.i { "[EVER_PIN] - error: file data is empty" }
            // Null or empty data reports an empty list and leaves the entries collected so far
            // untouched.
            callback.onFiles(ArrayList())
            return
        }

        // a first byte of 8 marks the end of the file list
        if (data[0] == 8.toByte()) {
            Logger.i { "[EVER_PIN] - file size:${AudioFileCodec.audioFileList.size} copy and post fileList to UI and clear src fileList" }
            // The copy is made before clear(), so the list given to onFiles keeps its entries.
            val audioFileList = ArrayList<AudioFileInfo>()
            audioFileList.addAll(AudioFileCodec.audioFileList)
            callback.onFiles(audioFileList)
            AudioFileCodec.audioFileList.clear()
            return
        }

        val audioFileInfo = AudioFileCodec.parseAudioFile(data)
        // Entries with an empty file name or a length of zero or less are skipped.
        if (!StringUtils2.isEmpty(audioFileInfo.fileName) && audioFileInfo.fileLength > 0) {
            AudioFileCodec.audioFileList.add(audioFileInfo)
        }

    }
}
