/*
 * Shows a grid of highlight swatches built from a fixed list of hex strings and turns a tap into a
 * highlight command. Each constructor inflates the layout and wires the grid. setDispatcher then
 * supplies the command target, mode, table column and listener, and marks the swatch that matches
 * a given colour. A tap sends the hex string through the dispatcher, as a text highlight in
 * SUPER_NOTE or a column highlight in SMART_TABLE. It then moves the adapter's selected index and
 * reports the same string to the listener.
 */
package com.obnevio.peltelio.views

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.LinearLayout
import com.evernote.android.ce.event.EditTableColumnTitleEvent
import com.evernote.ui.rounded.RoundedImageView
import com.evernote.util.KeyboardUtils
import com.evernote.util.StringUtils2
import com.obnevio.R
import logging3.Timber as AppLogger
import app.notes.NoteCategory

class FontHighlightView : LinearLayout {
    /**
     * Grid position equals index here for drawing, clicks and matching. The empty last entry is
     * drawn with the ic_highlight_clean icon and never matches a current colour.
     */
    private val colors = arrayOf(
        "#FFF199",
        "#E9EEB5",
        "#DBF3CD",
        "#C8F0D7",
        "#FFDEBD",
        "#FFDCEB",
        "#D4E9FF",
        "#C1F5EE",
        "#FFDCD1",
        "#DADBF1",
        "#D9D9D9",
        ""
    )

    /**
     * Its dispatcher receives the highlight commands. While it is null, taps still move the
     * selection and reach the listener.
     */
    private var dispatcherProvider: FormattingBarView.FormattingListener? = null

    private var columnTitleEvent: EditTableColumnTitleEvent? = null

    // 点中时回调
    private var highlightCallback: ColorChangeListener? = null

    private var mode: NoteCategory = NoteCategory.SUPER_NOTE

    /**
     * Resolved on first use, which is inside setupGrid. Each constructor runs setupGrid only after
     * the layout is inflated, so the id is already present.
     */
    private val colorGrid: GridView by lazy {
        findViewById<GridView>(R.id.color)
    }

    private class ColorGridAdapter(private val context: Context, private val colorValues: Array<String>) :
            BaseAdapter() {
        /**
         * Starts at 0, so the first swatch shows as filled until setDispatcher or a tap moves it.
         */
        private var selectedIndex = 0

        fun setSelectedIndex(index: Int) {
            selectedIndex = index
            notifyDataSetChanged()
        }

        override fun getCount(): Int {
            return colorValues.size
        }

        override fun getItem(position: Int): Any {
            return colorValues[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        @SuppressLint("ViewHolder")
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
            // A fresh cell is inflated on every call and convertView is not reused, so each redraw
            // picks up the current resources.
            val item = LayoutInflater.from(context).inflate(R.layout.item_view_font_highlight, parent, false)
            val colorItem = item.findViewById<RoundedImageView>(R.id.color_item)
            val colorBorder = item.findViewById<RoundedImageView>(R.id.color_border)
            val colorContainer = item.findViewById<RoundedImageView>(R.id.color_container)

            colorBorder.setImageDrawable(ColorDrawable(Color.WHITE))

            // The empty entry returns before the fill step, so parseColor never sees an empty
            // string and its container keeps the layout's own image.
            if (colorValues[position].isEmpty()) {
                colorItem.setImageResource(R.drawable.ic_highlight_clean)
                return item
            }

            colorItem.setImageDrawable(ColorDrawable(Color.parseColor(colorValues[position])))

            // Only the selected swatch gets a container filled with its own colour; the rest get
            // white.
            if (selectedIndex == position) {
                colorContainer.setImageDrawable(ColorDrawable(Color.parseColor(colorValues[position])))
            } else {
                colorContainer.setImageDrawable(ColorDrawable(Color.WHITE))
            }

            return item
        }
    }

    constructor(context: Context) : super(context) {
        LayoutInflater.from(context).inflate(R.layout.view_font_highlight, this, true)
        setupGrid()
    }

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        LayoutInflater.from(context).inflate(R.layout.view_font_highlight, this, true)
        setupGrid()
    }

    constructor(context: Context, attributeSet: AttributeSet?, def: Int) : super(context, attributeSet, def) {
        LayoutInflater.from(context).inflate(R.layout.view_font_highlight, this, true)
        setupGrid()
    }

    fun setDispatcher(
        currentColor: Int = -1,
        dispatcherProvider: FormattingBarView.FormattingListener?,
        mode: NoteCategory = NoteCategory.SUPER_NOTE,
        event: EditTableColumnTitleEvent? = null,
        callback: ColorChangeListener? = null
    ) {
        this.mode = mode
        this.dispatcherProvider = dispatcherProvider
        this.columnTitleEvent = event
        this.highlightCallback = callback

        // Color.parseColor throws on a malformed string. The failure is logged, and the mode,
        // dispatcher, event and callback set above are kept.
        runCatching {
            // -1 means there is no colour to select. Six-digit strings parse with full alpha, so
            // only an opaque ARGB int can match. A colour that is not in the list leaves the
            // selection unchanged.
            if (currentColor != -1) {
                val index = colors.indexOfFirst {
                    if (!StringUtils2.isEmpty(it) && it.contains("#")) Color.parseColor(it) == currentColor else false
                }

                if (index != -1) {
                    (colorGrid.adapter as? ColorGridAdapter)?.setSelectedIndex(index)
                }
            }
        }.onFailure {
            if (AppLogger.isLoggable(Log.ERROR, null)) {
                AppLogger.log(Log.ERROR, null, it, "FontHighlightView" + "parse color error:${it.message}")
            }
        }
    }

    fun setHighlightChangeCallback(callback: ColorChangeListener) {
        highlightCallback = callback
    }

    private fun setupGrid() {
        colorGrid.adapter = ColorGridAdapter(context, colors)
        // Sets the grid's height to the measured height of the view tree, and reassigns
        // layoutParams only when the height differs.
        rootView.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        colorGrid.layoutParams?.let {
            if (it.height != rootView.measuredHeight) {
                it.height = rootView.measuredHeight
                colorGrid.layoutParams = it
            }
        }

        colorGrid.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            if (mode == NoteCategory.SUPER_NOTE) {
                dispatcherProvider?.dispatcher?.highlight(colors[position])
                KeyboardUtils.showKeyboard(context, this)
            } else if (mode == NoteCategory.SMART_TABLE) {
                columnTitleEvent?.let {
                    dispatcherProvider?.dispatcher?.setSmartTableColumnHighlight(it.pos, it.column, colors[position])
                }
            }
            (colorGrid.adapter as? ColorGridAdapter)?.setSelectedIndex(position)

            // Runs on every tap in any mode, after the selection moves. The empty entry is passed
            // as an empty string.
            highlightCallback?.onColorChanged(colors[position])
        }
    }

    /**
     * Rebinding makes every cell re-inflate under the new configuration.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        (colorGrid.adapter as? ColorGridAdapter)?.notifyDataSetChanged()
        super.onConfigurationChanged(newConfig)
    }

    companion object {
        /** A colour tapped in [view]'s grid, as its own item listener takes it. */
        @JvmStatic
        fun onColorItemClick(view: FontHighlightView?, parent: AdapterView<*>?, item: View?, position: Int, id: Long) {
            // Does nothing when view is null or no listener is set. Otherwise it runs the same
            // path as a real grid tap.
            view?.colorGrid?.onItemClickListener?.onItemClick(parent, item, position, id)
        }
    }

    // 点中颜色后回调其 hex 值
    interface ColorChangeListener {
        fun onColorChanged(color: String)
    }
}
