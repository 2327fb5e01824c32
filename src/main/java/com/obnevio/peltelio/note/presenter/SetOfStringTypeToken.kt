/*
 * Keeps the generic type of a nullable set of nullable strings, for Gson.
 */
package com.obnevio.peltelio.note.presenter

import com.google.gson.reflect.TypeToken

class SetOfStringTypeToken : TypeToken<kotlin.collections.Set<String?>?>()
