/*
 * Orders items by ascending sortOrder, casting both to FormDialogElement, so any other type throws
 * ClassCastException.
 */
package com.evernote.android.ce.formdialogrequest

import com.evernote.android.ce.binding.FormDialogElement
import java.util.Comparator

public class SortOrderComparator<T> : Comparator<T> {
  public override fun compare(a: T, b: T): Int = compareValues((a as FormDialogElement).sortOrder, (b as FormDialogElement).sortOrder)
}
