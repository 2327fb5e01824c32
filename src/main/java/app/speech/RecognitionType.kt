package app.speech

// 1 微信端录音识别 2 笔记端文字识别（如果是手写） 3 音频转写 6 转写机额度中使用
enum class RecognitionType(val value: Int) {
    WX_SPEECH_MP(1),
    PEN(2),
    AUDIO_TRANSCRIPTION(3),
    /**
     * Values skip 4 and 5. TRANSCRIPTION_BY_QUOTA is 6 while its ordinal is 3.
     */
    TRANSCRIPTION_BY_QUOTA(6)
}
