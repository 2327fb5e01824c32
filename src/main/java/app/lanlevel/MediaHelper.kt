/*
 * Groups static helpers that share conventions rather than state. Both atomic counter helpers
 * treat Long.MAX_VALUE as a sticky unbounded value that is never changed. The put* writers emit
 * big-endian bytes through putUInt8 and putUInt16, so the byte order follows the call order. The
 * log helpers check Timber.isLoggable before formatting.
 */
package app.lanlevel

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Environment
import android.util.Base64
import java.io.File
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.util.concurrent.atomic.AtomicLong
import org.ejml.data.DMatrixRMaj
import org.ejml.dense.row.decomposition.eig.SymmetricQRAlgorithmDecomposition_DDRM
import org.ejml.dense.row.decomposition.eig.WatchedDoubleStepQRDecomposition_DDRM
import org.ejml.dense.row.decomposition.hessenberg.TridiagonalDecompositionHouseholder_DDRM
import org.ejml.dense.row.decomposition.hessenberg.TridiagonalDecomposition_DDRB_to_DDRM
import org.ejml.dense.row.decomposition.svd.SvdImplicitQrDecompose_DDRM
import org.ejml.interfaces.decomposition.EigenDecomposition_F64
import org.ejml.interfaces.decomposition.SingularValueDecomposition_F64
import org.ejml.interfaces.decomposition.TridiagonalSimilarDecomposition_F64

