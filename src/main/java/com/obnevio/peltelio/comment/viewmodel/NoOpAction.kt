/*
 * Empty callback, used as a default when a caller has nothing to run.
 */
package com.obnevio.peltelio.comment.viewmodel

internal val NoOpAction: () -> Unit = {}
