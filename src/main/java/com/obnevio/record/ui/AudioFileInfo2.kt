/*
 * Pairs an audio hash with its size; toString prints AudioFileInfo.
 */
package com.obnevio.record.ui

data class AudioFileInfo2(val voiceHash: String, val mediaSize: Long) {
    override fun toString(): String = "AudioFileInfo(voiceHash=$voiceHash, mediaSize=$mediaSize)"
}
