package com.obnevio.record.ui

/**
 * What the recorder hands on once a recording is saved: the note's guid and its transcript
 * (null when nothing was transcribed).
 */
data class RecordingArgs(val noteGuid: String, val transcription: String?)
