/*
 * Kills its own process, then calls System.exit(10), and throws if execution continues.
 */
package app.exit

import android.os.Process

class ProcessExit : Exit {

    override fun exit(): Nothing {
        Process.killProcess(Process.myPid())
        System.exit(10)
        throw AssertionError("shouldn't be reached")
    }
}
