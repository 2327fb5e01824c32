/*
 * Writes log lines to a file on one background thread. writeLog packs each call into a pooled
 * LogMessage and pushes it into a serialized subject. The subscription built in init receives
 * messages on the scheduler, shrinks the file when the first message arrives, then formats and
 * appends each message and keeps the latest maxMessages lines in memory. readLogFile flushes the
 * buffered writer on that same thread and returns the file. shutdown completes the subject, which
 * closes the writer, then shuts the scheduler down.
 */
package com.evernote.android.arch.log

import android.annotation.SuppressLint
import androidx.annotation.CheckResult
import androidx.annotation.VisibleForTesting
import androidx.core.util.Pools
import io.reactivex.internal.operators.single.SingleFromCallable
import okio.buffer
import okio.sink
import okio.source
import java.io.File
import java.util.LinkedList
import java.util.concurrent.Executors
import kotlin.math.max

/**
 * The implementation of a file log service provider. It will make sure to not log too much.
 */
@SuppressLint("CheckResult")
class FileLogTree(private val file: File, private val maxSizeBytes: Long = 50000000,
                           private val maxMessages: Int = 20,
                           private val scheduler: io.reactivex.Scheduler = io.reactivex.schedulers.Schedulers.from(Executors.newSingleThreadExecutor(
                                   NamedThreadFactory(file.name + "-writer")))) : logging3.Tree() {

    /**
     * Time and thread name are captured here on the caller's thread, because the actual write
     * happens later on the writer thread.
     */
    override fun writeLog(priority: Int, tag: String?, throwable: Throwable?, message: String?) {
        with(messageSubject) {
            val currentTime = System.currentTimeMillis()
            val threadName = Thread.currentThread().name

            // A pooled instance is reused when one is free; writeMessage hands it back to the pool
            // after writing.
            LogMessage.pool.acquire()?.apply {
                this.priority = priority
                this.tag = tag
                this.throwable = throwable
                this.message = message
                this.time = currentTime
                this.threadName = threadName
            } ?: LogMessage(priority, tag, throwable, message, currentTime, threadName)
        }.also { messageSubject.onNext(it) }
    }

    @CheckResult
    fun readLogFile(): io.reactivex.Single<File> {
        // Flushing runs on the writer's single thread, so it is queued behind writes already
        // scheduled there instead of racing them.
        return io.reactivex.plugins.RxJavaPlugins.onAssembly(SingleFromCallable<File> { flushFile(this) }).subscribeOn(this.scheduler)
    }

    @CheckResult
    fun shutdown(): io.reactivex.Completable {
        // After the subject completes, ignoreElements completes at once; the subscription's
        // completion callback closes the writer.
        return io.reactivex.Completable.concatArray(
                io.reactivex.Completable.fromAction { completeSubject(this) },
                this.messageSubject.ignoreElements()).
                subscribeOn(this.scheduler).doFinally { shutdownScheduler(this) }
    }

    // For testing
    @VisibleForTesting
    internal data class LogMessage(var priority: Int, var tag: String?, var throwable: Throwable?,
                                   var message: String?, var time: Long, var threadName: String) {
        /**
         * Blanks the message and returns the instance to the pool. The pool rejects an instance
         * that is already in it with IllegalStateException, which is ignored here, and drops it
         * silently when full.
         */
        fun recycle() {
            try {
                message = ""
                pool.release(this)
            } catch (e: IllegalStateException) {
                // It's ok
            }
        }

        companion object {

            /**
             * Lives in the companion object, so every FileLogTree shares these 64 slots. It is
             * synchronized because callers acquire from any thread while the writer thread
             * releases.
             */
            val pool: Pools.Pool<LogMessage> = Pools.SynchronizedPool<LogMessage>(64)
        }
    }

    /**
     * Opens the file in append mode on first use.
     */
    private val writer by lazy {
        file.sink(true).buffer()
    }

    /**
     * Only touched from writeMessage, which runs on the writer thread.
     */
    private val recentMessages = LinkedList<String>()

    /**
     * Serializing lets writeLog be called from many threads at once without breaking the subject's
     * contract.
     */
    private val messageSubject: io.reactivex.subjects.Subject<LogMessage> = io.reactivex.subjects.PublishSubject.create<LogMessage>().toSerialized()

    companion object {
        private fun writeMessage(log: FileLogTree, result: LogMessage) {
            try {
                val line = LogMessageFormatter.formatLogLine(result.priority, result.tag, result.throwable,
                        result.message, result.time, result.threadName)
                log.writer.writeUtf8(line)
                        .writeUtf8("\n")
                log.recentMessages.addLast(line)
                // With maxMessages 20, the 21st line pushes out the oldest one.
                while (log.recentMessages.size > log.maxMessages) {
                    log.recentMessages.removeFirst()
                }
            } finally {
                // Recycling in finally returns the message to the pool even when formatting or
                // writing throws.
                result.recycle()
            }
        }

        // Drops lines from the start of the file into a sibling ".copy" file, adds a marker line,
        // copies the rest, then swaps the copy in. Example: max 50000000 and length 50001000 give
        // savingBytes 1000, and the target becomes 1200 characters of whole lines. A file exactly
        // at the limit still loses at least 9 characters. The count covers line characters only,
        // not line breaks.
        internal fun shrinkFile(log: FileLogTree) {
            val savingBytes = log.file.length() - log.maxSizeBytes
            if (savingBytes < 0)
                return
            log.file.parentFile.let { tempParentDir ->
                val tempFile = File(tempParentDir, log.file.name + ".copy").also { file ->
                    require(file.exists() || file.createNewFile())
                }
                tempFile
            }.also { tempFile ->
                log.file.source().buffer().use { reader ->
                    tempFile.sink().buffer().use { writer ->
                        val savingBytesWithBuffer =
                                (max(savingBytes, 8L).toDouble() * 1.2).toLong() // 20 % of buffering room
                        var savedBytes = 0L
                        // Stops early if the file runs out of lines first.
                        while (savedBytes < savingBytesWithBuffer) {
                            savedBytes += reader.readUtf8Line()?.length ?: break
                        }
                        writer.writeUtf8("shrink log at ms:${System.currentTimeMillis()}\n")
                        while (true) {
                            reader.readUtf8Line()?.let { line ->
                                writer.writeUtf8(line).writeUtf8("\n")
                            } ?: break
                        }
                    }
                }
            }.apply {
                // A failed delete or rename throws IllegalArgumentException; in init that error is
                // swallowed by onErrorComplete.
                require(log.file.delete())
                require(renameTo(log.file))
            }
        }

        private fun flushFile(log: FileLogTree): File {
            log.writer.flush()
            return log.file
        }

        private fun closeWriter(log: FileLogTree) {
            log.writer.close()
        }

        private fun completeSubject(log: FileLogTree) {
            log.messageSubject.onComplete()
        }

        private fun shutdownScheduler(log: FileLogTree) {
            log.scheduler.shutdown()
        }
    }

    init {
        require(maxSizeBytes >= 0) { "maxSizeBytes must be 0 or positive" }

        // publish shares one upstream. The take(1) branch subscribes before the merged stream, so
        // the shrink runs as the first message arrives and before it is written.
        messageSubject
                .observeOn(scheduler).publish(
                        MappingFunction<io.reactivex.Observable<LogMessage>, io.reactivex.ObservableSource<LogMessage>> { shared ->
                            shared
                                    .take(1L).ignoreElements()
                                    .doOnComplete(ShrinkAction(this))
                                    .onErrorComplete().toObservable<LogMessage>()
                                    .mergeWith(shared)
                        }
                )
                .subscribe({ result ->
                            try {
                                // Catching here keeps one failed write from ending the
                                // subscription, which would otherwise drop all later messages.
                                writeMessage(this, result)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        },
                        io.reactivex.internal.functions.Functions.emptyConsumer(),
                        { closeWriter(this) }, io.reactivex.internal.functions.Functions.emptyConsumer())
    }
}
