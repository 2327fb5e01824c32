/*
 * Decodes mark packets with OffLineMarkCodec. Statuses 0 and 1 return without notifying anyone.
 * Any other status delivers a copy of the mark list and then resets the codec's shared markInfo.
 */
package app.calrazo.receive

import app.calrazo.store.codec.OffLineMarkCodec
import com.obnevio.calrazo.bean.OffLineMarkInfo
import logging3.Timber as Logger

class OfflineMarksReceiver(private val marksCallback: MarksCallback) :
    BaseReceiver(113) {

    override fun onReceive(data: ByteArray?) {
        Logger.i { "[EVER_PIN] - onGetOfflineMarksInfo" }

        if (data == null || data.isEmpty()) {
            // Null or empty data reports an empty list and leaves the codec's stored mark info as
            // it is.
            marksCallback.onMarks(ArrayList())
            return
        }

        val markInfo: OffLineMarkInfo = OffLineMarkCodec.instance.decodeOffLineMark(data)
        // For statuses 0 and 1 there is no callback and no reset, so the shared markInfo keeps its
        // contents.
        if (markInfo.markStatus == 0 || markInfo.markStatus == 1) {
            return
        }
        val markList = ArrayList<Long?>()
        // The callback gets its own list, separate from markInfo.markList.
        markList.addAll(markInfo.markList)
        marksCallback.onMarks(markList)
        // reset the collected mark info
        OffLineMarkCodec.markInfo.markStatus = -1
        OffLineMarkCodec.markInfo.markList.clear()
    }
}
