/*
 * Groups several helpers. Some locate offline speech model files and check whether a model and the
 * VAD model are on disk. Others compute a matrix-vector product, cycle through enum constants,
 * build description strings for objects and continuations, load classes by name with Sentry
 * logging, and set PdfContentByte graphics state. The model helpers share one directory,
 * voice_models under the external files directory or the internal one, which getVoiceModelDir
 * creates on first use and which getVadModelPath and isModelDownloaded both go through.
 */
package com.obnevio.everreccard.helper

import android.content.Context
import com.evernote.Evernote
import com.evernote.ui.gallery.GalleryUtils
import com.itextpdf.text.BaseColor
import com.itextpdf.text.pdf.PdfContentByte
import com.itextpdf.text.pdf.PdfGState
import com.itextpdf.text.pdf.PdfName
import com.itextpdf.text.pdf.PdfNumber
import com.k2fsa.sherpa.onnx.ModelInfo
import com.k2fsa.sherpa.onnx.OfflineModels
import com.k2fsa.sherpa.onnx.getVadModelConfig
import io.sentry.SentryLevel
import io.sentry.SentryOptions
import io.sentry.ILogger
import java.io.File
import kotlin.coroutines.Continuation
import org.ejml.data.DMatrixD1 as DenseMatrix
import org.ejml.data.DMatrix1Row as RowMajorMatrix
import org.ejml.MatrixDimensionException as MatrixSizeException

/**
 * Rounds to the nearest pixel by adding 0.5 before truncating: 10 dp at density 2.75 gives 27.5 +
 * 0.5, which truncates to 28 px.
 */
internal fun Context.dpToPx(dp: Float): Int {
    val scale = resources.displayMetrics.density
    return (dp * scale + 0.5f).toInt()
}

object VoiceModelFileHelper {
internal fun getVoiceModelDir(): File {
    val context = Evernote.getAppContext()
    // getExternalFilesDir returns null when external storage is unavailable, and internal filesDir
    // is used then.
    val baseDir = context.getExternalFilesDir(null) ?: context.filesDir
    val modelDir = File(baseDir, "voice_models")
    if (!modelDir.exists()) {
        modelDir.mkdirs()
    }
    return modelDir
}

internal fun getVadModelFileName(): String {
    return try {
        // Two fallbacks apply: a failed config lookup and a null config or name both yield
        // "silero_vad.onnx".
        val config = try {
            getVadModelConfig(0, null)
        } catch (e: Exception) {
            GalleryUtils.logEverRecCardError("VoiceModelFileHelper: 获取 VAD 配置失败", e)
            null
        }
        config?.name ?: "silero_vad.onnx"
    } catch (e: Exception) {
        GalleryUtils.logEverRecCardError("VoiceModelFileHelper: 获取 VAD 文件名失败，使用默认值", e)
        "silero_vad.onnx"
    }
}

/**
 * Calling getVoiceModelDir creates the model directory as a side effect.
 */
internal fun getVadModelPath(): String = File(getVoiceModelDir(), getVadModelFileName()).absolutePath

internal fun isModelDownloaded(modelInfo: ModelInfo?, dir: File? = null): Boolean {
    // A null modelInfo checks the default model, and a null dir checks that model's own
    // subdirectory under voice_models.
    val model = modelInfo ?: OfflineModels.DEFAULT_MODEL
    val modelDir = dir ?: File(getVoiceModelDir(), model.modelDir)
    val vadFilePath = getVadModelPath()
    // The model id chooses the file set. Ids 0, 3, 4 and any unknown id share the two-file set,
    // while id 5 needs five files.
    val requiredFiles = when (model.id) {
        0,
        3,
        4 -> listOf("model.int8.onnx", "tokens.txt")
        1 -> listOf("tiny-encoder.int8.onnx", "tiny-decoder.int8.onnx", "tiny-tokens.txt")
        2 -> listOf("base-encoder.int8.onnx", "base-decoder.int8.onnx", "base-tokens.txt")
        6 -> listOf("small.en-encoder.int8.onnx", "small.en-decoder.int8.onnx", "small.en-tokens.txt")
        5 -> listOf("preprocess.onnx", "encode.int8.onnx", "uncached_decode.int8.onnx", "cached_decode.int8.onnx", "tokens.txt")
        7 -> listOf("model.onnx", "tokens.txt")
        else -> listOf("model.int8.onnx", "tokens.txt")
    }
    // all stops at the first missing file, so later files are neither checked nor logged.
    val allFilesExist = requiredFiles.all { fileName ->
        val file = File(modelDir, fileName)
        val exists = file.exists()
        GalleryUtils.logEverRecCardDebug("VoiceModelFileHelper: 检查文件 ${file.absolutePath}: $exists")
        exists
    }
    // The VAD file is checked at the shared path, never inside modelDir, whatever dir was passed.
    val vadExists = File(vadFilePath).exists()
    GalleryUtils.logEverRecCardDebug("VoiceModelFileHelper: 检查 VAD 文件 $vadFilePath: $vadExists")
    val downloaded = allFilesExist && vadExists
    GalleryUtils.logEverRecCardDebug("VoiceModelFileHelper: 检查模型 ${model.displayName} (ID=${model.id}) 是否已下载: $downloaded")
    return downloaded
}
}

