package transcription

/** Told when a material transcription request is about to be sent. */
interface StartCallback {
    fun onStart()
}
