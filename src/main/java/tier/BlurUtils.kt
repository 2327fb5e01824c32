package tier

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Blurred copies of what an activity shows, used as the background of a dialog over it.
 */
object BlurUtils {

    /** The window is drawn at this fraction of its size before blurring, which widens the blur. */
    private const val SCALE = 4

    /**
     * Draws the activity's window into a bitmap a quarter of its size and blurs it with a box of
     * [radius] pixels. Null while the window has no size yet.
     */
    @JvmStatic
    fun blur(activity: Activity, radius: Float): Bitmap? {
        val view = activity.window?.decorView ?: return null
        if (view.width <= 0 || view.height <= 0) {
            return null
        }
        val shot = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(shot))
        val small = Bitmap.createScaledBitmap(shot, max(1, view.width / SCALE), max(1, view.height / SCALE), true)
        if (small !== shot) {
            shot.recycle()
        }
        val r = radius.roundToInt()
        if (r <= 0) {
            return small
        }
        val w = small.width
        val h = small.height
        val pixels = IntArray(w * h)
        small.getPixels(pixels, 0, w, 0, 0, w, h)
        val temp = IntArray(w * h)
        boxPass(pixels, temp, w, h, r, 1, w)
        boxPass(temp, pixels, h, w, r, w, 1)
        val out = if (small.isMutable) small else small.copy(Bitmap.Config.ARGB_8888, true)
        out.setPixels(pixels, 0, w, 0, 0, w, h)
        return out
    }

    /**
     * One pass of the box blur along lines of [length] pixels, [lines] of them: each pixel becomes
     * the mean of the pixels within [r] of it on its line, edges clamped. [step] moves along a
     * line, [stride] from one line to the next.
     */
    private fun boxPass(src: IntArray, dst: IntArray, length: Int, lines: Int, r: Int, step: Int, stride: Int) {
        val size = 2 * r + 1
        for (line in 0 until lines) {
            val base = line * stride
            var a = 0
            var red = 0
            var green = 0
            var blue = 0
            for (i in -r..r) {
                val p = src[base + i.coerceIn(0, length - 1) * step]
                a += p ushr 24
                red += (p shr 16) and 0xff
                green += (p shr 8) and 0xff
                blue += p and 0xff
            }
            for (i in 0 until length) {
                dst[base + i * step] = ((a / size) shl 24) or ((red / size) shl 16) or ((green / size) shl 8) or (blue / size)
                val out = src[base + (i - r).coerceIn(0, length - 1) * step]
                val inn = src[base + (i + r + 1).coerceIn(0, length - 1) * step]
                a += (inn ushr 24) - (out ushr 24)
                red += ((inn shr 16) and 0xff) - ((out shr 16) and 0xff)
                green += ((inn shr 8) and 0xff) - ((out shr 8) and 0xff)
                blue += (inn and 0xff) - (out and 0xff)
            }
        }
    }
}
