package com.evernote.util

import org.json.JSONObject

/**
 * Builds the JSON object handed to the note editor's JavaScript, one attribute at a time, in
 * the order they are put.
 */
class AttributeMap private constructor() {

    private val json = JSONObject()

    /**
     * Nested AttributeMaps, maps, collections and arrays become JSON; null becomes JSON null.
     */
    fun put(key: String, value: Any?): AttributeMap = apply {
        json.put(key, if (value is AttributeMap) value.build() else JSONObject.wrap(value) ?: JSONObject.NULL)
    }

    /** map[key] = value: the same as [put]. */
    operator fun set(key: String, value: Any?) {
        put(key, value)
    }

    fun putString(key: String, value: String?): AttributeMap = apply {
        json.put(key, value ?: JSONObject.NULL)
    }

    /** Puts [value] as it is, with no conversion. */
    fun putRaw(key: String, value: Any?): AttributeMap = apply {
        json.put(key, value)
    }

    /** A copy, so later puts don't change what was built. */
    fun build(): JSONObject = JSONObject(json.toString())

    override fun toString(): String = json.toString()

    companion object {

        @JvmStatic
        fun create(): AttributeMap = AttributeMap()

        /** The JSON object with the one attribute [key]. */
        @JvmStatic
        fun of(key: String, value: Any?): JSONObject = create().put(key, value).build()
    }
}
