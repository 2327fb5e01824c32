/*
 * Turns a notebook page's printed size in millimetres into pixel sizes for the app's screens. Each
 * subclass supplies only the paper width and height. The base class subtracts a per-cover pen
 * offset read from remote config to get the recognisable inner area, then fits that area's aspect
 * ratio into the display for live writing, preview and the notebook-list thumbnail. The offset and
 * the three screen sizes are lazies, computed once per instance from the config and display
 * metrics at first use.
 */
package com.obnevio.ralverix.notebook.paper.info

import app.ai.AiTextHelper
import android.content.Context
import android.util.Log
import canvas.CanvasScale
import com.evernote.Evernote
import com.google.gson.Gson
import com.obnevio.ralverix.CoverManager
import com.obnevio.ralverix.bean.RalveRixOffsetAdaptation
import com.obnevio.ralverix.notebook.paper.util.PaperInfoCache
import com.obnevio.ralverix.util.BookType
import com.obnevio.ralverix.util.PenDotMapper as DotMapper
import app.config2.ConfigManager
import app.helper.CommonUtils
import logging3.Timber as Logger
import numeric.MathUtils
import org.json.JSONArray

/**
 * 笔记本中封面尺寸的设计稿参数, 配置为mm
 */
abstract class PaperInfo(private val coverId: Int) {

    protected abstract fun getPaperWidth(): Float
    protected abstract fun getPaperHeight(): Float

    fun getCoverId() = coverId

    /**
     * 封面尺寸中可识别的区域的尺寸
     * 内部可识别区域尺寸
     */
    fun getInnerPaperSize(): FloatArray {
        // Example: a 90×144 mm page with the default 6.5 mm offset gives an inner area of
        // 83.5×137.5 mm, whose ratio drives every screen size below.
        val offset = getOffsetAdaptation()
        return floatArrayOf(getPaperWidth() - offset[0], getPaperHeight() - offset[1])
    }

    /**
     * 提供纸张调整参数 单位 mm
     *
     * @return FloatArray,例[x偏移,y偏移]
     */
    private val offsetAdaptation: Lazy<FloatArray> = lazy {
        val cover = coverId
        var eof: RalveRixOffsetAdaptation? = null
        val result = ArrayList<Float>()
        try {
            // 获取坐标偏移量配置
            val value =
                ConfigManager.getInstance().getValue("pen_dot_offset_adaptation",
                    "")

            if (value.isNotEmpty()) {
                val jsOff = JSONArray(value)
                for (i in 0 until jsOff.length()) {
                    val item = Gson().fromJson(jsOff.getString(i),
                        RalveRixOffsetAdaptation::class.java)

                    // 只取当前封面的配置
                    if (item.cover == cover) {
                        // Only the first entry for this cover is used; fx and fy add hundredths,
                        // so x=6 with fx=50 gives 6.5 mm.
                        eof = item
                        break
                    }
                }
            }
        } catch (e: Exception) {
            val tag = DotMapper.getLogTag()
            if (Log.isLoggable(tag, Log.INFO)) {
                Log.i(tag, e.toString())
            }
            eof = null
        }

        eof?.let {
            result.add(it.x + it.fx / 100f)
            result.add(it.y + it.fy / 100f)
        }
        // No matching entry, or a failed parse, leaves the 6.5 mm default on both axes.
        if (result.isEmpty()) {
            result.add(6.5f)
            result.add(6.5f)
        }
        result.toFloatArray()
    }

    open fun getOffsetAdaptation(): FloatArray = offsetAdaptation.value

    // 实时书写时纸张尺寸
    private val realTimeSize: Lazy<FloatArray> = lazy { computeInScreenSize(152) }

    // 预览（回看）时纸张尺寸
    private val previewSize: Lazy<FloatArray> = lazy {computeInScreenSize(152) }
    /**
     * 纸张在屏幕上的宽高
     *
     */
    fun getPreviewSize(): FloatArray = previewSize.value
    /**
     * Live and preview sizes both pass 152dp, so they hold equal values in separate caches.
     */
    fun getRealTimeSize(): FloatArray = realTimeSize.value
    /**
     * 计算纸张在屏幕上的尺寸
     */
    private fun computeInScreenSize(dpOffset: Int): FloatArray {
        val context = Evernote.getAppContext()
        val realPaperAxisSize = getInnerPaperSize()
        val metrics = context.resources.displayMetrics
        val tempW = metrics.widthPixels.toFloat()
        // Available height is screen height minus dpOffset; nav bar and status bar heights are
        // subtracted next when their platform resources resolve.
        var tempH = (metrics.heightPixels - AiTextHelper.dpToPx(context, dpOffset)).toFloat()
        // Width starts at screen width minus 58dp and height follows the inner ratio: with 58dp at
        // 174px on a 1080px screen, 906px wide and 83.5×137.5 mm give about 1492px high.
        var width = tempW - AiTextHelper.dpToPx(context, 58)
        var hight = realPaperAxisSize[1] / realPaperAxisSize[0] * width

        if (context.resources.getIdentifier("config_showNavigationBar", "bool", "android") != 0) { // 判断是否有虚拟按键
            val dimensionPixelSize = context.resources.getDimensionPixelSize(context.resources.getIdentifier("navigation_bar_height", "dimen", "android"))
            tempH -= dimensionPixelSize
        }
        // status bar height
        val statusBarHeightId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        if (statusBarHeightId > 0) {
            tempH -= context.resources.getDimensionPixelSize(statusBarHeightId)
        }

        // If the page is too tall for that space, it is fitted to height and its width rescaled to
        // keep the ratio.
        if (hight > tempH) {
            width = realPaperAxisSize[0] / realPaperAxisSize[1] * tempH
            hight = tempH
        }
        // B5 covers are also kept no taller than screen width minus 58dp.
        if (CoverManager.getCoverDetail(coverId)?.bookId == BookType.B5.bookId) {
            if (hight > tempW) {
                hight = tempW - AiTextHelper.dpToPx(context, 58)
                width = realPaperAxisSize[0] / realPaperAxisSize[1] * hight
            }
        }
        return floatArrayOf(width, hight)
    }

