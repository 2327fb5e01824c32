/*
 * Groups unrelated stateless helpers: exception construction and classification, a notebook
 * move-permission check, and dp-to-pixel conversion. It also holds dense-matrix block copying,
 * upper-triangular back substitution, DI key naming, a command-byte membership test, review-widget
 * classification and a blur attribute id array. No method reads state written by another, so they
 * can be called in any order.
 */
package app.helper

import android.content.Context

import com.obnevio.R
import com.obnevio.cyrilin.ble.protocol.CommandType
import com.obnevio.noteReview.model.WidgetData
import com.obnevio.noteReview.vm.ReviewType

import com.evernote.edam.type.CanMoveToContainerStatus as CanMoveToContainer
import app.image.NotebookRestrictions

import org.koin.core.qualifier.Qualifier
import app.reflect.getFullName

import org.ejml.data.DMatrixD1 as DenseMatrix

import app.error.ApiError
import app.error.SecurityApiError

import kotlin.reflect.KClass

import java.util.concurrent.CancellationException

object CommonUtils {

    @JvmStatic
    fun cancellationWithCause(msg: String?, cause: Throwable?): CancellationException {
        // The message-only constructor leaves the cause unset, which lets initCause attach it
        // here. A null cause is accepted, and getCause() then returns null.
        val exception = CancellationException(msg)
        exception.initCause(cause)
        return exception
    }

    @JvmStatic
    fun isMovableToContainer(notebookRestrictions: NotebookRestrictions): Boolean {
        // A missing restrictions object or a null status counts as
        // INSUFFICIENT_CONTAINER_PRIVILEGE, so only an explicit CAN_BE_MOVED returns true.
        return (notebookRestrictions.canMoveToContainerRestrictions?.canMoveToContainer
            ?: CanMoveToContainer.INSUFFICIENT_CONTAINER_PRIVILEGE) == CanMoveToContainer.CAN_BE_MOVED
    }

    @JvmStatic
    fun createFromCode(errorCode: Int): ApiError {
        return when (errorCode) {
            // Codes 4 and 5 become SecurityApiError; every other code, including 0 and negatives,
            // becomes a plain ApiError.
            4, 5 -> SecurityApiError(errorCode)
            else -> ApiError(errorCode)
        }
    }

    @JvmStatic
    fun wrapThrowable(e: Throwable): ApiError {
        // Compares the exact runtime class name, so a subclass of GeneralSecurityException has a
        // different name and is wrapped as a plain ApiError.
        return if (e::class.java.name == "java.security.GeneralSecurityException") {
            SecurityApiError(e)
        } else {
            ApiError(e)
        }
    }

    @JvmStatic
    fun dpToPx(context: Context, dpValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 before toInt, which truncates toward zero, rounds positive results to the
        // nearest pixel: 10.3 dp at density 2.0 gives 20.6 + 0.5 = 21.1, so 21 px.
        return (dpValue * scale + 0.5f).toInt()
    }

    @JvmStatic
    fun copyMatrixBlock(
        src: DenseMatrix,
        srcRow: Int,
        srcCol: Int,
        dst: DenseMatrix,
        dstRow: Int,
        dstCol: Int,
        rowCount: Int,
        columnCount: Int
    ) {
        // Copies one row at a time, each row as a single contiguous arraycopy of columnCount
        // values, which relies on row-major storage. For a 4-column src, rows starting at (1,0)
        // and (2,0) begin at data indices 4 and 8. A block running past the end of either data
        // array throws from arraycopy.
        for (i in 0 until rowCount) {
            val srcIndex = src.getIndex(srcRow + i, srcCol)
            val dstIndex = dst.getIndex(dstRow + i, dstCol)
            System.arraycopy(src.data, srcIndex, dst.data, dstIndex, columnCount)
        }
    }

    @JvmStatic
    fun qualifiedName(clazz: KClass<*>, qualifier: Qualifier?): String {
        // The qualifier is appended after "::" only when its value is non-null, so a null
        // qualifier and a qualifier with a null value give the same bare name.
        return if (qualifier?.value != null) {
            clazz.getFullName() + "::" + qualifier.value
        } else {
            clazz.getFullName()
        }
    }

