/*
 * Turns an event name and an optional JSON payload into a graph event object, using a
 * name-to-class map built once from the registered event names.
 */
package app.graph.events

import android.text.TextUtils
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

class GraphEventRegistry {
    companion object {
        @JvmField
        val instance: GraphEventRegistry? = null

        private val moshi: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        private val eventClassesByName: MutableMap<String, Class<out GraphEvent>> = mutableMapOf()

        init {
            GraphEvent.subClasses.forEach { clazz ->
                eventClassesByName[GraphEventNames.getEventName(clazz)] = clazz
            }
        }

        @JvmStatic
        fun createEventFromJson(name: String?, json: String?): GraphEvent? {
            // An unknown or null name gives null.
            val clazz = eventClassesByName[name] ?: return null
            // Empty or null JSON builds the class with its no-argument constructor; otherwise
            // Moshi, with Kotlin reflection, parses the payload into that class.
            return if (TextUtils.isEmpty(json)) {
                clazz.newInstance()
            } else {
                moshi.adapter(clazz).fromJson(json!!)
            }
        }
    }
}
