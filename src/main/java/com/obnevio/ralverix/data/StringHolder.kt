/*
 * Open base class holding a private fixed text field with no accessors.
 */
package com.obnevio.ralverix.data

open class StringHolder {
    private val text: String = ""
}