    @JvmStatic
    fun isKnownType(type: Byte): Boolean {
        // A plain chain of equality tests against the listed CommandType codes plus the byte -128.
        // It is true only on an exact match, so another code is accepted only if it is added here.
        return type == CommandType.Command50.code || type == CommandType.Command60.code ||
                type == CommandType.Command82.code || type == CommandType.Command7B.code ||
                type == CommandType.Command68.code || type == CommandType.Command78.code ||
                type == CommandType.Command69.code || type == CommandType.Command77.code ||
                type == CommandType.Command6A.code || type == CommandType.Command76.code ||
                type == CommandType.Command6B.code || type == CommandType.Command79.code ||
                type == CommandType.Command6C.code || type == CommandType.Command6D.code ||
                type == CommandType.Command7D.code || type == CommandType.Command7A.code ||
                type == CommandType.Command67.code || type == CommandType.Command64.code ||
                type == CommandType.Command65.code || type == CommandType.Command66.code ||
                type == CommandType.Command61.code || type == CommandType.Command86.code ||
                type == CommandType.Command83.code || type == CommandType.Command87.code ||
                type == CommandType.Command7F.code || type == CommandType.Command72.code ||
                type == CommandType.Command81.code || type == CommandType.Command73.code ||
                type == CommandType.Command84.code || type == CommandType.Command85.code ||
                type == CommandType.Command88.code || type == CommandType.Command6E.code ||
                type == CommandType.Command6F.code || type == CommandType.Command7E.code ||
                type == CommandType.Command89.code || type == CommandType.Command90.code ||
                type == CommandType.Command91.code || type == CommandType.Command92.code ||
                type == CommandType.Command93.code || type == CommandType.Command94.code ||
                type == (-128).toByte()
    }

    // Solves the upper-triangular n x n system in place: vector is overwritten with the solution.
    @JvmStatic
    fun backSubstitute(matrix: DoubleArray, vector: DoubleArray, n: Int) {
        // Works from the last row upward, so every vector[j] with j > i already holds a solved
        // value when row i uses it; entries below the diagonal are never read.
        for (i in n - 1 downTo 0) {
            var sum = vector[i]
            var idx = i * n + (i + 1)
            for (j in i + 1 until n) {
                sum -= matrix[idx] * vector[j]
                idx++
            }
            // Example with n = 2, matrix [2, 1, 0, 4] and vector [5, 8]: row 1 gives 8 / 4 = 2,
            // then row 0 gives (5 - 1 * 2) / 2 = 1.5. A zero diagonal entry yields Infinity or NaN
            // rather than an exception.
            vector[i] = sum / matrix[i * n + i]
        }
    }

    @JvmStatic
    fun classifyReviewType(data: WidgetData): ReviewType {
        return when {
            // Branch order sets precedence: an attachment wins over a finished review, and both
            // win over any text or image content. imgContent is dereferenced directly, so it must
            // be non-null.
            data.hasAttach -> ReviewType.TYPE_OTHER_ATTACHMENT
            data.isFinish -> ReviewType.TYPE_OTHER_FINISH_REVIEW
            !data.strContent.isNullOrBlank() && data.imgContent.isEmpty() -> ReviewType.TYPE_PURE_TEXT
            !data.strContent.isNullOrBlank() && data.imgContent.isNotEmpty() -> ReviewType.TYPE_TEXT_IMG
            data.strContent.isNullOrBlank() && data.imgContent.isNotEmpty() -> ReviewType.TYPE_PURE_IMG
            // Reached only with blank text and no images. A non-blank date means a review with no
            // content; a blank date falls through to TYPE_OTHER_NO_REVIEW.
            data.strContent.isNullOrBlank() && data.imgContent.isEmpty() && !data.date.isNullOrBlank() -> ReviewType.TYPE_OTHER_NO_CONTENT
            else -> ReviewType.TYPE_OTHER_NO_REVIEW
        }
    }


    /**
     * When an array like this is passed to obtainStyledAttributes, each id's index in the returned
     * TypedArray is its position here, so reordering shifts those indices.
     */
    @JvmField
    val blurAttrs = intArrayOf(
        R.attr.blur_border_color,
        R.attr.blur_border_width,
        R.attr.blur_corner_radius,
        R.attr.blur_corner_radius_bottom_left,
        R.attr.blur_corner_radius_bottom_right,
        R.attr.blur_corner_radius_top_left,
        R.attr.blur_corner_radius_top_right,
        R.attr.blur_down_sample,
        R.attr.blur_mode,
        R.attr.blur_overlay_color,
        R.attr.blur_radius
    )
}
