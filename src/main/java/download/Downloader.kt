package download

import android.content.Context
import android.net.Uri
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicLong

/**
 * Downloads a URL into a file on a background thread and reports the outcome once to a [Listener]
 * (on that background thread): [STATUS_COMPLETE] with the bytes written, or [STATUS_FAILED] with
 * the error message. A failed download leaves no partial file behind. [tag] names the downloads in
 * the HTTP client's requests; [priority] orders them on the shared pool's threads.
 */
class Downloader @JvmOverloads constructor(
    private val context: Context? = null,
    private val priority: Int = Thread.NORM_PRIORITY,
    private val tag: String
) {

    fun interface Listener {
        fun onStatusChanged(uri: Uri, status: Int, downloadId: Long, sizeBytes: Long, errorMessage: String?)
    }

    companion object {
        const val STATUS_COMPLETE = 20
        const val STATUS_FAILED = 30

        private val ids = AtomicLong()
        private val client: OkHttpClient by lazy { OkHttpClient() }
        private val pool: Executor by lazy { Executors.newCachedThreadPool() }
    }

    /**
     * Starts the download of [uri] into [destPath] and returns its id. [headers] go with the
     * request; [executor] runs it (the shared pool when null).
     */
    fun download(
        uri: Uri,
        destPath: String,
        listener: Listener?,
        headers: Map<String, String>?,
        executor: Executor?
    ): Long {
        val id = ids.incrementAndGet()
        (executor ?: pool).execute {
            val thread = Thread.currentThread()
            val oldPriority = thread.priority
            thread.priority = priority.coerceIn(Thread.MIN_PRIORITY, Thread.MAX_PRIORITY)
            val file = File(destPath)
            try {
                val request = Request.Builder().url(uri.toString()).tag(tag)
                headers?.forEach { (name, value) -> request.addHeader(name, value) }
                client.newCall(request.build()).execute().use { response ->
                    val body = response.body
                    if (!response.isSuccessful || body == null) {
                        throw java.io.IOException("HTTP ${response.code}")
                    }
                    file.parentFile?.mkdirs()
                    val size = body.byteStream().use { input -> file.outputStream().use { input.copyTo(it) } }
                    listener?.onStatusChanged(uri, STATUS_COMPLETE, id, size, null)
                }
            } catch (e: Exception) {
                file.delete()
                listener?.onStatusChanged(uri, STATUS_FAILED, id, 0L, e.message ?: e.toString())
            } finally {
                thread.priority = oldPriority
            }
        }
        return id
    }
}
