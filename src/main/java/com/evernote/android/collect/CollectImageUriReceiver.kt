package com.evernote.android.collect

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Below API 24: receives the camera's new-picture broadcast and hands the picture's URI to the
 * collect pipeline. CollectManager enables this receiver only below API 24; from there on
 * CollectImageUriJob watches the media store instead.
 */
class CollectImageUriReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val uri = intent.data ?: return
        CollectManager.create(context).enqueueCollect(CollectType.FULL_PIPELINE, listOf(uri))
    }
}