open class MediaHelper
{
	companion object
	{
		@JvmField
		var defaultLevel : Int = 2
		@JvmField
		var refreshSeconds : Int = 60
		@JvmField
		var maxSizeDp : Int = 375
		@JvmField
		var retryDelaySeconds : Int = 15
		@JvmField
		var timeoutMillis : Int = 1500

		// Compare-and-set loop that returns the value before the add and retries if another thread
		// changed it first; for example, 5 plus 3 stores 8 and returns 5, and MAX_VALUE - 1 plus
		// 10 stores MAX_VALUE.
		@JvmStatic
		fun getAndAddSaturated(al : AtomicLong, l : Long) : Long
		{
			while (true)
			{
				val get = al.get()
				if (get == Long.MAX_VALUE)
				{
					return Long.MAX_VALUE
				}
				val s = saturatingAdd(get, l)
				if (al.compareAndSet(get, s))
				{
					return get
				}
			}
		}

		// Returns the value after subtracting; if more was produced than held (3 minus 5 gives
		// -2), the error goes to RxJavaPlugins.onError and 0 is stored.
		@JvmStatic
		fun decrementRequested(al : AtomicLong, l : Long) : Long
		{
			while (true)
			{
				val get = al.get()
				if (get == java.lang.Long.MAX_VALUE)
				{
					return java.lang.Long.MAX_VALUE
				}
				var u = get - l
				if (u < 0)
				{
					io.reactivex.plugins.RxJavaPlugins.onError(java.lang.IllegalStateException("More produced than requested: $u"))
					u = 0
				}
				if (al.compareAndSet(get, u))
				{
					return u
				}
			}
		}

		// Assumes non-negative operands: any negative sum is read as overflow and becomes
		// MAX_VALUE.
		@JvmStatic
		fun saturatingAdd(l1 : Long, l2 : Long) : Long
		{
			val res = l1 + l2
			if (res < 0)
			{
				return java.lang.Long.MAX_VALUE
			}
			return res
		}

		@JvmStatic
		fun identityHashHex(value : Any?) : String
		{
			return if (value != null) Integer.toHexString(System.identityHashCode(value)) else "none"
		}

		// Copies a block-stored matrix into row-major x, reusing x when sizes match (otherwise
		// IllegalArgumentException) or allocating it when null. Each block is stored row by row,
		// so the block at row i and column j starts at i*numCols + iEnd*j.
		@JvmStatic
		fun copyBlockMatrix(A: org.ejml.data.FMatrixRBlock, x: org.ejml.data.FMatrixRMaj?): org.ejml.data.FMatrixRMaj
		{
			var x2 = x
			if (x2 != null)
			{
				require(!(x2.numRows != A.numRows || x2.numCols != A.numCols)) { "Must be the same size." }
			}
			else
			{
				x2 = org.ejml.data.FMatrixRMaj(A.numRows, A.numCols)
			}
			val xData = x2.data
			var i = 0
			while (i < A.numRows)
			{
				// Edge blocks can be shorter: with 5 rows and blockLength 2, the block row at i=4
				// has iEnd 1.
				val iEnd = Math.min(A.blockLength, A.numRows - i)
				for (j in 0 until A.numCols
				step A.blockLength)
				{
					val jEnd: Int = Math.min(A.blockLength, A.numCols - j)

					// A has multiple blocks along this row. Copy all of them.
					var index = i * A.numCols + iEnd * j
					var xIndex: Int = i * x2.numCols + j
					for (k in 0 until iEnd)
					{
						// Copies over the entire row of the block at once.
						System.arraycopy(A.data, index, xData, xIndex, jEnd)
						index += jEnd
						xIndex += x2.numCols
					}
				}
				i += A.blockLength
			}
			return x2
		}

		@JvmStatic
		fun putUInt8(buffer: ByteBuffer, value: Int)
		{
			buffer.put((value and 0xFF).toByte())
		}

		// Big-endian: 0x1234 writes 0x12 then 0x34, and bits above 16 are dropped.
		@JvmStatic
		fun putUInt16(buffer: ByteBuffer, value: Int)
		{
			val member: Int = value and 0xFFFF
			buffer.put((member shr 8 and 0xFF).toByte())
			buffer.put((member and 0xFF and 0xFF).toByte())
		}

		// 0x123456 writes 0x12, 0x34, 0x56, and the top byte of value is dropped.
		@JvmStatic
		fun putUInt24(buffer: ByteBuffer, value: Int)
		{
			val member: Int = value and 0x00FFFFFF
			putUInt16(buffer, member shr 8)
			buffer.put((member and 0xFF).toByte())
		}

		// Scales by 256 and truncates into 16 bits: 1.5 gives 384, written as 0x01 0x80, and -1.0
		// is written as 0xFF 0x00.
		@JvmStatic
		fun putFixed8_8(buffer: ByteBuffer, f: Double)
		{
			val fl: Short = (f * 256.0).toInt().toShort()
			putUInt8(buffer, fl.toInt() and 0xFF00 shr 8)
			putUInt8(buffer, fl.toInt() and 0xFF)
		}

		// 1.5 scales to 98304 = 0x00018000, written as 00 01 80 00.
		@JvmStatic
		fun putFixed16_16(buffer: ByteBuffer, f: Double)
		{
			val fl = (f * 65536.0).toInt()
			putUInt16(buffer, fl and -0x10000 shr 16)
			putUInt16(buffer, fl and 0xFFFF)
		}

		// 2.30 fixed point, written big-endian in four bytes
		@JvmStatic
		fun putFixed30Point(buffer: ByteBuffer, f: Double)
		{
			// 1.0 scales to 0x40000000; inputs of 2.0 or more clamp at Int.MAX_VALUE in toInt.
			val fl = (f * 1073741824.0).toInt()
			putUInt16(buffer, fl and -0x10000 shr 16)
			putUInt16(buffer, fl and 0xFFFF)
		}

		// Decodes Base64 to a bitmap and writes it to path as a JPEG at quality 75. Exceptions are
		// logged at error level. Undecodable image bytes give a null bitmap and no file. The
		// method returns null in every case.
		@JvmStatic
		fun saveBase64Image(base64Str2 : String?, path : String) : Bitmap?
		{
			val bmRes =
				base64Str2.runCatching {
					Base64.decode(this, Base64.DEFAULT).let {
						return@runCatching BitmapFactory.decodeByteArray(it, 0, it.size)
					}
				}.onFailure {
					if (logging3.Timber.isLoggable(6, null))
					{
						logging3.Timber.log(6, null, null, "[HonorCollect] decodeBase64ToBitmap() onFailure:::$it")
					}
				}.getOrNull()


			bmRes?.let { bmRes2 ->
				bmRes2.runCatching {
					val out = FileOutputStream(path)
					this.compress(Bitmap.CompressFormat.JPEG, 75, out)
					out.close()
				}.onFailure {
					if (logging3.Timber.isLoggable(6, null))
					{
						logging3.Timber.log(6, null, null, "[HonorCollect] compressBitmapToFile() onFailure:::$it")
					}
				}
			}

			return null
		}

		// coord is the compute-eigenvectors flag; withDelegate selects the symmetric QR path,
		// which uses block tridiagonal reduction when v is 1800 or more.
		@JvmStatic
		fun createCoder(v: Int, coord: Boolean, withDelegate: Boolean): EigenDecomposition_F64<DMatrixRMaj>
		{
			if (withDelegate)
			{
				val t: TridiagonalSimilarDecomposition_F64<DMatrixRMaj> = if (v >= 1800) TridiagonalDecomposition_DDRB_to_DDRM() else TridiagonalDecompositionHouseholder_DDRM()
				return SymmetricQRAlgorithmDecomposition_DDRM(t, coord)
			}
			else
			{
				return WatchedDoubleStepQRDecomposition_DDRM(coord)
			}
		}

		// Arguments map to compact (third), compute U (first) and compute V (second), with
		// tall-matrix handling off.
		@JvmStatic
		fun createProcessor(first: Boolean, second: Boolean, third: Boolean): SingularValueDecomposition_F64<DMatrixRMaj>
		{
			return SvdImplicitQrDecompose_DDRM(third, first, second, false)
		}

		/**
		 * Logs the message at info level with the MediaNote tag.
		 */
		@JvmStatic
		fun logInfo(message : String)
		{
			if (logging3.Timber.isLoggable(4, null))
			{
				logging3.Timber.log(4, null, null, "\u3010MediaNote\u3011 $message")
			}
		}

		@JvmStatic
		fun logError(message : String, error : Throwable?)
		{
			if (logging3.Timber.isLoggable(6, null))
			{
				logging3.Timber.log(6, null, error, "\u3010MediaNote\u3011$message")
			}
		}

		// Both error and flags are dropped, so only the message is logged.
		@Suppress("UNUSED_PARAMETER")
		@JvmStatic
		fun logErrorIgnoringCause(message : String, error : Throwable? = null, flags : Int = 0)
		{
			logError(message, null)
		}

		/**
		 * Strips from the end of a file's name the part after its first dot
		 * and any ".tmp" suffix.
		 */
		@JvmStatic
		fun stripTempExtension(name: String?): String
		{
			if (name == null)
			{
				return ""
			}
			var extension = ""
			val dot = name.indexOf('.')
			if (dot > 0)
			{
				extension = name.substring(dot + 1)
			}
			val exten = arrayOf(".$extension", ".tmp")

			// Removes the suffix from the first dot on, then any remaining .tmp: photo.jpg.tmp and
			// report.tmp become photo and report, and ".hidden" stays unchanged because dot is 0.
			return exten.fold(name) {acc, ext ->
					acc.removeSuffix(ext)
				}
		}

	}
}
