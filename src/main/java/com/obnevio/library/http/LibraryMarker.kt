/*
 * Declares an empty marker annotation that is kept at runtime, so reflection can see it.
 */
package com.obnevio.library.http

@Retention(AnnotationRetention.RUNTIME)
annotation class LibraryMarker {
    companion object
}
