/*
 * Reads the CPU core count and highest core frequency from sysfs once, on first property access,
 * and caches them in Stats. Cores are counted from cpuN directories. The frequency is the largest
 * cpuinfo_max_freq across cores, converted from kHz to MHz. Unreadable values fall back to 1800
 * MHz, and a failed directory listing falls back to 2 cores.
 */
package com.evernote.android.hardware

import logging3.Timber as Logger
import java.io.File
import java.io.FileFilter
import java.util.regex.Pattern

object CpuManager {

    /**
     * fallbackFrequency is declared later but is read only when this lazy block runs, after the
     * object is initialized.
     */
    private val statsHolder = lazy {
        val cpuPattern = Pattern.compile("cpu\\d+")

        val cpuDir = File("/sys/devices/system/cpu")
        // Matches cpu0, cpu1 and so on, but not siblings such as cpufreq or cpuidle.
        val files = cpuDir.listFiles(FileFilter { file -> cpuPattern.matcher(file.name).matches() })

        if (files != null) {
            // Reports at least one core even when no directory matches.
            val numberOfCores = Math.max(files.size, 1)
            var exception: Exception? = null

            // Each core yields its frequency, or -1 if the file is missing, empty or non-numeric;
            // an empty file list also gives -1.
            var maxFrequency = files.asList().asSequence().map { cpuFile ->
                var value = -1
                try {
                    File(cpuFile, "cpufreq/cpuinfo_max_freq").readLines().firstOrNull()?.let { line ->
                        value = line.trim().toIntOrNull() ?: -1
                    }
                } catch (e: Exception) {
                    // Only the last failure is kept, for logging below.
                    exception = e
                }
                value
            }.maxOrNull() ?: -1

            if (maxFrequency == -1) {
                exception?.let { Logger.w { "${it.message}" } }
            }
            if (maxFrequency == -1) {
                Logger.w { "Changed default frequency to $fallbackFrequency MHz" }
                // the value read from the file is in kHz, the fallback in MHz
                maxFrequency = fallbackFrequency * 1000
            }

            Logger.d { "CPU cores $numberOfCores, max frequency $maxFrequency" }
            // Converts kHz to MHz, for example 2400000 to 2400.
            maxFrequency /= 1000

            Stats(numberOfCores, maxFrequency)
        } else {
            // listFiles returns null when the directory is missing or unreadable.
            val numberOfCores = 2
            val maxFrequency = fallbackFrequency
            Stats(numberOfCores, maxFrequency)
        }
    }

    private var fallbackFrequency = 1800

    val maxFrequency: Int
        get() = statsHolder.value.maxFrequency

    val numberOfCores: Int
        get() = statsHolder.value.numberOfCores

    private data class Stats(val numberOfCores: Int, val maxFrequency: Int)
}
