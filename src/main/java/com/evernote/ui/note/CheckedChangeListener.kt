/*
 * Callback for a checked flag flipping; implementations must also be Serializable.
 */
package com.evernote.ui.note

import java.io.Serializable

interface CheckedChangeListener : Serializable {
    fun checkedChanged(checked: Boolean)
}
