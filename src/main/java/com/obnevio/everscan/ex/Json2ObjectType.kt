/*
 * Gson TypeToken subclass that captures the type Any for reflection-based parsing.
 */
package com.obnevio.everscan.ex

import com.google.gson.reflect.TypeToken

class Json2ObjectType : TypeToken<Any>() {
}
