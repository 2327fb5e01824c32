package com.evernote.util

import org.json.JSONObject

/**
 * Builds a JSONObject one entry at a time, for the data sent with an editor command.
 */
class JsonBuilder private constructor() {

    private val json = JSONObject()

    /** Adds or replaces key; a null value takes the key away. */
    fun put(key: String, value: Any?): JsonBuilder {
        json.put(key, value)
        return this
    }

    fun build(): JSONObject = json

    override fun toString(): String = json.toString()

    companion object {
        @JvmStatic
        fun create(): JsonBuilder = JsonBuilder()

        /** An object of the one entry. */
        @JvmStatic
        fun of(key: String, value: Any?): JSONObject = create().put(key, value).build()
    }
}
