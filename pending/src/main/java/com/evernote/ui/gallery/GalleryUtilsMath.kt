package com.evernote.ui.gallery

import android.content.ContentValues
import android.content.Context
import android.graphics.drawable.Drawable
import android.media.ExifInterface
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import account.Account2
import account.AccountHost
import com.evernote.data.restrictions.NotebookRestrictionsUtil
import com.evernote.android.camera.HexUtil
import com.evernote.android.collect.UriConverters
import com.evernote.client.SyncService
import com.evernote.client.AccountComponent
import java.util.concurrent.ThreadLocalRandom
import java.io.IOException
import java.util.UUID
import kotlin.math.sqrt
import kotlin.reflect.KClass
import linalg.AllDayCheckListener
import linalg.ChatItem
import linalg.CommonGridInitializer
import logging3.Timber as AppLog
import app.note.cursor.NoteRow
import ops.MatrixOps
import org.koin.androidx.viewmodel.factory.DefaultViewModelFactory
import org.koin.androidx.viewmodel.factory.StateViewModelFactory
import org.koin.core.scope.Scope
import org.koin.core.qualifier.Qualifier
import app.types.NotificationLevel
import app.component.ComponentResolver
import app.image.Notebook
import viewmodel.ViewModelHolder
import viewmodel.ViewModelParams

fun maxAbsValue(values: DoubleArray, offset: Int, sz: Int): Double {
    // Starting below zero lets any entry, even 0, become the maximum. With sz <= 0 the result
    // stays -1.0.
    var max = -1.0
    for (k in offset until offset + sz) {
        var v = values[k]
        if (v < 0) {
            v = -v
        }
        if (v > max) {
            max = v
        }
    }

    return max
}

/**
 * Here sz is an exclusive end index, not a count, and max must be nonzero. It returns the scaled
 * 2-norm with the first entry's sign: [3,4] with max 4 becomes [0.75,1.0] and returns 1.25.
 */
fun normalizeColumn(offset: Int, sz: Int, values: DoubleArray, max: Double): Double {
    var n = 0.0
    for (k in offset until sz) {
        val j = values[k] / max
        values[k] = j
        n += j * j
    }
    n = sqrt(n)
    return if (values[offset] < 0) -n else n
}

/**
 * Same as normalizeColumn over values[k+offset] until values[k+sz], with the sign taken from
 * values[k+offset].
 */
fun normalizeColumnAt(offset: Int, sz: Int, values: DoubleArray, k: Int, max: Double): Double {
    var n = 0.0

    for (i in offset until sz) {
        val j = values[k + i] / max
        values[k + i] = j
        n += j * j
    }

    val r = kotlin.math.sqrt(n)
    return if (values[k + offset] < 0) -r else r
}

/**
 * Each row segment loses gamma times its dot with v, times v. Row [1,2] with v [1,1] and gamma 0.5
 * gives dot 3 and becomes [-0.5,0.5]. v is indexed by absolute column.
 */
fun applyReflectorRows(A: CommonGridInitializer, v: DoubleArray, gamma: Double,
                       rowStart: Int, colStart: Int, colEnd: Int) {

    for (i in rowStart until A.numRows) {
        var index = A.numCols * i + colStart
        var sum = 0.0
        for (j in colStart until colEnd) {
            sum += A.data[index++] * v[j]
        }
        sum = -gamma * sum
        // The first pass moved index. The whole dot must be finished before any entry of the row
        // changes.
        index = A.numCols * i + colStart

        for (j in colStart until colEnd) {
            A.data[index++] += sum * v[j]
        }
    }

}

/**
 * temp gathers gamma times the u-weighted sum of rows, then each row subtracts u[row] times temp.
 * temp needs numCols slots and is indexed by absolute column.
 */
fun applyReflectorColumns(A: CommonGridInitializer, u: DoubleArray, gamma: Double,
                          colStart: Int, rowStart: Int, rowEnd: Int, temp: DoubleArray) {

    for (col in colStart until A.numCols) {
        // Assigning here from rowStart initialises temp, so earlier contents are never summed in.
        temp[col] = u[rowStart] * A.data[A.numCols * rowStart + col]
    }

    for (row in rowStart + 1 until rowEnd) {
        var index = A.numCols * row + colStart
        val uv = u[row]
        for (col in colStart until A.numCols) {
            temp[col] += uv * A.data[index++]
        }
    }

    for (col in colStart until A.numCols) {
        temp[col] *= gamma
    }


    for (row in rowStart until rowEnd) {
        val uv = u[row]
        var index = A.numCols * row + colStart

        for (col in colStart until A.numCols) {
            A.data[index++] -= uv * temp[col]
        }
    }

}

