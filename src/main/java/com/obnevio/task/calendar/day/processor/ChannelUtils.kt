/*
 * Collects unrelated helpers: a padded hit test for events, a channel factory that maps capacity
 * and overflow settings onto the public Channel factory, row-major multiply-accumulate kernels
 * over flat double arrays with start offsets, stream copying, a cancellable delay, view and dialog
 * helpers, and analytics wrappers. The functions keep no shared state of their own. readAllBytes
 * relies on this file's copyTo, delay relies on the delay property of CoroutineContext, and the
 * two track helpers both go through trackEvent.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(InternalCoroutinesApi::class)

package com.obnevio.task.calendar.day.processor

import android.app.ProgressDialog
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import com.evernote.client.tracker.Tracker as EventTracker
import com.evernote.ui.BetterFragmentActivity
import com.obnevio.R
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.DefaultDelay
import kotlinx.coroutines.Delay
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.BufferOverflow.DROP_OLDEST
import kotlinx.coroutines.channels.BufferOverflow.SUSPEND
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.Channel.Factory.BUFFERED
import kotlinx.coroutines.channels.Channel.Factory.CHANNEL_DEFAULT_CAPACITY
import kotlinx.coroutines.channels.Channel.Factory.CONFLATED
import kotlinx.coroutines.channels.Channel.Factory.RENDEZVOUS
import kotlinx.coroutines.channels.Channel.Factory.UNLIMITED
import kotlinx.coroutines.suspendCancellableCoroutine
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.io.OutputStream
import org.ejml.data.DMatrixD1 as f_2
import org.ejml.data.Matrix as s_2

open class ChannelUtils {
    /**
     * Determines whether [event]'s bounds, widened by 30 on each side, intersect [rect].
     *
     * @param event The scheduled event.
     * @param rect An aim area.
     */
    open fun isNearby(event: Event, rect: Rect): Boolean {
        // The left and top tests are strict while the right and bottom tests are inclusive. With
        // rect.left 100, an event whose right is 70 still matches, since 70 + 30 >= 100. With
        // rect.right 100, an event whose left is 130 does not match, since 130 - 30 < 100 is
        // false.
        return event.left - 30.0F < rect.right && event.right + 30.0F >= rect.left &&
            event.top - 30.0F < rect.bottom && event.bottom + 30.0F >= rect.top
    }
}
// The channel classes of older kotlinx.coroutines that createChannel picks, made through the
// public Channel factory of the version on the class path (it picks the same way).
private fun <E> RendezvousChannel(onUndeliveredElement: ((E) -> Unit)?): Channel<E> =
  Channel(RENDEZVOUS, SUSPEND, onUndeliveredElement)
private fun <E> ArrayChannel(capacity: Int, onBufferOverflow: BufferOverflow, onUndeliveredElement: ((E) -> Unit)?): Channel<E> =
  Channel(capacity, onBufferOverflow, onUndeliveredElement)
private fun <E> ConflatedChannel(onUndeliveredElement: ((E) -> Unit)?): Channel<E> =
  Channel(CONFLATED, SUSPEND, onUndeliveredElement)
private fun <E> LinkedListChannel(onUndeliveredElement: ((E) -> Unit)?): Channel<E> =
  Channel(UNLIMITED, SUSPEND, onUndeliveredElement)
/**
 * The special capacity constants are matched first, and any other value, such as 5, falls to the
 * else branch.
 */
