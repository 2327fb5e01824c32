/*
 * Converts dp to pixels using the display density of the Resources held in the Ref.
 */
package com.obnevio.everscan.ui

import android.content.res.Resources
import kotlin.jvm.internal.Ref

internal class DpToPxFunction(
  private val resources: Ref.ObjectRef<Resources?>
) : Function1<Int, Float> {

  override fun invoke(p1: Int): Float {
    // For example, 10 at density 2.0 gives 20.5, since 0.5 is added but the Float is not
    // truncated. A null element throws.
    return p1 * resources.element!!.displayMetrics.density + 0.5f
  }
}
