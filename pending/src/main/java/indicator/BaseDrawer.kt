/*
 * Measures an indicator strip and keeps the state that subclasses draw with. measure sets minSize
 * and maxSize from options f() and b() through n_2.c and n_2.e, then fills one reused Size,
 * swapping width and height when g() is 1. Subclasses read minSize and maxSize in draw, so measure
 * must run first; both stay 0 until it does.
 */
package indicator

import android.animation.ArgbEvaluator
import android.graphics.Paint
import kotlin.ranges.n_2
import kr.a_2

abstract class BaseDrawer(val indicatorOptions: a_2) : Drawer {
  private val size = Size()

  val paint = Paint().apply {
    isAntiAlias = true
  }
  var minSize = 0f
    private set
  var maxSize = 0f
    private set
  /**
   * Only animation types 4 and 5 get an evaluator, and they are the only DotDrawer branches that
   * call it; for other types it is null.
   */
  val argbEvaluator = if (indicatorOptions.i() == 4 || indicatorOptions.i() == 5) {
    ArgbEvaluator()
  } else {
    null
  }

  override fun measure(widthMeasureSpec: Int, heightMeasureSpec: Int): Size {
    minSize = n_2.c(indicatorOptions.f(), indicatorOptions.b())
    maxSize = n_2.e(indicatorOptions.f(), indicatorOptions.b())

    if (indicatorOptions.g() == 1) {
      size.setSize(computeDefaultSize(), computeTotalSize())
    } else {
      size.setSize(computeTotalSize(), computeDefaultSize())
    }
    return size
  }

  protected fun isUniform(): Boolean {
    return indicatorOptions.f() == indicatorOptions.b()
  }

  protected open fun computeDefaultSize(): Int {
    val l = indicatorOptions.l()
    return l.toInt() + 3
  }

  private fun computeTotalSize(): Int {
    val coords = indicatorOptions.h()
    // Example: 3 items, k() 10, minSize 8 and maxSize 12 give 20 + 8 + 24 = 52, returned as 58.
    val spaceSize = (coords - 1) * indicatorOptions.k() + minSize + (coords - 1) * maxSize
    // 3px padding on each side
    return spaceSize.toInt() + 6
  }

  inner class Size {
    var width = 0
      private set
    var height = 0
      private set

    fun setSize(width: Int, height: Int) {
      this.width = width
      this.height = height
    }
  }
}
