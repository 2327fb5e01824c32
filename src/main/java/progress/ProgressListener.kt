/*
 * Callback receiving cumulative bytes read, the body's length and end-of-stream.
 */
package progress

interface ProgressListener {

    fun onProgress(bytesRead: Long, contentLength: Long, done: Boolean)
}
