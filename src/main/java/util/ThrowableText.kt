package util

import java.io.PrintWriter
import java.io.StringWriter

/**
 * The throwable's full stack trace, causes included, as printStackTrace would print it.
 */
fun Throwable.getStackTraceText(): String {
    val writer = StringWriter()
    PrintWriter(writer).use { printStackTrace(it) }
    return writer.toString()
}
