/*
 * Page card view that inflates page_drawview and binds its children when it is constructed, then
 * lays out one notebook page. renderPage sizes the page container from PaperInfoCache for the
 * notebook type and screen mode, centers the offline drawing container at the same size, hands the
 * background color index to the UI thread and shows the page number. locale and setPageLayout
 * place the page background with margins and an optional drawable or color. showCopybookIcon puts
 * one of four corner icons on the page.
 */
package com.obnevio.ralverix.notebook

import android.content.Context
import app.ai.AiTextHelper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import com.obnevio.R
import com.obnevio.ralverix.CoverManager
import com.obnevio.ralverix.notebook.paper.info.PaperInfoLarge
import com.obnevio.ralverix.notebook.paper.util.ConvertMode
import com.obnevio.ralverix.notebook.paper.util.PaperInfoCache
import com.obnevio.ralverix.util.BookType
import androidx.cardview.widget.CardView
import com.obnevio.ralverix.viewmodel.NotebookType
import numeric.MathUtils
import org.jetbrains.anko.runOnUiThread

class PageDrawView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * These views are lateinit and bound by initView from the init block, so they are ready once
     * construction finishes.
     */
    lateinit var pageContainer: RelativeLayout
    internal lateinit var pageBg: View
    internal lateinit var ivBottomRight: ImageView
    internal lateinit var ivBottomLeft: ImageView
    private lateinit var drawRealTime: DrawView
    lateinit var cardViewRoot: CardView
    private lateinit var drawRealTimeContainer: FrameLayout
    lateinit var drawOfflineContainer: FrameLayout
    lateinit var tvPageNum: TextView
    lateinit var tvProgress: TextView

    private var inScreenType = ConvertMode.NOTEBOOK_LIST
    internal var nbType: Int = NotebookType.RALVERIX_NOTEBOON_TYPE_BLACK.id

    private fun initView(attrs: AttributeSet?, defStyleAttr: Int) {
        LayoutInflater.from(context).inflate(R.layout.page_drawview, this, true)
        pageContainer = findViewById(R.id.page_container)
        pageBg = findViewById(R.id.page_bg)
        ivBottomRight = findViewById(R.id.page_bottom_right_img)
        ivBottomLeft = findViewById(R.id.page_bottom_left_img)
        drawRealTime = findViewById(R.id.draw_real_time)
        cardViewRoot = findViewById(R.id.cardViewRoot)
        drawRealTimeContainer = findViewById(R.id.draw_realtime_container)
        drawOfflineContainer = findViewById(R.id.draw_offline_container)
        tvPageNum = findViewById(R.id.tv_page_num)
        tvProgress = findViewById(R.id.tv_progress)
    }

    // Copybook corner icon: even positions use the bottom right image, odd ones the bottom left.
    internal fun showCopybookIcon(index: Int) {
        // (index + 4) % 4 maps any index from -4 upward onto 0..3: 5 gives 1 and -1 gives 3. Below
        // -4 the remainder is negative, and no icon is set.
        when ((index + 4) % 4) {
            0 -> setIconResource(ivBottomRight, R.mipmap.ic_ralverix_nb_copybook_0)
            1 -> setIconResource(ivBottomLeft, R.mipmap.ic_ralverix_nb_copybook_1)
            2 -> setIconResource(ivBottomRight, R.mipmap.ic_ralverix_nb_copybook_2)
            3 -> setIconResource(ivBottomLeft, R.mipmap.ic_ralverix_nb_copybook_3)
        }
    }

    /**
     * Converts this dp value to pixels with AiTextHelper.dpToPx for the view's context.
     */
    private fun Int.toPx(): Int {
        return AiTextHelper.dpToPx(context, this)
    }

    /**
     * Takes four dp values as left, top, right and bottom margins, for example 8, 4, 8, 4,
     * converts each to px and passes them on. res needs at least four entries.
     */
    internal fun locale(res: IntArray, bgRes: Int? = null, bgColor: Int? = null) {
        val xxxh = res[0].toPx()
        val yyyh = res[1].toPx()
        val xxxl = res[2].toPx()
        val yyyl = res[3].toPx()
        setPageLayout(intArrayOf(xxxh, yyyh, xxxl, yyyl), bgRes, bgColor)
    }

    internal fun setPageLayout(res: IntArray, @DrawableRes bgRes: Int? = null, @ColorRes bgColor: Int? = null) {
        val coverDetail = CoverManager.getCoverDetail(nbType)
        // Only a cover whose bookId is B5 limits the background height to the top bar height for
        // NOTEBOOK_LIST. That path casts the cached paper info to PaperInfoLarge and throws if it
        // is another type.
        val layout = if (coverDetail != null && coverDetail.bookId == BookType.B5.bookId) {
            val paperInfoLarge = PaperInfoCache.get(nbType) as PaperInfoLarge
            RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, paperInfoLarge.getTopBarHeight(ConvertMode.NOTEBOOK_LIST))
        } else {
            RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        layout.setMargins(res[0], res[1], res[2], res[3])
        pageBg.layoutParams = layout
        // Both backgrounds may be given. The color is set after the drawable and replaces it.
        bgRes?.let {
            pageBg.setBackgroundResource(bgRes)
        }
        bgColor?.let {
            pageBg.setBackgroundColor(resources.getColor(bgColor))
        }
    }

    private fun setIconResource(view: ImageView, @DrawableRes res: Int) {
        view.setImageResource(res)
        view.visibility = View.VISIBLE
    }

    /**
     * Uses the same index for the page number and the background color.
     */
    fun setPage(type: Int, screenType: ConvertMode, index: Int) {
        renderPage(type, screenType, index, index)
    }

    fun renderPage(type: Int, screenType: ConvertMode, pageIndex: Int, colorIndex: Int) {
        nbType = type
        inScreenType = screenType
        // size holds the width and then the height, rounded to ints for the layout params.
        val size = when (inScreenType) {
            ConvertMode.PREVIEW -> PaperInfoCache.get(type).getPreviewSize()
            ConvertMode.NOTEBOOK_LIST -> PaperInfoCache.get(type).getThumbnailSize()
            ConvertMode.REAL_TIME_OR_PLAY -> PaperInfoCache.get(type).getRealTimeSize()
        }
        pageContainer.layoutParams = FrameLayout.LayoutParams(MathUtils.roundToInt(size[0]), MathUtils.roundToInt(size[1]))

        // Gives the offline container the page container's size and centers it, so it covers the
        // page area.
        val layoutPg = RelativeLayout.LayoutParams(
            pageContainer.layoutParams.width,
            pageContainer.layoutParams.height
        )
        layoutPg.addRule(RelativeLayout.CENTER_IN_PARENT)
        drawOfflineContainer.layoutParams = layoutPg

        // Passes the background change for colorIndex to PageBackgroundUpdater on the UI thread.
        context.runOnUiThread(PageBackgroundUpdater(this@PageDrawView, colorIndex))

        // Only list mode hides the real-time views. Other modes leave their visibility unchanged,
        // so a view already switched to list mode keeps them hidden.
        if (inScreenType == ConvertMode.NOTEBOOK_LIST) {
            drawRealTime.visibility = View.GONE
            drawRealTimeContainer.visibility = View.GONE
            drawOfflineContainer.visibility = View.VISIBLE
        }
        // Page numbers start at 1, so pageIndex 0 shows 1.
        tvPageNum.text = (pageIndex + 1).toString()
    }

    /**
     * Runs after the property initializers above it, so every view is bound by the time the
     * constructor returns.
     */
    init {
        initView(attrs, defStyleAttr)
    }
}
