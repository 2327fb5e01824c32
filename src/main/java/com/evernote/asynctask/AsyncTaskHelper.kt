@file:JvmName("AsyncTaskHelper")

package com.evernote.asynctask

import android.os.Bundle
import com.google.gson.JsonObject
import com.obnevio.ralverix.RalveRixSubscriber
import io.reactivex.internal.operators.observable.ObservableCreate
import java.util.Objects
import kotlin.jvm.internal.Intrinsics

fun jsonTokenValues(): IntArray = intArrayOf(1, 2, 3, 4, 5, 6, 7, 8, 9, 10)

fun bundleWithString(key: String?, value: String?): Bundle = Bundle().apply {
    putString(key, value)
}

fun createGsonObject(value: String?, parameterName: String?): JsonObject {
    // Throws when value is null. Otherwise value is not used, and an empty JsonObject is returned.
    Intrinsics.checkNotNullParameter(value, parameterName)
    return JsonObject()
}

fun createObservable(subscriber: RalveRixSubscriber) = io.reactivex.plugins.RxJavaPlugins.onAssembly(ObservableCreate(subscriber))

// Web clip draft states are numbered from 1.
fun mitaNoStateName(state: Int): String = when (state) {
    // Any number outside 1 to 3 throws NullPointerException. This is the inverse of
    // mitaNoStateValueOf.
    1 -> "POST_CLIP"
    2 -> "POST_CLIP_ABSTRACT_DISABLED"
    3 -> "FAILED"
    else -> throw NullPointerException()
}

fun jsonTokenName(token: Int): String = when (token) {
    // Tokens run from 1 to 10. Any other number returns the literal text "null" and does not
    // throw.
    1 -> "BEGIN_ARRAY"
    2 -> "END_ARRAY"
    3 -> "BEGIN_OBJECT"
    4 -> "END_OBJECT"
    5 -> "NAME"
    6 -> "STRING"
    7 -> "NUMBER"
    8 -> "BOOLEAN"
    9 -> "NULL"
    10 -> "END_DOCUMENT"
    else -> "null"
}

fun mitaNoStateValueOf(state: String?): Int {
    // A null name fails here with "Name is null" before matching. An unknown name throws
    // IllegalArgumentException.
    Objects.requireNonNull(state, "Name is null")
    return when (state) {
        "POST_CLIP" -> 1
        "POST_CLIP_ABSTRACT_DISABLED" -> 2
        "FAILED" -> 3
        else -> throw IllegalArgumentException("No enum constant com.obnevio.clipper.MitaNoDraft.State.$state")
    }
}
