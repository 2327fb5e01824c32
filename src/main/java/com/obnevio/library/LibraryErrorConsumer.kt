/*
 * Logs each error it receives with Anko's error extension on the fragment.
 */
package com.obnevio.library

import io.reactivex.functions.Consumer
import org.jetbrains.anko.error

internal class LibraryErrorConsumer(private val fragment: LibraryListFragment) : Consumer<Throwable> {
  override fun accept(e: Throwable) {
    fragment.error(e)
  }
}
