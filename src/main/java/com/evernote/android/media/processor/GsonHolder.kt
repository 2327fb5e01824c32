package com.evernote.android.media.processor

import com.google.gson.Gson

/**
 * One shared Gson instance serves every read and write of stored items.
 */
object GsonHolder {
    private val gson = Gson()

    fun getGson(): Gson = gson
}
