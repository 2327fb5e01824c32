/*
 * Reports selection state as three nullable flags, any of which may be null.
 */
package app.callback2

interface SelectionListener {
    fun onSelectionChanged(noSelect: Boolean?, selectAll: Boolean?, hasChange: Boolean?)
}
