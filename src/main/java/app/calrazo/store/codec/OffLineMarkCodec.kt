/*
 * Decodes an offline mark record: the high nibble of the first byte is the status, and the
 * remaining bytes are 4-byte timestamps. Results go into one OffLineMarkInfo held by the
 * companion, so each call updates and returns that same object and appends to its markList.
 * Timestamps pass through one shared 4-byte buffer.
 */
package app.calrazo.store.codec

import com.obnevio.calrazo.bean.OffLineMarkInfo
import logging3.Timber as Logger

class OffLineMarkCodec :Codec<OffLineMarkInfo>() {
  /**
     * 获取离线锚点信息,。 先byte
     */
    fun decodeOffLineMark(byteArray: ByteArray): OffLineMarkInfo {
        if(byteArray.isEmpty()){
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "[EVER_PIN] - mark data is empty")
            }
            return markInfoLazy.value
        }
        // 解析第一个byte
        val markStatus = byteArray[0].toInt() and 0xF0 shr 4
        markInfoLazy.value.markStatus = markStatus

        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "[EVER_PIN] - mark status:$markStatus")
        }
        // 去除第一个byte
        val realDataBytes: ByteArray = byteArray.copyOfRange(1, byteArray.size)
         if(realDataBytes.isEmpty()){
            return markInfoLazy.value
        }

        // Statuses 0 to 2 parse timestamps the same way; any other status only records the status.
        when(markStatus){
            0 -> {
                parseMarks(realDataBytes)
            }
            1 -> {
                parseMarks(realDataBytes)
            }
            2 -> {
                parseMarks(realDataBytes)
            }
            else ->{
            }
        }
        return markInfoLazy.value
    }

    /**
     * 根据data 解析出 mark
     */
    private fun parseMarks(dataBytes: ByteArray) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "[EVER_PIN] - " + " mark info size:" + dataBytes.size)
        }
        // Lengths that are not a positive multiple of 4 add no marks, for example 10 bytes.
        if ((dataBytes.size < 4) or ((dataBytes.size % 4) != 0)) {
            return
        }
         var index = 0
        // Each pass moves index 4 ahead and decodes the 4 bytes just behind it, so 8 bytes give
        // two timestamps, each stored times 1000.
        while (index < dataBytes.size) {
            index += 4
            if ((index % 4) == 0) {
               System.arraycopy(dataBytes, index - 4, timestampBuffer, 0, timestampBuffer.size)
                val timestamp = LongCodec.decodeLong(timestampBuffer)
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "[EVER_PIN] - " + "offline mark:" + timestamp)
                }
                markInfoLazy.value.markList.add(timestamp * 1000)
            }
        }
    }

    companion object {
        private val codecLazy = lazy {
            OffLineMarkCodec()
        }

        private val markInfoLazy = lazy { OffLineMarkInfo() }

        val instance
        get() = codecLazy.value

        val markInfo
        get() = markInfoLazy.value

        private val timestampBuffer = ByteArray(4)

    }

}
