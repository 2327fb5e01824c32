/*
 * Function object that fills and shows the resource list, or hides it and shows the empty view
 * when the list is null or empty.
 */
package com.obnevio.ai.talk.fragment

import androidx.core.view.isVisible

internal class ListVisibilityHandler<T>(private val fragment: BaseAddResFragment<T>)
    : (List<T>?) -> Unit {

  override fun invoke(list: List<T>?) {
    if (list.isNullOrEmpty()) {
      fragment.binding?.rvResList?.isVisible = false
      fragment.updateEmptyView(true)
    } else {
      fragment.updateEmptyView(false)
      fragment.binding?.rvResList?.isVisible = true
      fragment.setItems(list)
    }
  }
}
