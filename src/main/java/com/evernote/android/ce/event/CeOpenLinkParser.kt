/*
 * Turns a JSON string into a CeOpenLink through Moshi's adapter for that class, or returns null.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.Moshi

/**
 * Open link parser
 */
class CeOpenLinkParser(private val moshi: Moshi) {

    fun parse(data: String): CeOpenLink? {
        return moshi.adapter(CeOpenLink::class.java).fromJson(data)
    }
}
