/*
 * Collects stateless helpers: XML escaping of text, hex formatting of bytes, stitching a grid of
 * bitmap tiles into one bitmap, bitwise flag arithmetic, choosing pending-intent mutability flags
 * by API level, a scaled Euclidean matrix norm and mapping a linked notebook to a note row. Each
 * function works only on its arguments, and addFlagsForSdk also reads the running SDK level.
 */
package com.clj.fastble.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.os.Build
import app.image.LinkedNotebook
import app.note.cursor.NoteRow
import app.types.NotebookType
import org.ejml.dense.row.CommonOps_DDRM as DataLossReportConverters
import logging3.Timber as LogDispatcher
import org.ejml.data.DMatrixD1 as DenseMatrix

public object GeneralUtils {
  // HTML utility functions
  @JvmStatic
  public fun CharSequence?.escapeXml(): CharSequence {
    val out = StringBuilder()
    // A null receiver yields an empty builder rather than null.
    if (this != null) {
      val len = this.length
      var i = 0
      while (i < len) {
        val c = this[i++]
        val nextIsSpace = if (i < len) this[i] == ' ' else false
        when (c) {
          '<' -> out.append("")
          '>' -> out.append("")
          '&' -> out.append("")
          '"' -> out.append("&quot;")
          '\'' -> out.append("&apos;")
          ' ' -> if (nextIsSpace) out.append("") else out.append(c)
          else -> {
            // Any UTF-16 unit above 0x7F becomes a decimal character reference, so 'é' with code
            // 233 becomes "&#233;".
            if (c.code > 0x7F) out.append("&#").append(c.code.toString(10)).append(';') else out.append(c)
          }
        }
      }
    }
    return out
  }

  // Hex conversion utilities
  @JvmStatic
  public fun ByteArray?.bytesToHexString(addSpace: Boolean): String? {
    // Null or empty input returns null, not an empty string.
    if (this == null || this.size < 1) return null
    val sb = StringBuilder()
    for (i in this.indices) {
      var hex = Integer.toHexString(this[i].toInt() and 0xFF)
      if (hex.length == 1) {
        hex = "0" + hex
      }
      sb.append(hex)
      if (addSpace) sb.append(" ")
    }
    // trim removes the trailing space, so with addSpace the bytes 0x0a and 0xff give "0a ff".
    return sb.toString().trim()
  }


  // Bitmap utilities
  /** Takes in bitmaps and stitches them together into a single bitmap. */
  @JvmStatic
  public fun List<List<Any?>>.stitchBitmaps(
    columnCount: Int,
    lastColumnWidth: Int,
    rowCount: Int,
    lastRowHeight: Int,
    bitmapWidth: Int,
    bitmapHeight: Int
  ): Bitmap? {
    // The target is allocated first, and if memory runs out the error is logged and null is
    // returned without drawing.
    val bitmap = try {
      Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888)
    } catch (e: OutOfMemoryError) {
      LogDispatcher.log(6, null, e, null)
      return null
    }

