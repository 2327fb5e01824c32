/*
 * Paints the inherited rectF as a plain rectangle with the shared paint.
 */
package indicator

import android.graphics.Canvas
import kr.a_2

class RectDrawer(options: a_2) : RectBaseDrawer(options) {
  override fun drawShape(canvas: Canvas) {
    canvas.drawRect(rectF, paint)
  }
}
