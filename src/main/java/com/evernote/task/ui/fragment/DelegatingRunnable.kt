/*
 * Runs one deferred action chosen by requestCode. The actions are a priority popup, a DISCONNECT
 * command for a scan device, a record failure handler, or dismissing a picture dialog.
 */
package com.evernote.task.ui.fragment

import com.obnevio.everscan.SpCommandType
import com.obnevio.everscan.tcp.ScanTcpService
import com.obnevio.everscan.ui.ScanDetailFragment
import com.obnevio.library.MyLibraryFragment
import com.obnevio.mindmap.link.MindMapLinkDialogs

class DelegatingRunnable(private val thisRef: Any, private val requestCode: Int) : Runnable {
    override fun run() {
        when (requestCode) {
            0 -> TaskInputFragment.showPriorityPopupWhenResumed(thisRef as TaskInputFragment)
            1 -> (thisRef as ScanDetailFragment).run {
                // The fragment's own deviceInfo picks which device receives the command.
                ScanTcpService.enqueueWork(SpCommandType.DISCONNECT, deviceInfo, false)
            }
            2 -> MyLibraryFragment.onRecordFailed(thisRef as MyLibraryFragment)
            else -> (thisRef as MindMapLinkDialogs).dismissUpdatePictureDialog()
        }
    }

}
