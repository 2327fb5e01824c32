/*
 * Holds a fixed palette of task-list colors and maps a stored color value to an entry by its
 * mainColor. It also splits an int into red, green and blue bytes, rebuilds an opaque ARGB value
 * from them, and draws an outlined dot bitmap in a given color.
 */
package com.evernote.task.ui.presenter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.GradientDrawable
import androidx.core.content.ContextCompat
import com.evernote.Evernote
import com.evernote.ui.helper.DisplayUtils
import com.obnevio.R

object TaskListColors {

  /**
   * Returned for 0 by findColor and for unmatched values by findColorOrDefault.
   */
  val defaultColor = TaskListColor(R.color.task_list_yellow_main, R.color.task_list_yellow_fill,
    R.color.task_list_yellow_stroke, R.color.task_list_yellow_text)

  /**
   * If two entries shared a mainColor, findColor would return the earlier one.
   */
  val colors: ArrayList<TaskListColor> = arrayListOf(
    defaultColor,
    TaskListColor(R.color.task_list_orange_main, R.color.task_list_orange_fill,
      R.color.task_list_orange_stroke, R.color.task_list_orange_text),
    TaskListColor(R.color.task_list_red_main, R.color.task_list_red_fill,
      R.color.task_list_red_stroke, R.color.task_list_red_text),
    TaskListColor(R.color.task_list_pink_main, R.color.task_list_pink_fill,
      R.color.task_list_pink_stroke, R.color.task_list_pink_text),
    TaskListColor(R.color.task_list_purple_main, R.color.task_list_purple_fill,
      R.color.task_list_purple_stroke, R.color.task_list_purple_text),
    TaskListColor(R.color.task_list_blue_main, R.color.task_list_blue_fill,
      R.color.task_list_blue_stroke, R.color.task_list_blue_text),
    TaskListColor(R.color.task_list_green_main, R.color.task_list_green_fill,
      R.color.task_list_green_stroke, R.color.task_list_green_text),
    TaskListColor(R.color.task_list_brown_main, R.color.task_list_brown_fill,
      R.color.task_list_brown_stroke, R.color.task_list_brown_text)
  )

  @JvmStatic
  fun findColorOrDefault(color: Int): TaskListColor {
    return findColor(color) ?: defaultColor
  }

  @JvmStatic
  fun findColor(color: Int): TaskListColor? {
    return runCatching {
      // Zero means no stored color and maps straight to the default.
      if (color == 0) return@runCatching defaultColor
      // No match yields null; runCatching also turns any exception into null, which
      // findColorOrDefault then replaces with defaultColor.
      return@runCatching colors.find {
        it.mainColor == color
      }
    }.getOrNull()
  }

  /**
   * 将 int 数据转换为 android 上的 argb 色值，alpha 固定为 0xFF
   */
  fun Int.toArgb(): Int {
    val result = this.splitRgb()
    // Kotlin infix functions share one precedence and bind left to right, so each byte is masked
    // before shifting; e.g. 0x123456 becomes bytes 0x12, 0x34, 0x56 and then 0xFF123456.
    return (0xFF shl 24) or
        (result[0] and 0xFF shl 16) or
        (result[1] and 0xFF shl 8) or
        (result[2] and 0xFF)
  }

  /**
   * 将色值不同方位上的值还原为 r, g, b
   */
  fun Int.splitRgb(): IntArray {
    // Shifting then masking keeps each channel in 0..255 and drops any top byte, so an input with
    // bytes 80 FF 00 10 gives [255, 0, 16].
    val r = (this shr 16) and 0xFF
    val g = (this shr 8) and 0xFF
    val b = this and 0xFF
    return runCatching {
      return@runCatching intArrayOf(r, g, b)
    }.getOrDefault(intArrayOf(0, 0, 0))
  }

  private val smallDotSize by lazy(LazyThreadSafetyMode.NONE) {
    // 日程列表中小圆点 Drawable 的尺寸
    DisplayUtils.dpToPx(Evernote.getAppContext(), 10)
  }

  private val largeDotSize by lazy(LazyThreadSafetyMode.NONE) {
    // 日程列表中小圆点 Bitmap 的尺寸
    DisplayUtils.dpToPx(Evernote.getAppContext(), 12)
  }

  /**
   * 创建一个彩色图片
   */
  @JvmStatic
  fun createColorDotBitmap(context: Context, color: Int): Bitmap {

    val gradientDrawable = GradientDrawable()
    gradientDrawable.shape = GradientDrawable.OVAL
    gradientDrawable.cornerRadius = DisplayUtils.dpToPx(context, 20).toFloat()
    // 圆点描边颜色
    gradientDrawable.setStroke(DisplayUtils.dpToPx(context, 1), ContextCompat.getColor(context, color))
    // 圆点填充颜色
    gradientDrawable.setColor(ContextCompat.getColor(context, R.color.calendar_task_unfinish_fill_color))
    gradientDrawable.setSize(smallDotSize, smallDotSize)

    // Offset that centers the smaller oval in the larger bitmap; with sizes 12 and 10 it is 1, so
    // the bounds run from 1 to 11.
    val space = (largeDotSize - smallDotSize) / 2
    val mileBitmap = Bitmap.createBitmap(largeDotSize, largeDotSize, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(mileBitmap)
    gradientDrawable.setBounds(space, space, largeDotSize - space, largeDotSize - space)

    gradientDrawable.draw(canvas)

    return mileBitmap
  }
}