// C = A * B，B 为行向量或列向量
internal fun multiplyMatrixVector(
    A: RowMajorMatrix,
    B: DenseMatrix,
    C: DenseMatrix,
) {
    // C must be a column vector with A's row count. B counts as a vector either with one row,
    // where A.numCols must equal B.numCols, or with one column, where A.numCols must equal
    // B.numRows.
    var numberOfElementsInVector: Int = B.numRows
    if (C.numCols != 1) {
        throw MatrixSizeException("C is not a column vector")
    } else if (C.numRows != A.numRows) {
        throw MatrixSizeException("C is not the expected length")
    } else {
        if (numberOfElementsInVector == 1) {
            if (A.numCols != B.numCols) {
                throw MatrixSizeException("A and B are not compatible")
            }
        } else if (B.numCols == 1) {
            if (A.numCols != numberOfElementsInVector) {
                throw MatrixSizeException("A and B are not compatible")
            }
            numberOfElementsInVector = A.numCols
        } else {
            throw MatrixSizeException("B is not a vector")
        }
        var indexA: Int
        var index: Int
        // When A has zero columns, every entry of C is set to 0.0.
        if (A.numCols == 0) {
            index = 0
            numberOfElementsInVector = C.numElements
            while (index < numberOfElementsInVector) {
                C.data[index] = 0.0
                ++index
            }
        } else {
            // numberOfElementsInVector is reused here as the row counter. indexA walks A's data in
            // row-major order, and B.get(j) uses a linear index, so row and column vectors both
            // work. For A = [[1,2],[3,4]] and B = [5,6], C becomes [17, 39].
            index = 1
            numberOfElementsInVector = 0
            indexA = 0

            val firstB: Double = B.get(0)
            while (numberOfElementsInVector < A.numRows) {
                var sum: Double = A.get(indexA++) * firstB
                for (j in index until A.numCols) {
                    sum += A.get(indexA++) * B.get(j)
                }
                C.set(numberOfElementsInVector, sum)
                ++numberOfElementsInVector
            }
        }
    }
}

/**
 * The index wraps with modulo: with three constants, offset 1 from the last gives 3 % 3 = 0, the
 * first. ordinal + offset must not be negative, because % keeps the sign.
 */
internal fun <E : Enum<E>> E.nextEnumConstant(offset: Int = 1): E {
    val enumValues = javaClass.enumConstants
    val index = (ordinal + offset) % enumValues.size
    return enumValues[index]
}

internal val Any.classSimpleName: String
    get() = javaClass.simpleName

/**
 * Uses the identity hash, so an overridden hashCode does not affect it.
 */
internal val Any.classIdentityHex: String
    get() = Integer.toHexString(System.identityHashCode(this))

internal fun Continuation<*>.safeToString(): String {
    // A DispatchedContinuation (internal to kotlinx.coroutines) describes itself safely.
    if (javaClass.name == "kotlinx.coroutines.internal.DispatchedContinuation") return toString()
    // Other continuations are described by their own toString followed by the identity hash in
    // hex. If that toString throws, the class name is used instead.
    return runCatching { "$this@$classIdentityHex" }.getOrElse {
        "${javaClass.name}@$classIdentityHex"
    }
}

internal fun isClassAvailable(
    className: String,
    options: SentryOptions?,
): Boolean = loadClassSafely(className, options?.logger) != null

internal fun loadClassSafely(
    className: String,
    logger: ILogger?,
): Class<*>? {
    return try {
        // Class.forName also initializes the class, so static initializer failures land in the
        // Throwable branch. A missing class is logged at DEBUG, while link errors and all other
        // throwables are logged at ERROR. Every failure returns null, and a null logger keeps it
        // silent.
        Class.forName(className)
    } catch (e: ClassNotFoundException) {
        logger?.log(SentryLevel.DEBUG, "Class not available:$className", e)
        null
    } catch (e: UnsatisfiedLinkError) {
        logger?.log(SentryLevel.ERROR, "Failed to load (UnsatisfiedLinkError) $className", e)
        null
    } catch (e: Throwable) {
        logger?.log(SentryLevel.ERROR, "Failed to initialize $className", e)
        null
    }
}

internal fun PdfContentByte.setPageMarginsInt(marginPx: Int) {
    // The same int is used as the packed color value for both fill and stroke.
    setColorFill(BaseColor(marginPx))
    setColorStroke(BaseColor(marginPx))
}

internal fun PdfContentByte.configureTextBlock(widthRatio: Float) {
    setLineWidth(widthRatio)
    setLineCap(1)
    setLineJoin(1)
}

internal fun PdfContentByte.setFontSizeAttributes(fontSizePt: Float) {
    val attrs = PdfGState()
    // The value is stored under both CA and ca in a new graphics state; these are the PDF stroking
    // and non-stroking alpha keys, so strokes and fills share the same value.
    attrs.put(PdfName.CA, PdfNumber(fontSizePt.toDouble()))
    attrs.put(PdfName.ca, PdfNumber(fontSizePt.toDouble()))
    setGState(attrs)
}
