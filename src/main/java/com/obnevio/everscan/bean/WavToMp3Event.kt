/*
 * Wraps one Material as the payload of a WAV-to-MP3 event.
 */
package com.obnevio.everscan.bean

import androidx.annotation.Keep
import com.obnevio.library.bean.Material

@Keep
class WavToMp3Event(var material: Material)
