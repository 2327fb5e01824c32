/*
 * Declares a marker annotation with no parameters, retained at runtime so that reflection can
 * detect it.
 */
package com.obnevio.library.http

@Retention(AnnotationRetention.RUNTIME)
annotation class SyncTag {

    companion object
}
