package recording

import android.content.Context
import com.obnevio.R

/**
 * Run half a second after a mark is saved: the mark label goes back from "mark saved" to its hint.
 */
class CeJsBridge(
    private val controller: AudioRecordingController,
    private val context: Context
) : Runnable {
    override fun run() {
        controller.tvRecordMark.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
        controller.tvRecordMark.text = context.resources.getString(R.string.recording_text_hint)
    }
}
