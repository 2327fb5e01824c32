package com.obnevio.clipper

import java.util.concurrent.Callable

/**
 * Represents the callable issued to update the clip attempt
 * count on the [ClipDraftManager]
 */
class AttemptCountCallable(val owner: ClipDraftManager, val attempt: Int): Callable<Any?>{
    override fun call(): Any? {
        // AttemptCountUpdater runs this on the io scheduler, off the main thread.
        return owner.updateClipAttempt(attempt);
    }

}
