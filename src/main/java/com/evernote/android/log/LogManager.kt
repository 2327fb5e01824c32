/*
 * Builds the Timber logging pipeline once per process and flushes it at shutdown. setup() puts an
 * optional logcat tree (internal builds only) and the factory's file tree into one composite. It
 * wraps that in caller tagging and a priority filter, then plants it. The state only moves from
 * INITIALIZED to SETUP to SHUTDOWN, and calls made in the wrong state just log.
 * flushAndGetLogFiles lets callers wait on the file tree before they read the log files.
 */
package com.evernote.android.log

import android.content.Context
import android.util.Log
import app.build.BuildChannel
import com.evernote.android.arch.appstart.ProcessType as AppProcess
import com.evernote.android.arch.log.CompositeLogTree
import com.evernote.android.arch.log.FileLogTree
import com.evernote.android.arch.log.PriorityFilterLogger
import com.evernote.android.arch.log.ThreadNameLogger
import io.reactivex.Completable
import io.reactivex.Scheduler
import io.reactivex.Single
import com.evernote.android.arch.log.CallerTagTree
import logging3.LogcatTree
import logging3.Timber
import logging3.Tree
import java.io.File
import java.util.concurrent.TimeUnit

class LogManager(
    private val context: Context,
    private val fileTreeFactory: FileTreeFactory,
    private val releaseType: BuildChannel,
    private val logFiles: Map<AppProcess, File?>,
    private val ioScheduler: Scheduler
) {

    private enum class State { INITIALIZED, SETUP, SHUTDOWN }

    /**
     * setup() acts only from INITIALIZED and shutdown() only from SETUP, so neither one runs its
     * body twice.
     */
    private var state = State.INITIALIZED
    /**
     * Null when the factory gives no file for this process, so each use goes through a safe call.
     */
    private var logTree: FileLogTree? = null

    fun flushAndGetLogFiles(): Single<Map<AppProcess, File>> {
        // With no file tree this completes at once. Otherwise it waits for readLogFile to finish
        // and discards the value it emits.
        val flushAndSetup = logTree?.readLogFile()?.ignoreElement() ?: Completable.complete()
        // Returns the files of all process types, not only this one. Entries whose file is null
        // are dropped, so a process whose folder could not be created is left out.
        return flushAndSetup
            .andThen(Single.just(logFiles))
            .map { fileMap -> fileMap.filterValues { it != null }.mapValues { it.value!! } }
    }

    fun setup() {
        synchronized(state) {
            if (state != State.INITIALIZED) {
                if (Timber.isLoggable(Log.WARN, null)) {
                    Timber.log(Log.WARN, null, null, "Calling setup() in the wrong state $state")
                }
                return
            }

            logTree = fileTreeFactory.createFileTree()

            // Only internal builds add logcat output with thread-name prefixes. Other builds log
            // only to the file tree, and to nothing if it is null.
            val trees = buildList<Tree> {
                if (releaseType.isInternalBuild) {
                    val loggerTree = LogcatTree("EN")
                    val threadNamePrefixTree = ThreadNameLogger(loggerTree)
                    add(threadNamePrefixTree)
                }

                logTree?.let { add(it) }
            }
            val compositeTree = CompositeLogTree(*trees.toTypedArray())

            val callerTree = CallerTagTree(compositeTree)
            // Internal builds pass Log.VERBOSE as the threshold and all others pass Log.DEBUG.
            val filteredTree = PriorityFilterLogger(
                if (releaseType.isInternalBuild) Log.VERBOSE else Log.DEBUG,
                callerTree
            )
            Timber.plant(filteredTree)

            // This fire-and-forget job runs on the I/O scheduler, so setup does not wait for it,
            // and onErrorComplete swallows any error.
            Completable.fromAction(::clearLogDirectory)
                .subscribeOn(ioScheduler)
                .onErrorComplete()
                .subscribe()
            state = State.SETUP
        }
    }

    fun shutdown() {
        synchronized(state) {
            when(state) {
                State.SETUP -> {
                    if (Timber.isLoggable(Log.WARN, null)) {
                        Timber.log(Log.WARN, null, null, "Shutting down logging")
                    }
                    // Blocks for at most 5 seconds while the file tree shuts down. The state
                    // becomes SHUTDOWN even if that wait times out.
                    logTree?.shutdown()?.blockingAwait(5, TimeUnit.SECONDS)
                    state = State.SHUTDOWN
                }
                State.INITIALIZED -> if (Timber.isLoggable(Log.WARN, null)) {
                    Timber.log(Log.WARN, null, null, "Calling shutdown() in the wrong state $state")
                }
                else -> if (Timber.isLoggable(Log.INFO, null)) {
                    Timber.log(Log.INFO, null, null, "do nothing")
                }
            }
        }
    }

    private fun clearLogDirectory() {
        // Recursively deletes the ".logs" directory under filesDir and everything in it.
        File(context.filesDir, ".logs").deleteRecursively()
    }
}
