/*
 * Writes log records to Logcat, joining the message and the stack trace. It shortens long tags on
 * old Android versions and splits text over 4000 characters into several Logcat entries. ASSERT
 * goes through Log.wtf, and other priorities go through Log.println.
 */
package logging3

import android.os.Build
import android.util.Log
import java.io.PrintWriter
import java.io.StringWriter

class LogcatTree(private val defaultTag: String) : Tree() {

    private fun stackTraceToString(e: Throwable): String {
        val sw = StringWriter(256)
        val pw = PrintWriter(sw, false)
        e.printStackTrace(pw)
        pw.flush()
        return sw.toString()
    }

    override fun writeLog(priority: Int, tag: String?, t: Throwable?, message: String?) {
        var finalTag = tag ?: defaultTag
        // Before API 24, tags are limited to 23 characters, so a 30-character tag keeps only its
        // first 23.
        if (Build.VERSION.SDK_INT < 24 && finalTag.length > 23) {
            finalTag = finalTag.substring(0, 23)
        }

        val combined: String? = when {
            message != null && t != null -> StringBuilder(message).append('\n')
                .append(stackTraceToString(t)).toString()
            message != null -> message
            // When there is neither a message nor a throwable, nothing is logged.
            t == null -> return
            else -> stackTraceToString(t)
        }

        val length = combined?.length ?: 0
        if (length <= 4000) {
            if (priority == Log.ASSERT) {
                Log.wtf(finalTag, combined ?: "")
            } else {
                Log.println(priority, finalTag, combined ?: "")
            }
            return
        }

        // Each newline-delimited line is emitted in pieces of at most 4000 characters, and i++
        // skips the newline itself. For example, a 9000-character line gives the pieces 0-4000,
        // 4000-8000 and 8000-9000.
        var i = 0
        while (i < length) {
            var nextNewline = combined!!.indexOf('\n', i)
            if (nextNewline == -1) {
                nextNewline = length
            }
            do {
                val end = minOf(nextNewline, i + 4000)
                val part = combined.substring(i, end)
                if (priority == Log.ASSERT) {
                    Log.wtf(finalTag, part)
                } else {
                    Log.println(priority, finalTag, part)
                }
                i = end
            } while (i < nextNewline)
            i++
        }
    }
}
