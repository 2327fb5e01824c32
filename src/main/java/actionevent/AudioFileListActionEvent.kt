package actionevent

import com.obnevio.calrazo.bean.AudioFileInfo

/**
 * Gets the pen's offline file list once the device has sent all of it.
 */
interface AudioFileListActionEvent {
    fun onList(fileList: ArrayList<AudioFileInfo>)
}
