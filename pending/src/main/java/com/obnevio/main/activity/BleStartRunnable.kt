package com.obnevio.main.activity

import com.clj.fastble.utils.a_2

/**
 * Keeps a strong reference to the activity for as long as the runnable is held.
 */
class BleStartRunnable(private val activity: MainActivity) : Runnable {

    override fun run() {
        a_2.s(activity)
    }
}
