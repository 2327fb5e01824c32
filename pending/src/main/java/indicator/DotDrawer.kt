/*
 * Paints a dot page indicator. Every page first gets a dot in colour e(), spaced f() + k() apart.
 * A selected mark in colour a() is then drawn on top, and i() picks its form: types 0 and 2 slide
 * a dot toward the next page, 3 stretches a rounded rect, and 4 and 5 blend colours through the
 * inherited argbEvaluator using progress j() and position c(). Positions come from minSize, which
 * measure sets.
 */
package indicator

import android.graphics.Canvas
import android.graphics.RectF
import kotlin.ranges.n_2
import kr.a_2

class DotDrawer(options: a_2) : BaseDrawer(options) {
  private val rect = RectF()

  /**
   * The 3 offset on both axes lines each shape up with the 3px padding on each side that the
   * measured sizes include.
   */
  private fun drawDot(canvas: Canvas, x: Float, y: Float, radius: Float) {
    val center = 3f
    canvas.drawCircle((x + center), (y + center), radius, paint)
  }

  override fun draw(canvas: Canvas) {
    val count = indicatorOptions.h()
    // With one page or none, nothing is drawn at all, not even the unselected dots.
    if (count <= 1) {
      return
    }

    val radius = indicatorOptions.f()
    paint.color = indicatorOptions.e()

    for (i in 0 until count) {
      val centerY = minSize / 2f
      val y = indicatorOptions.k() + indicatorOptions.f()
      // Example: f() 8, k() 4 and minSize 8 put the centres at 4, 16 and 28 for three pages.
      val coordX = minSize / 2f + (i * y)
      val coordY = centerY
      drawDot(canvas, coordX, coordY, radius / 2f)
    }

    paint.color = indicatorOptions.a()
    val animType = indicatorOptions.i()
    when (animType) {
      0, 2 -> {
        val selectedPosition = indicatorOptions.c()
        val centerX = minSize / 2f + selectedPosition * (indicatorOptions.f() + indicatorOptions.k())
        val centerY = minSize / 2f
        // The last page wraps to page 0, so distance turns negative and the mark slides back
        // leftward as j() grows; for example, 3 pages with 2 selected give a next position of 0.
        val nextItemPosition = (selectedPosition + 1) % indicatorOptions.h()
        val nectItemX = minSize / 2f + nextItemPosition * (indicatorOptions.f() + indicatorOptions.k())

        val distance = nectItemX - centerX
        val selectedCoordX = centerX + (indicatorOptions.j() * distance)
        val selectedCoordY = centerY
        val selectedRadius = indicatorOptions.b() / 2f

        drawDot(canvas, selectedCoordX, selectedCoordY, selectedRadius)
      }

      3 -> {
        val size = indicatorOptions.f()
        val progress = indicatorOptions.j()
        val selectedPosition = indicatorOptions.c()
        val margin = indicatorOptions.k()
        val interval = indicatorOptions.f() + margin
        val centerX = minSize / 2f + selectedPosition * (indicatorOptions.f() + indicatorOptions.k())

        val progressFirstHalf = n_2.c(((progress - 0.5f) * interval) * 2.0f, 0.0f)
        val rectLeft = centerX + progressFirstHalf - (indicatorOptions.f() / 2f)

        val progressSecondHalf = n_2.e(((progress * interval) * 2.0f), interval)
        val rectRight = centerX + progressSecondHalf + (indicatorOptions.f() / 2f) + 3

        val offsetValue = 3f
        // Kotlin indexed assignment calls RectF.set, giving left rectLeft + 3, top 3, right
        // rectRight and bottom size + 3; rectRight already carries its own + 3.
        rect[(rectLeft + offsetValue), offsetValue, rectRight] = size + (offsetValue)

        canvas.drawRoundRect(rect, size, size, paint)
      }

      4 -> {
        val selectedPosition = indicatorOptions.c()
        val progress = indicatorOptions.j()
        val centerX = minSize / 2f + selectedPosition * (indicatorOptions.f() + indicatorOptions.k())
        val centerY = minSize / 2f

        // At progress 1 the outgoing dot is not repainted, which leaves only the plain dot.
        // Example: b() 12, f() 8 and progress 0.5 give radiusDiff 2 and radius 5.
        if (progress < 1) {
          // The colour moves from a() at progress 0 to e() at progress 1.
          val color = argbEvaluator?.evaluate(progress, indicatorOptions.a(), indicatorOptions.e()) as Int
          paint.color = color

          val radiusDiff = (indicatorOptions.b() / 2f) - (indicatorOptions.f() / 2f)
          val radius = (indicatorOptions.b() / 2f) - (radiusDiff * progress)

          drawDot(canvas, centerX, centerY, radius)
        }
        // On the last page the incoming mark is drawn over the first dot, and its radius moves
        // from maxSize / 2 at progress 0 to minSize / 2 at progress 1.
        if (selectedPosition == indicatorOptions.h() - 1) {
          val color = argbEvaluator?.evaluate(progress, indicatorOptions.e(), indicatorOptions.a()) as Int
          paint.color = color

          val radiusDiff = (minSize / 2f) - (maxSize / 2f)
          val radius = (maxSize / 2f) + (radiusDiff * progress)

          drawDot(canvas, (minSize / 2f), centerY, radius)
        } else {
          if (progress > 0) {
            val color = argbEvaluator?.evaluate(progress, indicatorOptions.e(), indicatorOptions.a()) as Int
            paint.color = color

            val newCenter = centerX + indicatorOptions.k() + indicatorOptions.f()
            val radiusDiff = (indicatorOptions.b() / 2f) - (indicatorOptions.f() / 2f)
            val radius = (indicatorOptions.f() / 2f) + (radiusDiff * progress)

            drawDot(canvas, newCenter, centerY, radius)
          }
        }
      }

      5 -> {
        val selectedPosition = indicatorOptions.c()
        val progress = indicatorOptions.j()
        val centerX = minSize / 2f + selectedPosition * (indicatorOptions.f() + indicatorOptions.k())
        val centerY = minSize / 2f

        val automaticColor = argbEvaluator?.evaluate(progress, indicatorOptions.a(),
                indicatorOptions.e()) as Int
        paint.color = automaticColor
        drawDot(canvas, centerX, centerY, (indicatorOptions.f() / 2f))

        val color = argbEvaluator?.evaluate(1 - progress, indicatorOptions.a(),
                indicatorOptions.e()) as Int
        paint.color = color

        // The target defaults to the first dot so that the last page wraps; every other page uses
        // its right-hand neighbour.
        val nextPosition = 0
        var nextItemCenterX = minSize / 2f + nextPosition * (indicatorOptions.k() + indicatorOptions.f())

        if (selectedPosition != indicatorOptions.h() - 1) {
          nextItemCenterX = centerX + indicatorOptions.k() + indicatorOptions.f()
        }
        val newRadius = indicatorOptions.b() / 2f

        drawDot(canvas, nextItemCenterX, centerY, newRadius)
      }
    }
  }

  override fun computeDefaultSize(): Int {
    return minSize.toInt() + 6
  }
}