fun <E> createChannel(
  capacity: Int = RENDEZVOUS,
  onBufferOverflow: BufferOverflow = SUSPEND,
  onUndeliveredElement: ((E) -> Unit)? = null
): Channel<E> =
  when (capacity) {
    RENDEZVOUS -> {
      // A rendezvous channel has no slot to drop from, so a drop policy gets a one-slot buffer to
      // act on.
      if (onBufferOverflow == SUSPEND)
        RendezvousChannel(onUndeliveredElement)
      else
        ArrayChannel(
          1,
          onBufferOverflow,
          onUndeliveredElement
        )
    }
    CONFLATED -> {
      // require throws IllegalArgumentException when CONFLATED is paired with a drop policy.
      require(onBufferOverflow == SUSPEND) { "CONFLATED capacity cannot be used with non-default onBufferOverflow" }
      ConflatedChannel(onUndeliveredElement)
    }
    UNLIMITED -> LinkedListChannel(onUndeliveredElement) // ignores onBufferOverflow
    // BUFFERED gets the default capacity only with SUSPEND; with a drop policy it gets a single
    // slot.
    BUFFERED -> ArrayChannel( // uses default capacity with SUSPEND
      if (onBufferOverflow == SUSPEND) CHANNEL_DEFAULT_CAPACITY else 1,
      onBufferOverflow,
      onUndeliveredElement
    )
    else -> {
      // One slot with DROP_OLDEST keeps only the newest element, which is conflation, so it maps
      // to ConflatedChannel; one slot with DROP_LATEST stays an ArrayChannel.
      if (capacity == 1 && onBufferOverflow == DROP_OLDEST)
        ConflatedChannel(onUndeliveredElement)
      else
        ArrayChannel(capacity, onBufferOverflow, onUndeliveredElement)
    }
  }
/*
 * Computes the following:
 *
 * C[ci:ci+rows*cols] -= A[ai:ai+rows*mid] * B[bi:bi+mid*cols]
 */
fun subtractMatrixProduct(A: DoubleArray, B: DoubleArray, C: DoubleArray, ai: Int, bi: Int, ci: Int, rows: Int, mid: Int, cols: Int) {

  // Row i of C starts at ci + cols*i and row i of A starts at ai + mid*i. For example, rows=1,
  // mid=2 and cols=1 with A=[2,3], B=[4,5] and C=[30] leave C=[30-8-15]=[7]. Any dimension of 0
  // leaves C unchanged.
  for (i in 0 until rows) {
      val C_index = ci + cols * i
      val C_end = C_index + cols

      val A_index = ai + mid * i
      val A_end = A_index + mid

      for (j in A_index until A_end) {
          val A_element = A[j]
          // The B row used is the one whose index equals the A column (j - A_index); it is walked
          // in step with the C row.
          var B_index = bi + cols * (j - A_index)

          for (k in C_index until C_end) {
              C[k] -= A_element * B[B_index++]
          }
      }
  }
}
/*
 * Computes the following:
 *
 * C[ci:ci+rows*cols] += A[ai:ai+rows*mid] * B[bi:bi+mid*cols]
 */
fun addMatrixProduct(A: DoubleArray, B: DoubleArray, C: DoubleArray, ai: Int, bi: Int, ci: Int, rows: Int, mid: Int, cols: Int) {

  // This uses the same loop order as subtractMatrixProduct but adds: with A=[2,3], B=[4,5], C=[1]
  // and dimensions 1,2,1, C becomes [24].
  for (i in 0 until rows) {
      val C_index = ci + cols * i
      val C_end = C_index + cols

      val A_index = ai + mid * i
      val A_end = A_index + mid

      for (j in A_index until A_end) {
          val A_element = A[j]
          var B_index = bi + cols * (j - A_index)

          for (k in C_index until C_end) {
              C[k] += A_element * B[B_index++]
          }
      }
  }
}
/**
 * Adds the product of the transpose of A (aRows x aCols) and B (aRows x bCols) to C.
 *
 * @param Abegin Start of the A matrix portion that is being transposed.
 */
fun addTransposedMatrixProduct(A: DoubleArray, B: DoubleArray, C: DoubleArray, Abegin: Int, Bbegin: Int, Cbegin: Int,
  aRows: Int, aCols: Int, bCols: Int) {
  // Column aJ of A produces row aJ of C. For example, aRows=2, aCols=1 and bCols=1 with A=[2,3],
  // B=[4,5] add 2*4+3*5=23 to C.
  for (aJ in 0 until aCols) {
      val indexC_start = Cbegin + bCols * aJ

      val indexC_end = indexC_start + bCols
      var indexA_k = aJ + Abegin
      // Stepping by aCols from the column start reaches this end after exactly aRows steps, so the
      // != test terminates.
      val indexA_end = indexA_k + aCols * aRows

      // B restarts for each column of A; after each A element, indexB_j has moved on to the start
      // of the next B row.
      var indexB_j = Bbegin
      while (indexA_k != indexA_end) {
          val aval = A[indexA_k]

          var indexC_j = indexC_start
          while (indexC_j != indexC_end) {
              C[indexC_j++] += B[indexB_j++] * aval
          }
          indexA_k += aCols
      }
  }
}
/**
 * The dialog is built but not shown, so the caller must call show(). Back press can cancel it,
 * while touches outside it cannot.
 */