/**
 * Fills W's columns in v from u and tau. Column 0 is -gamma times u's column 0. Each later column
 * k is -tau times (u's column k plus W's earlier columns weighted by u's column dot products).
 */
fun applyBlockedReflector(blockLength: Int, u: AllDayCheckListener, v: AllDayCheckListener,
                          w: FloatArray, tau: FloatArray, offsetU: Int) {
    val widthV = v.colEnd - v.colStart

    var b = offsetU + 1

    val gamma = tau.get(offsetU)

    val A = v.matrix.data
    val U = u.matrix.data

    for (i in v.rowStart until v.rowEnd step blockLength) {
        val blockHeight = Math.min(blockLength, v.rowEnd - i)

        // A band of rows starting at row i begins at numCols*i, and column c of the band begins
        // c*blockHeight into it. Rows inside the band step by the view width.
        var indexA = v.matrix.numCols * i + v.colStart * blockHeight
        var indexU = u.matrix.numCols * i + u.colStart * blockHeight

        if (i == v.rowStart) {
            // V is the identity matrix in this region
            A[indexA] = -gamma
            indexA += widthV
            indexU += widthV
            for (k in 1 until blockHeight) {
                A[indexA] = -gamma * U.get(indexU)
                indexA += widthV
                indexU += widthV
            }
        } else {
            for (k in 0 until blockHeight) {
                A[indexA] = -gamma * U.get(indexU)
                indexA += widthV
                indexU += widthV
            }
        }
    }

    // There are never more columns than rows in the view: 5 columns over 3 rows build only 3
    // columns.
    val widthW = Math.min(widthV, v.rowEnd - v.rowStart)
    for (k in 1 until widthW) {
        val widthU = u.colEnd - u.colStart

        for (i in 0 until k) {
            // dot products of the columns in U
            w[i] = computeDotProduct(blockLength, u, k, widthU, i, widthU)
        }

        // tau must hold entries offsetU through offsetU+widthW-1, and w needs at least widthW-1
        // slots.
        val beta = tau.get(b++)

        val widthAU = u.colEnd - u.colStart
        val A1 = v.matrix.data

        val U1 = u.matrix.data

        val ncolsV = v.matrix.numCols

        val msgA1 = -beta

        for (i in u.rowStart until u.rowEnd step blockLength) {
            val blockHeight = Math.min(blockLength, u.rowEnd - i)

            var indexBlockAV = v.colStart * blockHeight + i * ncolsV
            var indexWV = indexBlockAV + k

            var indexBlockAU = u.colStart * blockHeight + u.matrix.numCols * i + k

            if (i == u.rowStart) {
                for (h in 0 until blockHeight) {
                    var dot = 0.0f

                    for (j in 0 until k) {
                        // This reads columns 0..k-1 of this row of W, so columns must be produced
                        // strictly left to right.
                        dot = A1[indexBlockAV + j] * w[j] + dot
                    }

                    when {
                        h < k -> // part of triangular matrix
                            A1[indexWV] = dot * msgA1

                        h == k -> {
                            // implicit 1 on the diagonal
                            A1[indexWV] = (dot + 1.0f) * msgA1
                        }
                        else -> {
                            // inner product of this column with U
                            A1[indexWV] = (U1[indexBlockAU] + dot) * msgA1
                        }
                    }

                    indexWV += widthAU
                    indexBlockAV += widthAU
                    indexBlockAU += widthAU
                }
            } else {
                val end = blockHeight * widthAU + indexWV

                while (indexWV != end) {
                    var dot = 0.0f

                    for (j in 0 until k) {
                        dot = A1[indexBlockAV + j] * w[j] + dot
                    }

                    // inner product of this column with U
                    A1[indexWV] = (U1[indexBlockAU] + dot) * msgA1

                    indexWV += widthAU
                    indexBlockAV += widthAU
                    indexBlockAU += widthAU
                }
            }
        }
    }
}

