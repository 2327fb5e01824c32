/*
 * Static helpers for Java callers, covering coroutine scope creation, cancellation and status
 * checks, file name sanitising, Base64 encoding, an account check, and two numeric routines for
 * EJML block matrices and lower-triangular float systems. The object holds no state, so the
 * helpers can be called in any order. A scope built by scopeOf always carries a Job, which
 * cancelScope needs in order not to throw.
 */
package com.obnevio.mindmap.export

import android.text.TextUtils
import android.util.Base64
import androidx.appcompat.app.AppCompatActivity
import com.evernote.util.AccountUtils
import java.io.File
import java.lang.System.arraycopy
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import mr.StringArrayPredicate
import app.ext.isNightMode
import org.ejml.data.DMatrixRBlock as i_2
import org.ejml.data.DMatrixRMaj as j_2

object MindMapUtils : StringArrayPredicate {


    /**
     * Creates a scope from the given context, adding a [Job] when the context has none.
     */
    @JvmStatic
    fun scopeOf(initialContext: CoroutineContext): CoroutineScope {

        // Without the added Job, cancelScope would throw on the returned scope and isScopeActive
        // would always report true.
        val context = if (initialContext[Job] == null) {
            initialContext + Job()
        } else {
            initialContext
        }

        return CoroutineScope(context)
    }




    /**
     * Ignores its argument and accepts every array.
     */
    @JvmStatic
    fun acceptAll(lines: Array<String>): Boolean = true


    /**
     * @param name filename
     * @return 特殊字符替换为 '_' 的安全文件名
     */
    @JvmStatic
    fun sanitizeFileName(name: String): String {
        // An empty name, "." and ".." cannot serve as file names, so they map to the fixed
        // placeholder.
        if (TextUtils.isEmpty(name) || "." == name || ".." == name) {
            return "(invalid)"
        }
        val sb = StringBuilder(name.length)
        var index = 0
        while (index < name.length) {
            val c = name[index]
            // Codes 0 to 31 are the ASCII control characters. They, the reserved characters and
            // DEL each become one underscore, so the character count is unchanged at this stage.
            if (c.code >= 0 && c.code < 32) {
                sb.append('_')
            } else {
                when (c) {
                    '\\', '<', '>', ':', '\"', '|', '/', '*', '?', '\u007F' ->
                        sb.append('_')
                    else -> sb.append(c)
                }
            }
            index++
        }
        var temp = sb.toString()
        var bytesCount = temp.toByteArray().size
        // The limit counts encoded bytes in the platform charset, not characters. Above 128 bytes,
        // characters are removed from the middle one at a time until at most 125 bytes remain,
        // then "..." goes in the middle so both ends survive. For example, 130 ASCII characters
        // lose 5 to reach 125 and end as 128 with the ellipsis.
        if (bytesCount > 128) {
            while (true) {
                sb.deleteCharAt(sb.length / 2)
                temp = sb.toString()
                bytesCount = temp.toByteArray().size
                if (bytesCount <= 125) {
                    break
                }
            }
            sb.insert(sb.length / 2, "...")
        }
        return sb.toString()
    }


    @JvmStatic
    fun cancelScope(scope: CoroutineScope, cause: CancellationException? = null) {
        // error throws IllegalStateException for a scope without a Job, such as GlobalScope. A
        // null cause cancels with a default CancellationException.
        val job = scope.coroutineContext[Job]
            ?: error("Scope cannot be cancelled because it does not have a job: $scope")
        job.cancel(cause)
    }



    @JvmStatic
    fun copyIntoMatrix(mat: i_2, dstMat: j_2?): j_2 {
        val output: j_2
        if (dstMat != null) {
            // A supplied destination must match the source shape, otherwise require throws
            // IllegalArgumentException. With null, a new row-major matrix of the same size is
            // allocated.
            require(dstMat.numRows == mat.numRows && dstMat.numCols == mat.numCols) { "Must be the same size." }
            output = dstMat
        } else {
            output = j_2(mat.numRows, mat.numCols)
        }

        for (blockRow in 0 until mat.numRows step mat.blockLength) {
            val localRows = min(mat.blockLength, mat.numRows - blockRow)

            for (blockCol in 0 until mat.numCols step mat.blockLength) {
                val localCols = min(mat.blockLength, mat.numCols - blockCol)
                // Make copy
                val indexMat = blockRow * mat.numCols + localRows * blockCol
                val indexOutput = blockRow * output.numCols + blockCol
                // Each tile row is localCols long in the source but lands numCols apart in the
                // row-major output.
                for (row in 0 until localRows) {
                    arraycopy(
                        mat.data,
                        indexMat + row * localCols,
                        output.data,
                        indexOutput + row * output.numCols,
                        localCols
                    )
                }
            }
        }
        return output
    }




