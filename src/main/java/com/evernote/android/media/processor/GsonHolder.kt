/*
 * Holds one shared Gson instance; the pipeline uses it to store items.
 */
package com.evernote.android.media.processor

import com.google.gson.Gson

object GsonHolder {
    internal val gson = Gson()

    fun getGson(): Gson = gson
}