/**
 * Dot product of u's columns colV and colU, where colV counts as an implicit 1 at its diagonal row
 * in the first band and nothing above it.
 */
fun computeDotProduct(blockLength: Int, u: AllDayCheckListener,
                      colV: Int, widthV: Int,
                      colU: Int, widthU: Int): Float {
    val U = u.matrix.data

    val colStartU = u.colStart

    // Splits a column into its block start and its offset inside the block. With blockLength 4,
    // colV 6 gives offset 2 and block start colStart+4.
    val widthInnerV = colV % blockLength
    val blockStartV = colStartU + colV - widthInnerV

    val inBlockStartU = colU % blockLength
    val blockStartU = colStartU + colU - inBlockStartU

    var sum = 0.0f

    for (i in u.rowStart until u.rowEnd step blockLength) {
        val blockHeight = Math.min(blockLength, u.rowEnd - i)
        val rowOffset = u.matrix.numCols * i

        var colVIdx = blockHeight * blockStartV + rowOffset + widthInnerV
        var colUIdx = blockHeight * blockStartU + rowOffset + inBlockStartU

        if (i == u.rowStart) {
            var m = android.support.v4.media.b_2.g(widthInnerV, 1, widthV, colVIdx)
            var n = widthU * widthInnerV + colUIdx

            // colU's entry at colV's diagonal row is taken unmultiplied, standing for the implicit
            // 1. The loop then covers the remaining blockHeight-widthInnerV-1 rows.
            sum = U[n]
            n += widthU
            val end = (blockHeight - widthInnerV - 1) * widthV + m
            while (m != end) {
                sum += U[m] * U[n]
                m += widthV
                n += widthU
            }
        } else {
            val end = blockHeight * widthV + colVIdx
            while (colVIdx != end) {
                sum += U[colVIdx] * U[colUIdx]
                colVIdx += widthV
                colUIdx += widthU
            }
        }
    }

    return sum
}

/**
 * Adds A times B into C instead of overwriting it, so C must be prepared by the caller. C's rows
 * follow A's, shifted by C.rowStart.
 */
fun multiplyMatrixBlocks(blockLength: Int,
                         A: AllDayCheckListener,
                         B: AllDayCheckListener,
                         C: AllDayCheckListener) {

    val widthA = A.colEnd - A.colStart
    var rowA = A.rowStart
    val msgA = A.matrix.data
    val msgB = B.matrix.data
    val msgC = C.matrix.data
    while (rowA < A.rowEnd) {
        val blockHeight = Math.min(blockLength, A.rowEnd - rowA)

        var colB = B.colStart
        while (colB < B.colEnd) {
            val blockWidth = Math.min(blockLength, B.colEnd - colB)

            val rowOffsetC = (rowA - A.rowStart + C.rowStart) * C.matrix.numCols
            val indexC = android.support.v4.media.b_2.g(colB - B.colStart, C.colStart, blockHeight, rowOffsetC)

            for (colA in A.colStart until A.colEnd step blockLength) {
                val indexA = colA * blockHeight + A.matrix.numCols * rowA
                val indexB = colB * widthA + (colA - A.colStart + B.rowStart) * B.matrix.numCols

                // The first row of blocks is handled as a special case
                if (rowA == A.rowStart) {
                    for (y in 0 until blockHeight) {
                        for (x in 0 until blockWidth) {

                            // In the first band A counts as 1 on its diagonal and 0 above it. B's
                            // row y therefore enters unscaled, and only A's columns k < y are
                            // read.
                            var total = if (y < widthA) msgB[y * blockWidth + x + indexB] else 0.0f

                            val end = Math.min(y, widthA)
                            for (k in 0 until end) {
                                total = msgA[y * widthA + k + indexA] * msgB[k * blockWidth + x + indexB] + total
                            }
                            msgC[y * blockWidth + x + indexC] += total
                        }
                    }
                } else {
                    UriConverters.multBlockAdd(msgA, msgB, msgC, indexA, indexB, indexC,
                            blockHeight, widthA, blockWidth)
                }
            }
            colB += blockLength
        }
        rowA += blockLength
    }

}

