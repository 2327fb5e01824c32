/*
 * Prints any upstream error and turns it into an empty string, which downstream reads as no URL.
 */
package com.evernote.clipper

import io.reactivex.functions.Function

internal class EmptyOnError : Function<Throwable, String> {
    override fun apply(e: Throwable): String {
        e.printStackTrace()
        return ""
    }
}
