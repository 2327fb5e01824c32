/*
 * Receives the finished list of audio file entries from AudioFileReceiver.
 */
package app.calrazo.receive

import com.obnevio.calrazo.bean.AudioFileInfo

interface AudioFileCallback {
    fun onFiles(files: ArrayList<AudioFileInfo>)
}
