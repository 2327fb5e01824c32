package com.evernote

import android.content.Context
import app.net.callback.ResponseHandler
import logging2.Logger2
import org.json.JSONObject

/**
 * Handles the answer to the start's "new liked counter" request: how many new likes the user's
 * published notes got. The body is `{"counter": n}`, as for the followers' new counter; the count
 * is kept in the app preferences beside the profile's published and saved counts.
 */
class Card(private val context: Context) : ResponseHandler() {

    override fun onSuccess(statusCode: Int, body: String?) {
        // Only HTTP 200 with a non-empty body is read; anything else keeps the stored count.
        if (statusCode != 200 || body.isNullOrEmpty()) {
            LOGGER.info("new liked counter: no result ($statusCode)")
            return
        }
        val counter = JSONObject(body).getInt("counter")
        LOGGER.info("new liked counter: $counter")
        AppPreferences.getAppPreferences(context).edit().putInt(KEY_NEW_LIKED_COUNTS, counter).apply()
    }

    override fun onFailure(statusCode: Int, message: String?) {
        LOGGER.info("new liked counter failed: $statusCode $message")
    }

    companion object {
        private val LOGGER = Logger2.forClass(Card::class.java)

        const val KEY_NEW_LIKED_COUNTS = "pref_key_new_liked_counts"
    }
}
