/*
 * A Runnable that shows the permission dialog on the given MainActivity when run.
 */
package com.obnevio.main.activity
import com.clj.fastble.utils.EvernoteUtils.showPermissionDialog



class BleStartRunnable(private val activity: MainActivity) : Runnable {

    override fun run() {
        activity.showPermissionDialog()
    }
}