    private val thumbnailSize: Lazy<FloatArray> = lazy {
        // 宽度取屏幕宽度的65%，高度不超过剩余高度：剩余高度=屏幕高度-底部预留空间(300dp)-状态栏-导航栏
        val context = Evernote.getAppContext()
        val realPaperAxisSize = getInnerPaperSize()
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "getScreenSize realPaperAxisSize ${realPaperAxisSize[0]} ${realPaperAxisSize[1]}")
        }

        val metrics = context.resources.displayMetrics
        val tempW = metrics.widthPixels
        val tempH = metrics.heightPixels
        // Width is 65% of the screen: 702px on a 1080px screen, about 1156px high for an
        // 83.5×137.5 mm area before the cap.
        var width = (tempW * 0.65).toFloat()
        var hight = (realPaperAxisSize[1] / realPaperAxisSize[0]) * width

        val realHeight = tempH - AiTextHelper.dpToPx(context, 300)
        var bottomNavHight = 0
        if (context.resources.getIdentifier("config_showNavigationBar", "bool", "android") != 0) { // 判断是否有虚拟按键
            val dimensionPixelSize = context.resources.getDimensionPixelSize(context.resources.getIdentifier("navigation_bar_height", "dimen", "android"))
            bottomNavHight = dimensionPixelSize
        }

        // status bar height
        val statusBarHeightId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        // The cap is screen height minus 300dp, the nav bar and the status bar; above it the page
        // is fitted to height.
        val navigationBar = (realHeight - bottomNavHight - if (statusBarHeightId > 0) context.resources.getDimensionPixelSize(statusBarHeightId) else 0).toFloat()
        if (hight > navigationBar) {
            width = (realPaperAxisSize[0] / realPaperAxisSize[1]) * navigationBar
            hight = navigationBar
        }
        floatArrayOf(width, hight)
    }

    open fun getThumbnailSize(): FloatArray = thumbnailSize.value

    /**
     * 根据偏移系数计算画布的横向、纵向边距
     *
     * @param mContext 执行上下文
     * @return 横向、纵向两个边距
     */
    open fun computeMargins(mContext: Context): DoubleArray {
        val baseMarginHorizontal = CommonUtils.dpToPx(mContext, 18f) // 18dp的水平边距
        val baseMarginVertical = CommonUtils.dpToPx(mContext, 8f) // 8dp的垂直边距
        // Horizontal margin is 18dp plus (1 − offset factor) × 8dp, and vertical margin is scale
        // factor × 18dp plus the same 8dp term, read from CanvasScale on each call.
        val oy = CanvasScale.getScaleFactor() * baseMarginHorizontal.toDouble()
        val dx = (1 - CanvasScale.getOffsetFactor()) * baseMarginVertical.toDouble() + baseMarginHorizontal

        val dy = (1 - CanvasScale.getOffsetFactor()) * baseMarginVertical.toDouble() + oy
        val ml = doubleArrayOf(dx, dy)
        return ml
    }

    open fun getPixelSize(mContext: Context): IntArray {
        // Reads the cached instance for this cover, so the thumbnail lazy is shared; the values
        // are thumbnail pixels.
        val paperMm = PaperInfoCache.get(coverId).getThumbnailSize()
        val pw = paperMm[0]
        val ph = paperMm[1]
        val px = MathUtils.roundToInt(pw)
        val py = MathUtils.roundToInt(ph)
        val margins = computeMargins(mContext)
        // Margins are added on both sides and truncated: 702×1156 with margins 60 and 40 gives
        // 822×1236.
        val ppx = (px + 2 * margins[0]).toInt()
        val ppy = (py + 2 * margins[1]).toInt()
        return intArrayOf(ppx,ppy)
    }
}
