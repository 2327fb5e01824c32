/*
 * Suspending fragment extension whose only step is calling the fragment's onAddClick.
 */
package com.obnevio.peltelio.note

internal suspend fun PelteLioFragment.InitCoroutine() {
    onAddClick()
}
