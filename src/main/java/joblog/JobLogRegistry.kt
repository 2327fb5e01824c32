package joblog

import com.evernote.EvernoteJobCreator
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The loggers that the job manager's messages go to; the application adds its logger when it
 * starts. A logger added twice is kept once.
 */
object JobLogRegistry {
    private val loggers = CopyOnWriteArrayList<EvernoteJobCreator.JobLogger>()

    @JvmStatic
    fun add(logger: EvernoteJobCreator.JobLogger) {
        loggers.addIfAbsent(logger)
    }

    /** Hands one message of the job manager to every added logger. */
    @JvmStatic
    fun log(priority: Int, tag: String, message: String, t: Throwable?) {
        for (logger in loggers) {
            logger.log(priority, tag, message, t)
        }
    }
}
