package diagnostics

import com.evernote.util.CrashReporter

/**
 * For a state that should not happen: it is reported as an IllegalStateException carrying
 * [message] (logged with its stack trace), and the caller goes on, so the user sees nothing.
 */
fun safeThrowWithoutAffectingUser(message: String) {
    CrashReporter.handleRuntimeException(IllegalStateException(message))
}
