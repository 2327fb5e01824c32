package recording

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import com.evernote.audio.RecordingService

/**
 * Binds the recording bar to RecordingService: once bound, the recording asked for starts in the
 * service; after a disconnect the controller has no service until the next start binds again.
 */
class PostRunnable(
    private val controller: AudioRecordingController,
    private val startCallback: Runnable?,
    private val endCallback: Runnable?,
    private val start: Long
) : ServiceConnection {
    override fun onServiceConnected(name: ComponentName, binder: IBinder) {
        controller.service = (binder as RecordingService.RecordingBinder).getService()
        controller.startInService(startCallback, endCallback, start)
    }

    override fun onServiceDisconnected(name: ComponentName) {
        controller.service = null
    }
}
