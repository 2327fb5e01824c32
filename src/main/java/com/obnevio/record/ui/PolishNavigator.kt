/*
 * Handles the polish preparation result by starting PolishActivity with the note guid, an optional
 * transcription, the voice hash and the media size, then finishing the recording activity.
 */
package com.obnevio.record.ui

import android.content.Intent

internal class PolishNavigator(private val activity: RecordingActivity) : (Pair<Boolean, AudioFileInfo2?>) -> Unit {
    override fun invoke(args: Pair<Boolean, AudioFileInfo2?>) {
        // Needs both a true flag and non-null file info; otherwise nothing happens and the
        // activity stays open.
        if (args.first && args.second != null) {
            // In polish mode, the activity only finishes and does not launch PolishActivity again.
            if (!activity.isPolish) {
                val guid = activity.args.noteGuid
                val transcription = activity.args.transcription
                val voiceHash = args.second!!.voiceHash
                val mediaSize = args.second!!.mediaSize
                val intent = Intent(activity, PolishActivity::class.java)
                intent.putExtra("note_guid", guid)
                if (transcription != null) {
                    intent.putExtra("transcription", transcription)
                }
                if (voiceHash != null) {
                    intent.putExtra("voice_hash", voiceHash)
                }
                intent.putExtra("media_size", mediaSize)
                activity.startActivity(intent)
            }
            activity.finish()
        }
    }
}
