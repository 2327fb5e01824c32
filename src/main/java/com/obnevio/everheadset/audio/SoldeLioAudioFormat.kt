/*
 * Mutable audio settings: 8000 Hz mono input and 8000 Hz output by default.
 */
package com.obnevio.everheadset.audio

import androidx.annotation.Keep

@Keep
class SoldeLioAudioFormat {
    var inSampleRate = 8000
    var channelCount = 1
    //out  录音对外：采样率/比特率/质量
    var outSampleRate = 8000
    var mp3OutBitrate = 16
    var quality = 7
}
