package com.evernote.util

import logging2.Logger2

/** The shared logger of the activity lifecycle; ActivityLifecycleTracker loads it when activities are created and destroyed. */
object LifecycleLog {
    @JvmField
    val LOGGER: Logger2 = Logger2.forTag("ActivityLifecycle")
}
