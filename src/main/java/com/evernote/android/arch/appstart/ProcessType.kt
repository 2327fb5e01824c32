package com.evernote.android.arch.appstart

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process
import java.io.File

/**
 * The kind of process the app's code runs in: its main process (named after the package), or any
 * other process the app starts. Logs, trackers and start-up work differ between the two.
 */
enum class ProcessType {
    MAIN,
    OTHER;

    /** Whether this is a process the app started beside its main one. */
    val forked: Boolean
        get() = this != MAIN

    companion object {

        /**
         * The type of the process this code runs in, found without a context: the platform names
         * the app's other processes "package:name".
         */
        @JvmStatic
        fun current(): ProcessType {
            val name = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                Application.getProcessName()
            } else {
                try {
                    File("/proc/self/cmdline").readText().trimEnd('\u0000')
                } catch (e: Exception) {
                    null
                }
            }
            return if (name.isNullOrEmpty() || !name.contains(':')) MAIN else OTHER
        }

        /** The type of the process this code runs in. */
        @JvmStatic
        fun of(context: Context): ProcessType {
            val name = processName(context)
            return if (name == null || name == context.packageName) MAIN else OTHER
        }

        private fun processName(context: Context): String? {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return Application.getProcessName()
            }
            val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
            val pid = Process.myPid()
            return manager?.runningAppProcesses?.firstOrNull { it.pid == pid }?.processName
        }
    }
}
