package actionevent

import com.obnevio.calrazo.dataparser.OffLineMarkParser
import command.CommandListener
import logging3.Timber as Logger

/**
 * Command 113 (offline marks of a file): the parser collects the marks in its shared info; once
 * the status is past 0 (start) and 1 (going on), a copy goes to the event and the shared info is
 * reset. An empty frame reports an empty list.
 */
class FileActionEventListener(private val event: FileIdActionEvent) : CommandListener {

    override fun cmd(): Byte = 113

    override fun onReceive(data: ByteArray?) {
        if (data == null || data.isEmpty()) {
            event.onIds(ArrayList())
            return
        }
        val markInfo = OffLineMarkParser.parseMarkInfo(data)
        if (markInfo.markStatus == 0 || markInfo.markStatus == 1) {
            return
        }
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "[EVER_PIN] - offline marks:${markInfo.markList.size}")
        }
        event.onIds(ArrayList(markInfo.markList))
        markInfo.markStatus = -1
        markInfo.markList.clear()
    }
}