fun computeElement(blockLength: Int,
                   u: AllDayCheckListener,
                   rowU: Int,
                   v: AllDayCheckListener,
                   rowV: Int,
                   colU: Int): Float {
    val col = colU + rowU
    // Past v's last column the result is 0. Otherwise v's own entry at col is added unscaled, and
    // the dot product covers the columns after it.
    if (v.colStart + col >= v.colEnd) return 0.0f

    return v.get(rowV, col) + HexUtil.dotProduct(blockLength, u, rowU, v, rowV, col + 1, u.colEnd - u.colStart)
}

fun vectorNorm(array: ChatItem): Float {
    val maxAbsValue = MatrixOps.absmax(array)
    // An all-zero array returns here, so the divisions below never use 0.
    if (maxAbsValue == 0.0f) {
        return 0.0f
    }
    var total = 0.0f
    val length = array.numElements
    for (i in 0 until length) {
        val value = array[i]
        // Dividing before squaring keeps the squares from overflowing. For [3,4]: max 4, total
        // 1.5625, result 4 × 1.25 = 5.
        total += (value / maxAbsValue) * (value / maxAbsValue)
    }

    return maxAbsValue * Math.sqrt(total.toDouble()).toFloat()
}

fun <T : ViewModel> Scope.resolveViewModel(qualifier: Qualifier?, state: (() -> Bundle)?, model: () -> ViewModelHolder, classValue: KClass<T>, parameters: (() -> Any)?): T {
    val sl = model()
    val holder = ViewModelParams(classValue, qualifier, parameters, state?.invoke(), sl.viewModelStore, sl.savedStateOwner)
    // The state-aware factory is chosen only when both a saved-state owner and arguments exist.
    val defaultFactory = if (holder.savedStateOwner != null && holder.arguments != null) {
        StateViewModelFactory(this, holder)
    } else {
        DefaultViewModelFactory(this, holder)
    }

    val provider = ViewModelProvider(holder.viewModelStore, defaultFactory)
    val javaClass = holder.viewModelClass.java
    return provider.run {
        val qualifier = holder.params
        // Non-null params become the ViewModelProvider key via toString(), giving one instance per
        // key in the store. Otherwise the class default key is used.
        if (qualifier == null) {
            get(javaClass)
        } else {
            get(qualifier.toString(), javaClass)
        }
    }
}

fun randomUuid(): String {
    // 生成16个随机字节
    val b = ByteArray(16)
    ThreadLocalRandom.current().nextBytes(b)

    b[6] = (b[6].toInt() and 0x0f).toByte() //清除任何版本位
    b[6] = (b[6].toInt() or 0x40).toByte() //设置为版本4

    b[8] = (b[8].toInt() and 0x3f).toByte() //清除任何变体位
    // 0x80.toByte().toInt() is -128 (0xFFFFFF80). After the OR only the low byte survives, so bit
    // 7 ends up set.
    b[8] = (b[8].toInt() or 0x80.toByte().toInt()).toByte() //设置变体位

    // 生成UUID
    var msb: Long = 0
    var lsb: Long = 0
    // Bytes 0-7 fill msb and bytes 8-15 fill lsb, big-endian. Masking with 0xff stops a byte such
    // as -1 from sign-extending to 64 one-bits.
    for (i in 0 until 8) {
        msb = msb shl 8 or (b[i].toLong() and 0xff)
    }
    for (i in 8 until 16) {
        lsb = lsb shl 8 or (b[i].toLong() and 0xff)
    }
    return UUID(msb, lsb).toString().replace("-", "")
}


fun getOrientationFromExif(path: String): Int = try {
    // Returns -1 both when the tag is absent and on IOException; other exceptions propagate.
    ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, -1)
} catch (e: IOException) {
    -1
}

/**
 * 0保持为0，其他值交给线性转换方法处理
 */
fun scaleLarge(value: Double): Double =
        if (value != 0.0) androidx.constraintlayout.core.motion.utils.a_2.b(value, 30.0, 3.62, 194.0) else 0.0

fun scaleSmall(value: Double): Double =
        if (value != 0.0) androidx.constraintlayout.core.motion.utils.a_2.b(value, 8.0, 3.0, 25.0) else 0.0
