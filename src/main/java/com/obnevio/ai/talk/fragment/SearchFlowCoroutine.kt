/*
 * Producer body for a callback flow of search text. Each edit refreshes the clear button and the
 * empty view, then sends the text, with null sent as an empty string.
 */
package com.obnevio.ai.talk.fragment

import android.text.TextWatcher
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import org.jetbrains.anko.sdk27.coroutines.textChangedListener

internal suspend fun ProducerScope<String>.searchFlowCoroutine(fragment: BaseAddResFragment<*>) {
  var textWatcher: TextWatcher? = null
  fragment.binding?.etSearch?.textChangedListener {
    textWatcher = this
    afterTextChanged { editable ->
      fragment.updateClearButton()
      fragment.updateEmptyView(editable.isNullOrEmpty())
      send(editable?.toString() ?: "")
    }
  }
  // Keeps the producer open until collection stops, then removes the watcher so the field no
  // longer feeds the closed channel.
  awaitClose {
    textWatcher?.let { fragment.binding?.etSearch?.removeTextChangedListener(it) }
  }
}
