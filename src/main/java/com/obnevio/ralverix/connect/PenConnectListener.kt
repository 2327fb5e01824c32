package com.obnevio.ralverix.connect

import com.midera.tqlpencomm.bean.PenDot

/**
 * What RalveRixBLService reports to its one listener (RalveRixOfflineController's): each dot, the
 * offline transfer's progress, end and errors, and the code values the pen sends.
 */
interface PenConnectListener {
    /** A realtime dot; uploadLog is the command dispatcher's result for it. */
    fun onPenDot(dot: PenDot, uploadLog: Boolean)

    /** An offline dot with the label of the page it belongs to. */
    fun onPenDotWithPage(dot: PenDot, pageGuid: String?, uploadLog: Boolean)

    /** The offline transfer ended (the pen's completion flag). */
    fun onFinished(interrupted: Boolean)

    /** A command write's result code. */
    fun onSyncError(msgId: Int)

    /** A code value sent by the pen. */
    fun onSyncStep(msgId: Int)

    /** The offline transfer's progress, in percent. */
    fun onProgress(progress: Int)
}
