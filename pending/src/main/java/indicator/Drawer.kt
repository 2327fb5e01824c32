/*
 * Common contract for indicator drawers: measure returns the size, and draw paints onto a canvas.
 */
package indicator

import android.graphics.Canvas

interface Drawer {
  fun draw(canvas: Canvas)

  fun measure(widthMeasureSpec: Int, heightMeasureSpec: Int): BaseDrawer.Size
}
