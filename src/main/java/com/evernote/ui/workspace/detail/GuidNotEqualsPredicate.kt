/*
 * Returns true for any string that differs from the guid fixed at construction.
 */
package com.evernote.ui.workspace.detail

class GuidNotEqualsPredicate(private val guid: String) : (String) -> Boolean {
    override fun invoke(current: String): Boolean = current != guid
}
