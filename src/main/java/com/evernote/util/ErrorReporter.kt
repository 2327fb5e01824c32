package com.evernote.util

import android.content.Intent
import android.os.Build
import logging2.Logger2

/**
 * Reports errors the app catches and goes on from (through [CrashReporter]: logged at ERROR with
 * the stack trace), and small helpers for the messages that go with them.
 */
object ErrorReporter {

    @JvmStatic
    fun report(throwable: Throwable?) {
        CrashReporter.reportException(throwable)
    }

    @JvmStatic
    fun reportException(throwable: Throwable?) {
        report(throwable)
    }

    /** An error code as logged: decimal, then hexadecimal. */
    @JvmStatic
    fun describe(code: Int): String = "$code (0x${Integer.toHexString(code)})"

    /** The intent's action, data, component and flags, then each extra as key=value. */
    @JvmStatic
    fun intentToString(intent: Intent?): String {
        if (intent == null) {
            return "null"
        }
        val text = StringBuilder(intent.toString())
        val extras = intent.extras
        if (extras != null && !extras.isEmpty) {
            text.append(" extras{")
            extras.keySet().sorted().forEachIndexed { i, key ->
                if (i > 0) text.append(", ")
                @Suppress("DEPRECATION")
                text.append(key).append('=').append(extras.get(key))
            }
            text.append('}')
        }
        return text.toString()
    }

    @JvmStatic
    fun logIfVerbose(logger: Logger2, message: String) {
        logger.verbose(message)
    }

    @JvmStatic
    fun isNougatOrHigher(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N

    /** From Android 6 on, apps read a fixed placeholder instead of the device's Wi-Fi MAC address. */
    @JvmStatic
    fun isMacAddressUnavailable(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
}
