/*
 * An immutable group, child and flat position in an expandable list, with one shared sentinel for
 * "no position".
 */
package com.evernote.ui

internal data class ExpandableListPosition(val group: Int, val child: Int, val flatPos: Int) {
    override fun toString(): String {
        return "Position(group=$group, child=$child, flatPos=$flatPos)"
    }

    companion object {
        val empty get() = EMPTY

        /**
         * The sentinel uses MIN_VALUE for group and child and -1 for flatPos. Data class equality
         * lets callers compare a position against empty.
         */
        private val EMPTY = ExpandableListPosition(Integer.MIN_VALUE, Integer.MIN_VALUE, -1)
    }

}
