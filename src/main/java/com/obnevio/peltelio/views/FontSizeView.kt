/*
 * Shows a scrolling list of fixed font sizes and turns a tap into a font-size command for a text
 * note or a table column. setCurrentFontSize rebuilds the items, checks the one whose number
 * matches the given string and installs a new adapter, so the list shows nothing before it is
 * called. Each item carries a FontSizeSelectListener. At tap time it reads the view's mode and
 * columnTitleEvent, dispatches, then moves the check mark and redraws.
 */
package com.obnevio.peltelio.views

import app.ai.AiTextHelper
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import com.evernote.android.ce.event.EditTableColumnTitleEvent
import com.evernote.util.KeyboardUtils
import com.obnevio.R
import app.notes.NoteCategory

class FontSizeView(
    context: Context,
    attrs: AttributeSet?,
    defStyle: Int = DEFAULT_STYLE,
    internal val dispatcherProvider: FormattingBarView.FormattingListener?
) : LinearLayout(context, attrs, defStyle) {

    companion object {
        const val DEFAULT_STYLE = 0
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.view_font_size, this, true)
    }


    /**
     * One list row: the size shown, whether it is drawn as selected, and the action run with its
     * position on tap.
     */
    internal data class InnerBean(
        val fontSize: Int = 0,
        var isChecked: Boolean = false,
        val block: ((Int) -> Unit)? = null
    )

    internal class FontSizeAdapter(private val context: Context, private val items: ArrayList<InnerBean>) :
            BaseAdapter() {
        override fun getCount(): Int {
            return items.size
        }

        override fun getItem(position: Int): Any {
            return items[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
            // A new view is built on every call and convertView is unused. The label is drawn with
            // dpToPx of two less than the size, so 16 is passed as dpToPx(context, 14).
            val tv = MediumBoldTextView(context)
            tv.text = items[position].fontSize.toString()

            if (items[position].isChecked) {
                tv.setTextColor(Color.parseColor("#ff00bf66"))
            } else {
                tv.setTextColor(context.resources.getColor(R.color.peltelio_font_size))
            }

            val lp = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )

            tv.textSize = AiTextHelper.dpToPx(context, items[position].fontSize - 2).toFloat()
            tv.setPadding(
                0,
                AiTextHelper.dpToPx(context, 15),
                0,
                AiTextHelper.dpToPx(context, 15),
            )
            tv.layoutParams = lp
            tv.gravity = Gravity.CENTER
            // The handler sits on the row view itself and passes the row position to the item's
            // block.
            tv.setOnClickListener {
                items[position].block?.invoke(position)
            }
            return tv
        }
    }

    /**
     * Holds the view so it can read the current mode, event and items when the tap arrives.
     */
    private class FontSizeSelectListener(val view: FontSizeView) : (Int) -> Unit {
        override fun invoke(position: Int) {
            val fontSize = view.sizeItems[position].fontSize
            if (view.mode == NoteCategory.SUPER_NOTE) {
                view.dispatcherProvider?.dispatcher?.setFontSize(fontSize.toString())
                KeyboardUtils.showKeyboard(view.context, view)
            } else if (view.mode == NoteCategory.SMART_TABLE) {
                view.columnTitleEvent?.let {
                    view.dispatcherProvider?.dispatcher?.setSmartTableColumnFontSize(it.pos, it.column, fontSize)
                }
            }

            // Clears every check and sets only the tapped row. With a single item the loop is
            // skipped, but that item is still checked.
            view.sizeAdapter?.let { adapter ->
                val size = view.sizeItems.size
                if (size > 1) {
                    for (i in 0 until size) {
                        view.sizeItems[i].isChecked = false
                    }
                }

                view.sizeItems[position].isChecked = true
                adapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Replaced on each setCurrentFontSize call. The tap listener skips reselection while this is
     * null.
     */
    internal var sizeAdapter: FontSizeAdapter? = null

    internal var columnTitleEvent: EditTableColumnTitleEvent? = null

    private val sizeListView by lazy(FontSizeListProvider(this))

    internal val sizeItems = ArrayList<InnerBean>()

    /**
     * Thirteen sizes. Their order fixes the row positions the tap listener indexes.
     */
    private val fontSizes = arrayOf(9, 10, 12, 14, 16, 18, 20, 24, 28, 36, 48, 60, 72)

    private var currentFontSize: String = ""

    /**
     * Matching is by exact string, so "16" checks the 16 row while "16.0" or an empty string
     * checks none.
     */
    fun setCurrentFontSize(size: String) {
        currentFontSize = size

        if (sizeItems.isNotEmpty()) {
            sizeItems.clear()
        }

        fontSizes.forEach {
            sizeItems.add(InnerBean(it, currentFontSize == it.toString(), FontSizeSelectListener(this)))
        }

        sizeAdapter = FontSizeAdapter(context, sizeItems)
        sizeListView.adapter = sizeAdapter
        sizeAdapter?.notifyDataSetChanged()
        // 列表滑动时不让父布局拦截触摸事件
        sizeListView.setOnTouchListener { v, _ ->
            v.parent?.requestDisallowInterceptTouchEvent(true)
            false
        }
    }

    internal var mode: NoteCategory = NoteCategory.SUPER_NOTE

    /**
     * Only stores the values. The rows read them at tap time, so this can come before or after
     * setCurrentFontSize.
     */
    fun setDispatcher(
        mode: NoteCategory = NoteCategory.SUPER_NOTE,
        event: EditTableColumnTitleEvent? = null
    ) {
        this.mode = mode
        this.columnTitleEvent = event
    }
}
