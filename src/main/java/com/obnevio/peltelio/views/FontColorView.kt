/*
 * Colour picker with two GridViews, only one of them visible at a time, each backed by an
 * InnerAdapter over its own fixed list of hex colours. Tapping a cell sends the colour to the
 * listener's dispatcher, routed by the NoteCategory given at construction: text colour, or a smart
 * table column's text or background colour. The tap then calls setCurrentColor, which marks the
 * matching cell in both grids. showColorGrid switches between the grids, and the entries listed in
 * the colors field get a grey outline whenever they are not selected.
 */
package com.obnevio.peltelio.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.LinearLayout
import com.evernote.android.ce.event.EditTableColumnTitleEvent
import com.evernote.ui.rounded.RoundedImageView
import com.obnevio.R
import app.notes.NoteCategory
import logging3.Timber as Logger

class FontColorView : LinearLayout {
    /**
     * Public so that each InnerAdapter can reach the dispatcher through the enclosing view when a
     * cell is tapped.
     */
    val formattingListener: FormattingBarView.FormattingListener?

    // 浅色，未选中时需要描边
    private val colors = arrayListOf("#F0F0F5", "#FAFAFC", "#D5D5DE", "#FFFFFF")
    private val commonColorGridView: GridView by lazy {
        findViewById<GridView>(R.id.common_color_grid_view)
    }
    private val gridView: GridView by lazy {
        findViewById<GridView>(R.id.color_grid_view)
    }

    /**
     * ce or smart table
     */
    constructor(
            context: Context,
            attrs: AttributeSet?,
            defStyleAttr: Int = 0,
            formattingListener: FormattingBarView.FormattingListener?,
            type: NoteCategory = NoteCategory.SUPER_NOTE,
            event: EditTableColumnTitleEvent? = null
    ) : super(context, attrs, defStyleAttr) {
        // type defaults to SUPER_NOTE; event matters only for the two smart table types, which
        // send nothing while it is null.
        this.formattingListener = formattingListener
        val commonColors = arrayOf(
                "#00CB94", "#00C44D", "#00BF66", "#07AC48",
                "#89C17C", "#94B750", "#CBD4A8", "#EDF5C9",
                "#24B39D", "#38A295", "#2F7E74", "#069A72",
                "#6FB695", "#98DBAF", "#BDE595", "#FFEC96",
                "#648EBD", "#40609C", "#105B66", "#035577",
                "#006046", "#C7EEE8", "#D5E5F6", "#F5E8E6",
                "#7E82BA", "#634285", "#A59FBA", "#C3BADA",
                "#909099", "#B5B5BF", "#F0F0F5", "#FAFAFC",
                "#E0A55C", "#9F3E30", "#831D4F", "#66533B",
                "#3D454D", "#606066", "#D5D5DE", "#FFFFFF")
        val colors = arrayOf(
                "#FFE5E2", "#FFF4D7", "#FFFABA", "#EFFFC3",
                "#DCFFDD", "#DEFCF2", "#D2F5FF", "#C4D8FF",
                "#FF988C", "#FFD285", "#FFF459", "#D1FF55",
                "#92FF96", "#A8FFE1", "#8FE5FF", "#5A92FF",
                "#FF0000", "#FFA300", "#FFD800", "#8CE800",
                "#00D208", "#00EDA1", "#00C3FF", "#0056FF",
                "#A30000", "#A16700", "#B19600", "#609F00",
                "#007A05", "#009F73", "#008CB7", "#003CB3",
                "#F6D8FF", "#D696FF", "#9B00FF", "#54008B",
                "#000000", "#4D4D4D", "#A8A8A8", "#FFFFFF")

        // Must run before the grids are touched, since both lazy lookups search this view's
        // children.
        LayoutInflater.from(context).inflate(R.layout.view_font_color_new, this, true)
        // Each grid gets its own adapter with its own selection, and both start at index 0 until
        // setCurrentColor is called.
        commonColorGridView.adapter = InnerAdapter(getContext(), colors, type, event)
        gridView.adapter = InnerAdapter(getContext(), commonColors, type, event)
    }

    /**
     * 0 shows commonColorGridView, 1 shows gridView, and any other value hides both.
     */
    fun showColorGrid(position: Int) {
        commonColorGridView.visibility = if (position == 0) View.VISIBLE else View.GONE
        gridView.visibility = if (position == 1) View.VISIBLE else View.GONE
    }

