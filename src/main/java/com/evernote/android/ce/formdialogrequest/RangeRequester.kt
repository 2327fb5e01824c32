/*
 * Orders elements by sortOrder; both arguments must be FormDialogElement instances, or the cast
 * throws ClassCastException.
 */
package com.evernote.android.ce.formdialogrequest

import com.evernote.android.ce.binding.FormDialogElement

/**
 * Orders [FormDialogElement]s by their sort order.
 */
class RangeRequester<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int =
        compareValues((o1 as FormDialogElement).sortOrder, (o2 as FormDialogElement).sortOrder)
}
