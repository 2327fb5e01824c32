package com.obnevio.calrazo.ui

import com.obnevio.library.bean.TranslateText
import java.util.Queue

/**
 * Holds the translation queue step shared by the CalraZo real-time pages.
 */
class TranslateTextFragment {
    companion object {
        /**
         * Finishes every translation still waiting: the queued texts leave the queue with their
         * fields as they are, so the shown list no longer stops at the first of them.
         */
        @JvmStatic
        fun finishAllTranslateQueue(queue: Queue<TranslateText>): Int {
            var finished = 0
            while (queue.poll() != null) {
                finished++
            }
            return finished
        }
    }
}
