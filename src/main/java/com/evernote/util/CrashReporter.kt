package com.evernote.util

import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.util.Log
import android.webkit.WebSettings
import com.evernote.android.arch.appstart.ProcessType
import logging3.Timber

/**
 * Reports errors the app catches and goes on from: each is logged at ERROR with its stack trace
 * through the app's log trees (logcat and the log files).
 */
object CrashReporter {

    /** An empty flag set. */
    const val NONE = 0

    @JvmField
    val apiLevel: Int = Build.VERSION.SDK_INT

    /** The platform's API level, as [apiLevel]. */
    @JvmField
    val sdkInt: Int = Build.VERSION.SDK_INT

    @JvmField
    val sdkVersion: Int = Build.VERSION.SDK_INT

    /** The kind of process the app runs in here (main or another one it started). */
    @JvmStatic
    fun getAppStartComponent(): ProcessType = ProcessType.current()

    @JvmStatic
    fun reportException(throwable: Throwable?) {
        Timber.log(Log.ERROR, null, throwable, "reported exception")
    }

    /**
     * For states that should not happen: reported like [reportException], and the app goes on.
     */
    @JvmStatic
    fun handleRuntimeException(exception: RuntimeException) {
        reportException(exception)
    }

    /**
     * The caller's stack, [frames] lines deep, starting at the method that called this one.
     */
    @JvmStatic
    fun getStackTraceText(frames: Int): String {
        val stack = Thread.currentThread().stackTrace
        // stack[0] is getStackTrace, stack[1] this method, stack[2] its caller.
        return stack.drop(2).take(frames).joinToString("\n") { "\tat $it" }
    }

    /** [getStackTraceText] when [enabled], else an empty string. */
    @JvmStatic
    fun getStackTraceTextOptional(frames: Int, enabled: Boolean): String =
        if (enabled) getStackTraceText(frames + 1).substringAfter('\n') else ""

    @JvmStatic
    fun isLollipopOrLater(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP

    @JvmStatic
    fun isMarshmallowOrLater(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M

    @JvmStatic
    fun isNougatOrLater(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N

    @JvmStatic
    fun isOreoOrLater(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O

    /** The system WebView's user agent (it names the WebView's version). */
    @JvmStatic
    fun getUserAgent(context: Context): String = WebSettings.getDefaultUserAgent(context)

    /** True on the SDK's emulator images (goldfish/ranchu hardware, generic or emulator builds). */
    @JvmStatic
    fun isEmulator(): Boolean =
        Build.HARDWARE == "goldfish" || Build.HARDWARE == "ranchu" ||
            Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator") ||
            Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for") ||
            Build.PRODUCT.startsWith("sdk")

    /** True when the installed app is a debuggable build (its manifest's android:debuggable). */
    @JvmStatic
    fun isAppDebuggable(context: Context): Boolean =
        (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0

    /** True when the device's language is written right to left (text is typed and laid out RTL). */
    @JvmStatic
    fun isRtlInputMethodEnabled(): Boolean =
        TextUtils.getLayoutDirectionFromLocale(java.util.Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL

    /**
     * True on pen-first devices (a stylus digitizer among the input devices, as on the Galaxy Note
     * line): note lists there draw the flat "flow" check circles.
     */
    @JvmStatic
    fun isFlowDevice(): Boolean = android.view.InputDevice.getDeviceIds().any {
        android.view.InputDevice.getDevice(it)?.supportsSource(android.view.InputDevice.SOURCE_STYLUS) == true
    }
}
