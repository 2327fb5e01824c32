/*
 * Holds one integer playback progress value as an event.
 */
package com.obnevio.everscan.ui.audio

import androidx.annotation.Keep

@Keep
class EventPlayProgress(val progress: Int)