    /**
     * Suspends rather than blocks until the block and every child it launches finish. A failing
     * child cancels the rest, and its exception is rethrown.
     */
    @JvmStatic
    suspend fun <T: Any> runBlockingCoroutine(block: suspend CoroutineScope.() -> T): T = coroutineScope(block)
    @JvmStatic
    fun isActivityValid(activity: AppCompatActivity) = activity.isNightMode()

    @JvmStatic
    fun isScopeActive(scope: CoroutineScope): Boolean {
        val context = scope.coroutineContext
        // A scope without a Job counts as active.
        return context[Job]?.isActive ?: true
    }


    @JvmStatic
    fun File.uniqueFile(): File {
        val parent = parent
        val fullName = name
        val extensionIndex = fullName.lastIndexOf("")
        var i = 1
        var result = File(
            "$parent/${fullName.substring(0, extensionIndex)}." +
                    fullName.substring(extensionIndex + 1)
        )
        while (result.absoluteFile.exists()) {
            result = File(
                "$parent/${fullName.substring(0, extensionIndex)}($i)." +
                        fullName.substring(extensionIndex + 1)
            )
            ++i
        }
        return File("$parent/${result.name}")
    }


    /**
     * Forward substitution solving T·X = B in place. T is an n by n lower-triangular matrix read
     * row-wise with stride tStride from tOffset, and B is an n by rhs row-major block at bOffset
     * that is overwritten by X. Only entries on or below the diagonal of T are read.
     */
    @JvmStatic
    fun solveLowerTriangular(
        T: FloatArray,
        B: FloatArray,
        n: Int, rhs: Int,
        tStride: Int, tOffset: Int,
        bOffset: Int
    ) {
        var r = 0
        while (r < rhs) {
            var i = 0
            while (i < n) {
                val bIndex = i * rhs + bOffset + r
                val tIndex = i * tStride + tOffset + i


                // Rows are solved top to bottom, so the B entries for k < i already hold
                // solutions. For example, T=[[2,0],[1,4]] and b=[4,6] give x0=2, then
                // x1=(6-1*2)/4=1.
                var b = B[bIndex]

                var k = 0
                while (k < i) {
                    val tIndex2 = i * tStride + tOffset + k

                    val bIndex2 = k * rhs + bOffset + r
                    b -= T[tIndex2] * B[bIndex2]
                    ++k
                }


                // A zero diagonal entry gives Infinity or NaN rather than an exception, since this
                // is float division.
                B[bIndex] = b / T[tIndex]


                ++i
            }
            ++r
        }
    }

    //判断账号是否登陆了
    @JvmStatic
    fun isLoggedInAndReady(): Boolean {
        // Besides a manager, a current account and account info, the account must be a China
        // account and not a business account. A logged-in account failing either flag returns
        // false.
        return AccountUtils.accountManager() != null && AccountUtils.accountManager()!!.currentAccount() != null && com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo() != null && com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().isChinaAccount() && !com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().isBusinessAccount()
    }

    @JvmStatic
    fun encodeBase64(bytes: ByteArray?): String? {
        // Null passes through as null. Flag 0 is Base64.DEFAULT, whose output contains line
        // breaks.
        return if (bytes == null) {
            null
        } else {
            Base64.encodeToString(bytes, 0)
        }
    }

    /**
     * Base64 encode the given data into a URL-safe string without line breaks.
     */

    @JvmStatic
    fun encodeBase64Mime(bytes: ByteArray?): String? {
        return if (bytes == null) {
            null
        } else {
            Base64.encodeToString(bytes, 10)
        }
    }
}