    /**
     * Example: choosing "#FFFFFF", which sits at index 39 of both lists, marks index 39 in each
     * grid; a colour found in only one list leaves the other grid with nothing marked.
     */
    fun setCurrentColor(currentColor: Int) {
        (commonColorGridView.adapter as InnerAdapter).setSelectedColor(currentColor)
        (gridView.adapter as InnerAdapter).setSelectedColor(currentColor)
    }

    private inner class InnerAdapter(private val context: Context,
                                     private val colors: Array<String>,
                                     private val colorType: NoteCategory?,
                                     private val tableEvent: EditTableColumnTitleEvent?) : BaseAdapter() {
        override fun getCount(): Int = colors.size

        override fun getItemId(position: Int): Long = position.toLong()

        override fun getItem(position: Int): Any = colors[position]

        /**
         * Position of the highlighted cell; it is -1 after setSelectedColor finds no match, which
         * highlights nothing.
         */
        private var selectedIndex: Int = DEFAULT_INDEX

        @SuppressLint("ViewHolder")
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            // A new item view is inflated on every call and convertView is ignored, so each cell's
            // drawables and click listener are set from scratch.
            val inflate = LayoutInflater.from(context).inflate(R.layout.item_view_font_color, parent, false)
            val colorItem = inflate.findViewById<RoundedImageView>(R.id.color_item)
            val colorBorder = inflate.findViewById<RoundedImageView>(R.id.color_border)
            val colorStroke = inflate.findViewById<RoundedImageView>(R.id.color_stroke)
            val colorContainer = inflate.findViewById<RoundedImageView>(R.id.color_container)

            colorBorder.setImageDrawable(ColorDrawable(Color.WHITE))
            if (this@FontColorView.colors.contains(colors[position]) && selectedIndex != position) {
                colorStroke.setImageDrawable(ColorDrawable(Color.parseColor("#E3E3E6")))
                colorStroke.visibility = View.VISIBLE
            } else {
                colorStroke.visibility = View.GONE
            }
            colorItem.setImageDrawable(ColorDrawable(Color.parseColor(colors[position])))
            // The selected cell fills its container ring with its own value, except "#FFFFFF",
            // whose ring uses "#E3E3E6"; unselected cells get a white container.
            if (selectedIndex == position) {
                val color = if (colors[position] == "#FFFFFF") {
                    "#E3E3E6"
                } else {
                    colors[position]
                }
                colorContainer.setImageDrawable(ColorDrawable(Color.parseColor(color)))
            } else {
                colorContainer.setImageDrawable(ColorDrawable(Color.WHITE))
            }
            // position is captured per view, so the handler always acts on the colour this cell
            // was built for.
            inflate.setOnClickListener {
                this@InnerAdapter.onColorClick(this@FontColorView, position, it)
            }
            return inflate
        }

        private fun onColorClick(context: FontColorView,
                                 position: Int, view: View) {
            // A null colorType or an unhandled category dispatches nothing, but the selection
            // below is still updated.
            colorType?.let {
                val event = tableEvent
                when (it) {
                    NoteCategory.SUPER_NOTE -> context
                            .formattingListener?.dispatcher
                            ?.setForeColor(colors[position])
                    NoteCategory.SMART_TABLE -> {
                        // Table colours need the event's pos and column; without an event the tap
                        // only moves the selection.
                        if (event != null) {
                            context
                                    .formattingListener?.dispatcher
                                    ?.setSmartTableColumnForeColor(event.pos,
                                            event.column, colors[position])
                        }
                    }
                    NoteCategory.SMART_TABLE_BG -> {
                        if (event != null) {
                            context
                                    .formattingListener
                                    ?.dispatcher
                                    ?.setSmartTableColumnBackgroundColor(event.pos,
                                            event.column, colors[position])
                        }
                    }
                    else -> {

                    }
                }
            }

            // Goes through the FontColorView so that both grids, not just this one, update their
            // selection.
            context.setCurrentColor(Color.parseColor(colors[position]))
        }

        fun setSelectedColor(color: Int) {
            try {
                // Compares parsed int values, so letter case in the hex strings does not matter;
                // if parseColor throws on an entry, the catch below leaves the old selection in
                // place.
                val selectPos: Int = colors.indexOfFirst { color == Color.parseColor(it) }
                selectedIndex = selectPos
                notifyDataSetChanged()
            } catch (t: Throwable) {
                if (Logger.isLoggable(Log.ERROR, null)) {
                    Logger.log(Log.ERROR, null, t, "FontColorView set currentColor error! ")
                }
            }
        }
    }

    companion object {
        /**
         * Initial selectedIndex, so the first cell of each grid starts out highlighted.
         */
        private const val DEFAULT_INDEX = 0
    }
}
