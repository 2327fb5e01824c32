/*
 * Stateless helpers: float Householder-reflection steps on plain arrays and a row-major dense
 * matrix, a dp-to-pixel conversion, a visibility switch gated by a per-user AI check, and a
 * coloured remaining-uses text. The numeric functions change the arrays and matrix they are given
 * in place. Callers must size that data for the index ranges they pass.
 */
package app.ai

import android.content.Context
import android.graphics.Color
import android.text.Spanned
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.FrameLayout
import com.evernote.Evernote
import com.obnevio.R
import com.obnevio.ai.AiFeatureGate
import com.obnevio.ai.chat.bean.GetRecAiRemainTimesData
import org.ejml.data.FMatrixRMaj as DenseMatrix
import kotlin.math.sqrt

object AiTextHelper {

    /**
     * Attribute resource ids in a fixed order; code that reads values by their position in this
     * array depends on that order.
     */
    val TAP_TARGET_ATTRS = intArrayOf(
        R.attr.autoDismiss,
        R.attr.autoFinish,
        R.attr.backgroundColour,
        R.attr.captureTouchEventOnFocal,
        R.attr.captureTouchEventOutsidePrompt,
        R.attr.focalColour,
        R.attr.focalRadius,
        R.attr.focalToTextPadding,
        R.attr.iconColourFilter,
        R.attr.maxTextWidth,
        R.attr.primaryText,
        R.attr.primaryTextColour,
        R.attr.primaryTextFontFamily,
        R.attr.primaryTextSize,
        R.attr.primaryTextStyle,
        R.attr.primaryTextTypeface,
        R.attr.secondaryText,
        R.attr.secondaryTextColour,
        R.attr.secondaryTextFontFamily,
        R.attr.secondaryTextSize,
        R.attr.secondaryTextStyle,
        R.attr.secondaryTextTypeface,
        R.attr.tapTargetIconTint,
        R.attr.tapTargetIconTintMode,
        R.attr.target,
        R.attr.textPadding,
        R.attr.textSeparation
    )

    // Scales x[i1, i2) by maxAbs and returns its 2-norm, signed like x[i1]
    fun householderNormalize(
        i1: Int,
        i2: Int,
        x: FloatArray,
        maxAbs: Float
    ): Float {
        // Dividing by a scale equal to the range's largest magnitude keeps each squared term at
        // most 1.
        var norm2 = 0f
        for (i in i1 until i2) {
            x[i] /= maxAbs
            norm2 += x[i] * x[i]
        }
        val beta = sqrt(norm2)
        // Example: x = [3, -4] with maxAbs = 4 leaves x = [0.75, -1], norm2 = 1.5625 and beta =
        // 1.25. x[i1] is not negative, so 1.25 is returned; a zero x[i1] also gives the positive
        // value.
        val result = if (x[i1] < 0f) {
            -beta
        } else {
            beta
        }
        return result
    }

    // Same as householderNormalize, on x shifted by offset
    fun householderNormalizeOffset(
        i1: Int,
        i2: Int,
        x: FloatArray,
        offset: Int,
        maxAbs: Float
    ): Float {
        var norm2 = 0f
        for (i in i1 until i2) {
            // Reads x[offset + i], so x must hold at least offset + i2 elements.
            x[offset + i] /= maxAbs
            norm2 += x[offset + i] * x[offset + i]
        }
        val beta = sqrt(norm2)
        val result = if (x[offset + i1] < 0f) {
            -beta
        } else {
            beta
        }
        return result
    }

    fun dpToPx(
        context: Context,
        dp: Int
    ): Int {
        val scale: Float = context.resources.displayMetrics.density
        // Truncates toward zero: 3 dp at density 2.625 gives 7.875, returned as 7.
        return (dp * scale).toInt()
    }

    fun maxAbs(x: FloatArray, offset: Int, length: Int): Float {
        // Starting at -1 means an empty range (length zero or less) returns -1.
        var maxAbs = -1f
        for (i in offset until offset + length) {
            var v = x[i]
            if (v < 0) {
                v = -v
            }
            if (v > maxAbs) {
                maxAbs = v
            }
        }
        return maxAbs
    }

