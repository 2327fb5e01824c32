package recording

import android.content.Context
import android.view.ViewGroup
import com.evernote.audio.record.bean.RecordMark
import java.io.File

/**
 * The note's recording bar as its note screen drives it: start and finish a recording, the
 * bar's pause/reset/stop/finish requests, the marks taken, and the transcription guide.
 */
interface RecordingCallback {
    fun getMarks(): MutableList<RecordMark>

    fun onPauseRequested()

    fun onReset()

    fun onStopRequested()

    fun onFinishRequested()

    fun startRecording(context: Context, startCallback: Runnable?, endCallback: Runnable?, startTime: Long)

    fun showAudioTranscribeGuide(container: ViewGroup)

    /** Ends the recording; the file recorded, or null when there is none. */
    fun stopAndGetFile(context: Context): File?

    fun onDestroy()
}