fun createLoadingDialog(activity: BetterFragmentActivity): ProgressDialog {
    val loadingDialog = ProgressDialog(activity)
    loadingDialog.setMessage(activity.getString(R.string.private_lock_loading))
    loadingDialog.isIndeterminate = true
    loadingDialog.setCancelable(true)
    loadingDialog.setCanceledOnTouchOutside(false)

    return loadingDialog
}
/**
 * Copying stops when read returns a negative count. Neither stream is closed, and the total is a
 * Long so counts past Int range still add up.
 */
fun InputStream.copyTo(out: OutputStream, bufferSize: Int = DEFAULT_BUFFER_SIZE): Long {
  var bytesCopied: Long = 0
  val buffer = ByteArray(bufferSize)
  var bytes = read(buffer)
  while (bytes >= 0) {
      out.write(buffer, 0, bytes)
      bytesCopied += bytes
      bytes = read(buffer)
  }
  return bytesCopied
}
/**
 * Non-positive times return without suspending. Long.MAX_VALUE schedules nothing, so only
 * cancellation ends that wait. Any other value is resumed by the context's Delay.
 */
suspend fun delay(timeMillis: Long) {
  if (timeMillis <= 0) return // don't delay
  return suspendCancellableCoroutine sc@ { cont: CancellableContinuation<Unit> ->
      if (timeMillis < Long.MAX_VALUE) {
          cont.context.delay.scheduleResumeAfterDelay(timeMillis, cont)
      }
  }
}
/**
 * The interceptor is used when it implements Delay; otherwise DefaultDelay is used.
 */
val CoroutineContext.delay: Delay get() = get(ContinuationInterceptor) as? Delay ?: DefaultDelay
/**
 * Scans indexes 0 until numElements and returns true at the first NaN or infinite value; it
 * returns false when there are none or the count is 0.
 */
fun f_2.hasNaNOrInfinite() : Boolean {
  for (i in 0 until this.numElements) {
      val value = this.get(i);
      if (value.isNaN() || value.isInfinite())
          return true
  }
  return false
}
/**
 * -1 is accepted; otherwise the lowest byte must be 0 or 255, or else the second byte must be 0.
 */
fun Int.isValidColor() : Boolean {
  // Values below -1 are rejected. For example, 0x1200 passes because its low byte is 0, 0x12
  // passes because its second byte is 0, and 0x1234 fails.
  if (this < -1)
    return false
  else if (this == -1)
      return true

  val bValue = this and 255
  if (bValue != 0 && bValue != 255)
      return (this and 0xff00) == 0

  return true
}
/**
 * Determines if the passed in matrix is a vector or not. A vector can be either a column or row
 * vector.
 *
 * @return true if the matrix is a vector, otherwise false.
 */
fun s_2.isVector(): Boolean {
  // A 1x1 shape also counts.
  return numCols == 1 || numRows == 1
}
fun InputStream.readAllBytes(): ByteArray {
    // available() is only an estimate; the ByteArrayOutputStream still grows past this initial
    // size when needed.
    val buf = ByteArrayOutputStream(maxOf(DEFAULT_BUFFER_SIZE, available()))
    copyTo(buf)
    return buf.toByteArray()
}
fun View.setEnabledRecursive(enabled: Boolean) {
  // This view is set first, and then every descendant is set depth-first; the recursion stops at
  // views that are not ViewGroups.
  isEnabled = enabled
  if (this is ViewGroup) {
      repeat(this.childCount) {
          getChildAt(it).setEnabledRecursive(enabled)
      }
  }
}
fun trackAiEntryClick(label: String) {
    trackEvent("click_ai_entry", label)
}
fun trackEvent(action: String, label: String) {
    // Every event is logged under one fixed category with a null value.
    EventTracker.trackEvent("yx_ai_mobile", action, label, null)
}
fun trackResultPanel(label: String) {
    trackEvent("result_panel", label)
}
