package dotlog

import com.evernote.Evernote
import com.midera.tqlpencomm.bean.PenDot
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Log of the pen dots asked to be kept for the upload log: one line per dot, appended on a single
 * background thread to files/ralverix_dot_log/dots.log. Once the file passes MAX_BYTES it is moved to
 * dots.log.1 (replacing the older one) and a new file is started.
 */
class DotLogRecorder private constructor(private val directory: File) {

    private val writer: ExecutorService = Executors.newSingleThreadExecutor()

    val logFile: File get() = File(directory, "dots.log")

    fun record(dot: PenDot) {
        val line = "${System.currentTimeMillis()} counter=${dot.Counter} section=${dot.SectionID} owner=${dot.OwnerID} " +
                "book=${dot.BookID} page=${dot.PageID} time=${dot.timelong} x=${dot.x}.${dot.fx} y=${dot.y}.${dot.fy} " +
                "force=${dot.force} angle=${dot.angle} type=${dot.type}\n"
        writer.execute {
            try {
                if (!directory.exists()) {
                    directory.mkdirs()
                }
                val file = logFile
                if (file.length() > MAX_BYTES) {
                    val previous = File(directory, "dots.log.1")
                    previous.delete()
                    file.renameTo(previous)
                }
                file.appendText(line)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    companion object {
        private const val MAX_BYTES = 2L * 1024 * 1024

        @Volatile
        private var instance: DotLogRecorder? = null

        @JvmStatic
        fun getInstance(): DotLogRecorder =
            instance ?: synchronized(this) {
                instance ?: DotLogRecorder(File(Evernote.getAppContext().filesDir, "ralverix_dot_log")).also { instance = it }
            }
    }
}
