/*
 * A single-method contract for anything that can be told to refresh.
 */
package com.obnevio.library

interface Refreshable {
    fun refresh()
}
