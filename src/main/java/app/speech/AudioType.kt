/*
 * Integer codes for the audio sources a transcription can come from.
 */
package app.speech

enum class AudioType(val value: Int) {
    AUDIO_REAL_TIME(1),//实时语音转写
    AUDIO_MATERIAL(2),//音频素材转写
    AUDIO_UNO_NOTE(3),
    AUDIO_SUPER_NOTE(4),
}
