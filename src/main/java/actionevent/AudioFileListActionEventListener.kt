package actionevent

import com.obnevio.calrazo.bean.AudioFileInfo
import com.obnevio.calrazo.dataparser.AudioParser
import command.CommandListener
import logging3.Timber as Logger

/**
 * Command 98 (file search): each frame holds one file and is added to the shared parser list;
 * a frame whose first byte is 0x08 ends the listing, and a copy of the list goes to the event
 * before the shared list is cleared.
 */
class AudioFileListActionEventListener(private val event: AudioFileListActionEvent) : CommandListener {

    override fun cmd(): Byte = 98

    override fun onReceive(data: ByteArray?) {
        if (data == null || data.isEmpty()) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "[EVER_PIN] - error: file data is empty")
            }
            return
        }
        if (data[0] == 0x08.toByte()) {
            val fileList = ArrayList<AudioFileInfo>(AudioParser.getAudioFileList())
            event.onList(fileList)
            AudioParser.getAudioFileList().clear()
            return
        }
        AudioParser.getAudioFileList().add(AudioParser.parseAudioFileInfo(data))
    }
}
