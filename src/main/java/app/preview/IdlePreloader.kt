package app.preview

import android.os.MessageQueue

/**
 * Preloads the global template preview once the main thread's queue is idle; preload() returns
 * false, so the handler is removed after that one run.
 */
object IdlePreloader : MessageQueue.IdleHandler {
  override fun queueIdle(): Boolean = GlobalTemplateCacheHolder.preload()
}
