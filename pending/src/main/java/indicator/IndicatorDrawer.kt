/*
 * Chooses a concrete drawer from option d(): 2 gives RectDrawer, 4 gives ScaleDrawer and any other
 * value gives DotDrawer. draw and measure only forward to that drawer. setIndicatorOptions
 * replaces it with a new, unmeasured one.
 */
package indicator

import android.graphics.Canvas
import kr.a_2

class IndicatorDrawer(indicatorOptions: a_2) : Drawer {
  private lateinit var mIDrawer: Drawer

  init {
    initIDrawer(indicatorOptions)
  }

  private fun initIDrawer(indicatorOptions: a_2) {
    mIDrawer = when (indicatorOptions.d()) {
      2 -> RectDrawer(indicatorOptions)
      4 -> ScaleDrawer(indicatorOptions)
      else -> DotDrawer(indicatorOptions)
    }
  }

  override fun draw(canvas: Canvas) {
    mIDrawer.draw(canvas)
  }

  override fun measure(widthMeasureSpec: Int, heightMeasureSpec: Int): BaseDrawer.Size {
    return mIDrawer.measure(widthMeasureSpec, heightMeasureSpec)
  }

  fun setIndicatorOptions(indicatorOptions: a_2) {
    initIDrawer(indicatorOptions)
  }
}
