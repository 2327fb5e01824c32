/*
 * Converts pen dot coordinates into drawing coordinates for three display sizes, and converts
 * preview coordinates back into page coordinates. Each mode keeps its own per-cover scale factors.
 * The first conversion for a cover derives and stores them, and later conversions just multiply.
 * toPageCoordinates depends on the preview factors and seeds them with a sample dot when none
 * exist yet.
 */
package com.obnevio.ralverix.notebook.paper.util

import com.midera.tqlpencomm.bean.PenDot
import com.obnevio.ralverix.bean.PointVO
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

class PointConverter {

    companion object {
        @Volatile
        private var instance: PointConverter? = null

        internal fun get(): PointConverter {
            return instance ?: synchronized(this) {
                instance ?: PointConverter().also { instance = it }
            }
        }
    }

    /**
     * Each map holds [scaleX, scaleY] per cover id for one ConvertMode. Once stored, values are
     * never refreshed.
     */
    private val realTimeMap = hashMapOf<Int, FloatArray>()
    private val notebookListMap = hashMapOf<Int, FloatArray>()
    private val previewMap = hashMapOf<Int, FloatArray>()

    private fun convertPoint(
        dot: PenDot,
        coverId: Int,
        mode: ConvertMode,
        aimMap: HashMap<Int, FloatArray>
    ): FloatArray {
        val info = PaperInfoCache.get(coverId)
        val floatArrayOf = info.getOffsetAdaptation()
        // fx and fy add hundredths of a unit: x=12 with fx=50 gives 12.5 before the offset
        // adaptation is subtracted.
        val offsetX = dot.x.toFloat() + dot.fx.toFloat() / 100 - floatArrayOf[0]
        val offsetY = dot.y.toFloat() + dot.fy.toFloat() / 100 - floatArrayOf[1]
        val times = aimMap[coverId]
        // Both branches give the same result, since paperSize × (offset ÷ inner) equals offset ×
        // (paperSize ÷ inner). For example, offsetX 10.5 with inner width 100 and preview width
        // 500 gives 52.5 on the first call, and 10.5 × 5 on later calls.
        val arr =
            if (times == null) {
                // 去除 padding 之后的尺寸
                val innerPaperSize = info.getInnerPaperSize()
                // 计算当前相对偏移量
                val relativeX = offsetX / innerPaperSize[0]
                val relativeY = offsetY / innerPaperSize[1]
                // 根据mode取值
                val paperSize = when (mode) {
                    ConvertMode.NOTEBOOK_LIST -> info.getThumbnailSize()
                    ConvertMode.REAL_TIME_OR_PLAY -> info.getRealTimeSize()
                    ConvertMode.PREVIEW -> info.getPreviewSize()
                }
                // 计算 point 转换后的真实坐标
                val toPreviewRealX = paperSize[0] * relativeX
                val toPreviewRealY = paperSize[1] * relativeY
                val toPreviewFactorX = paperSize[0].toFloat() / innerPaperSize[0].toFloat()
                val toPreviewFactorY = paperSize[1].toFloat() / innerPaperSize[1].toFloat()
                aimMap[coverId] = floatArrayOf(toPreviewFactorX, toPreviewFactorY)

                floatArrayOf(toPreviewRealX, toPreviewRealY)
            } else {
                floatArrayOf(offsetX * times[0], offsetY * times[1])
            }
        return arr
    }

    internal fun toRealTimePoint(
        dot: PenDot,
        coverId: Int
    ): FloatArray = convertPoint(dot, coverId, ConvertMode.REAL_TIME_OR_PLAY, realTimeMap)

    internal fun toPreviewPoint(
        dot: PenDot,
        coverId: Int
    ): FloatArray = convertPoint(dot, coverId, ConvertMode.PREVIEW, previewMap)

    internal fun toNotebookListPoint(
        dot: PenDot,
        coverId: Int
    ): FloatArray = convertPoint(dot, coverId, ConvertMode.NOTEBOOK_LIST, notebookListMap)


    internal fun toPageCoordinates(
        lastImgX: Float,
        lastImgY: Float,
        coverId: Int
    ): PointVO? {
        val offsetAdaptation = PaperInfoCache.get(coverId).getOffsetAdaptation()

        // Converts a throwaway dot at (50, 50) only to fill previewMap for this cover; its result
        // is discarded.
        if (previewMap[coverId] == null) {
            PenDot().apply {
                x = 50
                y = 50
                fx = 0
                fy = 0
            }.run {
                toPreviewPoint(this, coverId)
            }
        }

        // The factors are read again after seeding, so a first call also gets page coordinates.
        return previewMap[coverId]?.run {
            // Locale.ROOT keeps the decimal separator a dot so toFloat can parse the text, and the
            // pattern keeps at most two decimals.
            val decimalFormat = DecimalFormat("#.##", DecimalFormatSymbols(Locale.ROOT))
            // Inverts the preview conversion by dividing by the scale and adding back the offset
            // adaptation. With scale 5 and offset 2, an image x of 52.5 becomes 12.5.
            val offsetX = lastImgX / get(0) + offsetAdaptation[0]
            val x = decimalFormat.format(offsetX).toFloat()
            val offsetY = lastImgY / get(1) + offsetAdaptation[1]
            val y = decimalFormat.format(offsetY).toFloat()
            PointVO(x, y)
        }

    }
}
