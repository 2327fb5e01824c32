/*
 * Asks AudioRecord once per instance for the minimum capture buffer size at 16 kHz mono 16-bit
 * PCM.
 */
package com.obnevio.audiotranscribe.realtime

import android.media.AudioFormat
import android.media.AudioRecord

class AudioBufferConfig {
    internal val bufferSize: Int = AudioRecord.getMinBufferSize(
        /* sampleRateInHz = */ 16000,
        /* channelConfig = */ AudioFormat.CHANNEL_IN_MONO,
        /* audioFormat = */ AudioFormat.ENCODING_PCM_16BIT,
    )

    fun getBufferSize(): Int = bufferSize
}
