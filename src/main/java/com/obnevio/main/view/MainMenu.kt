/*
 * Shows Skittle items in a RecyclerView grid with a scroll indicator below it. Up to 8 items
 * appear as a vertical grid of 4 columns. More items switch the grid to 2 horizontal rows, and the
 * indicator becomes visible and slides with the horizontal scroll. The adapter is created with a
 * width taken from the shorter screen side; it sizes each item and reports taps through its click
 * subject.
 */
package com.obnevio.main.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.ui.skittles.Skittle
import com.obnevio.R
import io.reactivex.subjects.PublishSubject
import kotlin.Pair as Pair2
import app.ai.AiTextHelper
import kotlin.math.max
import kotlin.math.min

class MainMenu : LinearLayoutCompat {

    private lateinit var mMenuAdapter: MainTabMenuAdapter
    private lateinit var mLayoutManager: GridLayoutManager

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    private fun initView() {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.view_mian_menu, this)

        val metrics = context.resources.displayMetrics
        // Using the shorter side keeps the item width the same in portrait and landscape.
        val width = if (metrics.widthPixels < metrics.heightPixels) {
            metrics.widthPixels
        } else {
            metrics.heightPixels
        }
        // The 37dp are taken off before the adapter splits the width into four items.
        val containerWidth = width - AiTextHelper.dpToPx(context, 37)
        mMenuAdapter = MainTabMenuAdapter(containerWidth)

        findViewById<RecyclerView>(R.id.recycler_view).apply {
            adapter = this@MainMenu.mMenuAdapter
            layoutManager = GridLayoutManager(context, 4).also {
                it.orientation = RecyclerView.VERTICAL
                this@MainMenu.mLayoutManager = it
            }
        }

        findViewById<RecyclerView>(R.id.recycler_view).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val max: Int = recyclerView.computeHorizontalScrollRange()
                val extent: Int = recyclerView.computeHorizontalScrollExtent()
                val progress: FrameLayout = findViewById(R.id.progress)
                progress.visibility = if (mMenuAdapter.itemCount > 8) View.VISIBLE else View.GONE
                if (progress.visibility == View.VISIBLE) {
                    val offset: Int = recyclerView.computeHorizontalScrollOffset()
                    // Offset over the scrollable length gives a fraction: with range 600, extent
                    // 300 and offset 150 it is 0.5, so a 200px track with a 40px thumb moves the
                    // thumb 80px.
                    val ratio = max(0f, min(100f, (offset.toFloat() / (max - extent))))
                    val progressBar: CardView = findViewById(R.id.progress_bar)
                    progressBar.translationX = ((progress.width - progressBar.width) * ratio)
                }
            }
        })
    }

    fun getClickSubject(): PublishSubject<Pair2<View, Skittle>> {
        return mMenuAdapter.observeClicks()
    }

    fun scrollToTop() {
        mLayoutManager.scrollToPosition(0)
    }

    fun setData(list: List<Skittle>, width: Int) {
        mLayoutManager.also {
            // 少于8个布局时和大于八个时不同 重置状态
            if (list.size <= 8) {
                mLayoutManager.spanCount = 4
                it.orientation = LinearLayoutManager.VERTICAL
            } else {
                // With horizontal orientation the span count is the number of rows, so larger
                // lists scroll sideways in 2 rows.
                mLayoutManager.spanCount = 2
                it.orientation = LinearLayoutManager.HORIZONTAL
            }
        }
        mMenuAdapter.setItems(list)
        // A width of 0 or less keeps the current item width; the adapter applies a new width only
        // to holders it creates after this call.
        if (width > 0) {
            mMenuAdapter.setItemWidth(width)
        }
        val progress: FrameLayout = findViewById(R.id.progress)
        // Visibility is set here as well as in onScrolled, so the indicator matches the new list
        // before any scroll.
        progress.visibility = if (mMenuAdapter.itemCount > 8) View.VISIBLE else View.GONE
    }

}