    /**
     * Each row from offset down is multiplied by (I - tau·house·houseᵀ) on columns r1 until r2.
     * The row's dot product with house is scaled by -tau, and that value times house[j] is added
     * to each entry. Other rows and columns are untouched.
     */
    fun applyHouseholderLeft(
        A: DenseMatrix,
        house: FloatArray,
        tau: Float,
        offset: Int,
        r1: Int,
        r2: Int
    ) {

        for (row in offset until A.numRows) {
            var sum = 0f
            var index = row * A.numCols + r1
            for (i1 in r1 until r2) {
                sum += A.data[index++] * house[i1]
            }
            sum *= -tau
            // The dot-product pass advanced index by r2 - r1; stepping back returns it to column
            // r1 of the same row.
            index -= (r2 - r1)
            for (i1 in r1 until r2) {
                val tmp0: Float = A.data[index]
                val tmp1: Float = sum * house[i1]
                val tmp2: Float = tmp0 + tmp1
                A.data[index] = tmp2
                ++index
            }
        }
    }

    /**
     * Applies (I - tau·house·houseᵀ) to rows c1 until c2, columns offset onward, with x (at least
     * numCols long) as scratch. x[col] collects house-weighted column sums and is scaled by tau.
     * Then house[row]·x[col] is subtracted from each entry.
     */
    fun applyHouseholderRight(
        A: DenseMatrix,
        house: FloatArray,
        tau: Float,
        offset: Int,
        c1: Int,
        c2: Int,
        x: FloatArray
    ) {
        for (col in offset until A.numCols) {
            // Seeding x from row c1 replaces a separate zeroing pass; the next loop adds rows c1 +
            // 1 onward.
            x[col] = house[c1] * A.data[A.numCols * c1 + col]
        }
        for (row in c1 + 1 until c2) {
            var index = row * A.numCols + offset
            for (col in offset until A.numCols) {
                val tmp0 = x[col]
                val tmp1 = A.data[index]
                val tmp2 = house[row]
                val tmp3 = tmp1 * tmp2
                val tmp4 = tmp0 + tmp3
                x[col] = tmp4
                ++index
            }
        }
        for (col in offset until A.numCols) {
            x[col] *= tau
        }
        for (row in c1 until c2) {
            var index = row * A.numCols + offset
            for (col in offset until A.numCols) {
                val tmp0 = A.data[index]
                val tmp1 = house[row]
                val tmp2 = x[col]
                val tmp3 = tmp1 * tmp2
                val tmp4 = tmp0 - tmp3
                A.data[index] = tmp4
                ++index
            }
        }
    }

    /**
     * GONE unless the caller asks for visibility and the AI config check passes.
     */
    fun updateVisibility(container: FrameLayout, visible: Boolean) {
        container.visibility =
            if (visible && AiFeatureGate.isAiConfigEnabledForUser()) View.VISIBLE else View.GONE
    }

    /**
     * 获取 SpannableStringBuilder 格式的剩余次数文案。
     */
    fun buildRemainTimesText(data: GetRecAiRemainTimesData?): SpannableStringBuilder? {
        // Null data gives null. The resource is formatted with the limit first and the remaining
        // count second; a null limit becomes an empty string.
        data ?: return null
        return runCatching {
            val remainStr = data.getRemainTimes().toString()
            val resourceText = Evernote.getAppContext().getString(R.string.rec_ai_remain_times)
            val limitStr = data.limit?.toString().orEmpty()
            val originTxt = resourceText.format(limitStr, remainStr)
            val spannableString = SpannableStringBuilder(originTxt)
            // 剩余次数文案变为绿色
            val indexS = originTxt.indexOf(remainStr)
            // The span covers the first match of the remaining count in the text. If there is
            // none, indexOf gives -1 and setSpan throws; runCatching then returns null, as it does
            // for a format error.
            val indexE = indexS + remainStr.length
            val colorSpan = ForegroundColorSpan(Color.parseColor("#00BF66"))
            spannableString.setSpan(
                colorSpan,
                indexS,
                indexE,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannableString
        }.getOrNull()
    }
}