    val canvas = Canvas(bitmap)
    val paint = Paint()
    for (vertical in 0 until rowCount) {
      for (horizontal in 0 until columnCount) {
        // Every cell must hold a Bitmap or the cast throws, and positions assume each tile has the
        // size of the current tile.
        val image = this[vertical][horizontal] as Bitmap
        val mod_height = vertical == rowCount - 1 && lastRowHeight > 0
        val mod_width = horizontal == columnCount - 1 && lastColumnWidth > 0
        val rect1: Rect
        val rect2: RectF
        if (mod_width || mod_height) {
          // Partial edge tiles take their bottom and right part. For a 100-pixel tile with
          // lastColumnWidth 30, the source is x 70 to 100 and the destination is columnIndex*100
          // to columnIndex*100+30.
          val offset_height = if (mod_height) {
            image.height - lastRowHeight
          } else 0
          val offset_width = if (mod_width) {
            image.width - lastColumnWidth
          } else 0
          rect1 = Rect(
            offset_width, offset_height,
            image.width,
            image.height
          )
          rect2 = RectF(
            (horizontal * image.width).toFloat(), (vertical * image.height).toFloat(),
            (horizontal * image.width + if (mod_width) lastColumnWidth else image.width).toFloat(),
            (vertical * image.height + if (mod_height) lastRowHeight else image.height).toFloat()
          )
        } else {
          rect1 = Rect(
            0, 0,
            image.width,
            image.height
          )
          rect2 = RectF(
            (horizontal * image.width).toFloat(), (vertical * image.height).toFloat(),
            ((horizontal + 1) * image.width).toFloat(), ((vertical + 1) * image.height).toFloat()
          )
        }
        canvas.drawBitmap(image, rect1, rect2, paint)
      }
    }
    return bitmap
  }

  // Flag manipulation utilities
  @JvmStatic
  public fun combineFlags(flags: Int, vararg with: Int): Int {
    var newFlags = flags
    for (f in with) {
      // ORs each mask in, so combineFlags(0b0001, 0b0100) gives 0b0101.
      newFlags = newFlags or f
    }
    return newFlags
  }

  @JvmStatic
  public fun clearFlags(flags: Int, vararg removing: Int): Int {
    var newFlags = flags
    for (f in removing) {
      // ANDs with each inverted mask, so clearFlags(0b0111, 0b0010) gives 0b0101.
      newFlags = newFlags and f.inv()
    }
    return newFlags
  }

  @JvmStatic
  public fun hasAllFlags(flags: Int, vararg checks: Int): Boolean {
    for (f in checks) {
      // Each mask must be fully present, and with no masks the result is true.
      if ((flags and f) != f) {
        return false
      }
    }
    return true
  }

  @JvmStatic
  public fun hasAnyFlag(flags: Int, vararg checks: Int): Boolean {
    for (f in checks) {
      // A mask matches only if all its bits are set, so flags 0b0100 with mask 0b0110 does not
      // match, a zero mask always matches, and no masks gives false.
      if ((flags and f) == f) {
        return true
      }
    }
    return false
  }

  @JvmStatic
  public fun addFlagsForSdk(flags: Int, mutable: Boolean): Int {
    // Below API 23 no mutability flag is added. FLAG_MUTABLE is added only from 31, while
    // FLAG_IMMUTABLE is added from 23 for non-mutable requests.
    if (Build.VERSION.SDK_INT < 23) return flags
    var _flags: Int = flags
    if (mutable) {
      if (Build.VERSION.SDK_INT >= 31) {
        _flags = _flags or (1 shl 25) // FLAG_MUTABLE
      }
    } else {
      _flags = _flags or (1 shl 26)  // FLAG_IMMUTABLE
    }
    return _flags
  }

  @JvmStatic
  public fun DenseMatrix.computeNorm(): Double {
    val max = DataLossReportConverters.elementMaxAbs(this)
    // An all-zero or empty matrix returns 0 before dividing by max.
    if (max == 0.0) return 0.0
    var sum = 0.0
    for (i in 0 until this.getNumElements()) {
      // Scaling by the largest magnitude keeps the squares in range. For elements 3 and 4 the max
      // is 4, the sum is 0.5625+1 = 1.5625, and sqrt gives 1.25, times 4 is 5.
      val value = this.get(i) / max
      sum += value * value
    }
    return Math.sqrt(sum) * max
  }

  /**
   * Copies the notebook fields into a NoteRow, with sharedNotebookGlobalId going to shareKey and
   * remoteSource marked with the linked-notebook type value.
   */
  @JvmStatic
  public fun LinkedNotebook.toLinkedNotebookRecord(): NoteRow = NoteRow(
    guid = guid,
    usn = this.updateSequenceNum,
    shareName = shareName,
    userName = username,
    shardId = shardId,
    shareKey = sharedNotebookGlobalId,
    uri = uri,
    notestoreUrl = noteStoreUrl,
    webPrefixUrl = webApiUrlPrefix,
    stack = stack,
    businessId = businessId,
    remoteSource = NotebookType.LINKED_NOTEBOOK.value
  )
}
