package app.talrolin

import com.evernote.note.composer.Attachment
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand.CeCommand
import com.obnevio.note.composer.richtext.editor.CeCommandDispatcher
import com.evernote.util.JsonBuilder
import com.clj.fastble.utils.HexUtil
import java.util.LinkedList
import java.util.Queue
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONArray

/**
 * Runs wave loads one at a time. running stays true from the first enqueue until the queue empties.
 */
class WaveCommandQueue(private val dispatcher: CeCommandDispatcher) {

    private val queue: Queue<WaveLoadTask> = LinkedList()

    private val lock: Any = Object()

    private val running = AtomicBoolean(false)

    /**
     * 从队列中取一任务并执行
     * 如果队列为空,则把running设置为false
     *
     * 这里存在一个递归调用
     * 如果队列中的任务,其执行过程一直抛异常呢?
     * 是不是会一直进行递归调用，导致发生爆栈呢
     *
     */
    private fun drainQueue() {
        synchronized(lock) {
            val task = queue.poll()
            // An empty queue resets running so the next enqueue starts draining again.
            if (task == null) {
                running.set(false) // we're done, let others know
                return
            }

            try {
                task.loadWaveData()
            } catch (e: Exception) {
                // A failing task gets no completion callback, so it is logged and the next task is
                // tried at once.
                logging3.Timber.log(6, null, e, null)
                drainQueue()
            }
        }


    }


    /**
     *  加入到任务队列
     */
    fun enqueueWaveLoad(count: Int,attachment: Attachment){
        val listener = object : AttachmentListener {
            override fun onAttachment(
                tag: String,
                attachment: Attachment,
                waveData: List<Double>
            ) {
                if (logging3.Timber.isLoggable(3, null)) {
                    logging3.Timber.log(3, null, null, "xyz attachment didLoadComplete")
                }
                val hash = HexUtil.formatHexString(attachment.mResourceHash, false)
                val json = JsonBuilder.create()

                json.put("hash", hash)
                json.put("data", JSONArray(waveData))
                dispatcher.sendCommand(CeCommand.AUDIO_WAVE_DATA, json.toString())
                // Completion of one load is what starts the next queued task.
                drainQueue()
            }
        }

        // queue is a plain LinkedList, so every access goes through lock.
        synchronized(lock) {
            queue.add(WaveLoadTask(attachment, listener, count))
        }

        // Only the caller that flips running from false to true starts draining. Others just
        // enqueue.
        if (running.compareAndSet(false, true)) {
            drainQueue()
        }
    }

    /**
     * clear queue to release callback
     */
    fun clearQueue() {
        synchronized(lock) {
            // Dropping tasks also drops their listeners. A load already started still calls
            // drainQueue, which resets running once the queue is empty.
            queue.clear()
        }
    }

}
