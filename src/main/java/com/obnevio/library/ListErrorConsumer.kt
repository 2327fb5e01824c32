/*
 * Logs each error it receives, which may be null, through the fragment with Anko.
 */
package com.obnevio.library

import io.reactivex.functions.Consumer
import org.jetbrains.anko.error

internal class ListErrorConsumer(private val fragment: LibraryListFragment):Consumer<Throwable> {
  override fun accept(e: Throwable?) {
    fragment.error(e)
  }
}
