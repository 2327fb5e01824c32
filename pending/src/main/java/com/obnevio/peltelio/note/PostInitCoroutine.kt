/*
 * Fragment extension whose only step is calling onKeyboardSelection on the fragment.
 */
package com.obnevio.peltelio.note

internal fun PelteLioFragment.PostInitCoroutine() {
    onKeyboardSelection()
}
