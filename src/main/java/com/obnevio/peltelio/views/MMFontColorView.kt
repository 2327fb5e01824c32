/*
 * Shows a fixed 40-colour palette as a 10-column grid of swatches and reports the hex string of a
 * tapped swatch through the block set with setUpdateColorBlock. setUp must inflate the layout
 * before the lazy gridView is first read, because the grid is looked up among the inflated
 * children. setCurrentColor marks a swatch from an ARGB value. The adapter keeps the selected
 * index and redraws every cell when it changes, drawing the selected cell with a filled ring in
 * its own colour.
 */
package com.obnevio.peltelio.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.LinearLayout
import com.evernote.ui.rounded.RoundedImageView
import com.obnevio.R
import com.evernote.ui.helper.DisplayUtils.dpToPx

class MMFontColorView : LinearLayout {
    /**
     * Light colours that get a grey stroke while unselected; of these, only #FFFFFF is in the
     * palette built in setUp.
     */
    private val colors = arrayListOf(
            "#F0F0F5",
            "#FAFAFC",
            "#D5D5DE",
            "#FFFFFF"
    )

    /**
     * Grey used for those strokes, and in place of white for the ring of a selected white swatch.
     */
    private val strokeColor = "#E3E3E6"

    /**
     * Lazy, so the lookup runs only after setUp has inflated the layout that holds R.id.color.
     */
    private val gridView: GridView by lazy {
        findViewById<GridView>(R.id.color)
    }

    /**
     * Receives the tapped swatch's hex string and does nothing until setUpdateColorBlock replaces
     * it.
     */
    private var updateColorBlock:(colorHex:String)->Unit = {}

    constructor(context: Context) : super(context) {
        setUp()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setUp()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setUp()
    }

    private fun setUp() {
        val colors = arrayOf("#FFE5E2", "#FFF4D7", "#FFFABA", "#EFFFC3", "#DCFFDD", "#DEFCF2", "#D2F5FF", "#C4D8FF", "#F6D8FF", "#FFFFFF",
                "#FF988C", "#FFD285", "#FFF459", "#D1FF55", "#92FF96", "#A8FFE1", "#8FE5FF", "#5A92FF", "#D696FF", "#A8A8A8",
                "#FF0000", "#FFA300", "#FFD800", "#8CE800", "#00D208", "#00EDA1", "#00C3FF", "#0056FF", "#9B00FF", "#4D4D4D",
                "#A30000", "#A16700", "#B19600", "#609F00", "#007A05", "#009F73", "#008CB7", "#003CB3", "#54008B", "#000000"
        )
        LayoutInflater.from(context).inflate(R.layout.view_font_color, this, true)
        gridView.numColumns = 10
        gridView.adapter = ColorAdapter(context, colors)
    }

    /**
     * Selects the swatch whose colour equals argb without calling updateColorBlock.
     */
    fun setCurrentColor(argb: Int) {
        (gridView.adapter as ColorAdapter).selectColor(argb)
    }

    fun setUpdateColorBlock(block: (String) -> Unit) {
        updateColorBlock = block
    }

    private inner class ColorAdapter(private val context: Context, private val colors: Array<String>) : BaseAdapter() {
        /**
         * Starts at 0, so the first swatch shows as selected before any setCurrentColor call or
         * tap.
         */
        private var selectedIndex = 0

        fun selectColor(argb:Int){
            // find yields null when no swatch matches, and indexOf(null) then gives -1, leaving no
            // swatch selected. For example, 0xFFFF0000 matches "#FF0000" at index 20, while any
            // alpha below FF never matches because the parsed #RRGGBB colours are opaque.
            val index = colors.indexOf(colors.find {
                Color.parseColor(it) == argb
            })
            selectedIndex = index
            notifyDataSetChanged()
        }

        override fun getCount(): Int {
            return colors.size
        }

        override fun getItem(position: Int): Any {
            return colors[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        @SuppressLint("ViewHolder")
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            // A new item is inflated on every call instead of reusing convertView, so each redraw
            // rebuilds all 40 cells.
            val itemView = LayoutInflater.from(context).inflate(R.layout.item_view_font_color, parent, false)
            itemView.layoutParams.height = dpToPx(context, 50)
            val colorView = itemView.findViewById<RoundedImageView>(R.id.color_item)
            val borderView = itemView.findViewById<RoundedImageView>(R.id.color_border)
            val strokeView = itemView.findViewById<RoundedImageView>(R.id.color_stroke)
            val containerView = itemView.findViewById<RoundedImageView>(R.id.color_container)
            borderView.setImageDrawable(ColorDrawable(Color.WHITE))
            // The stroke marks light swatches only while they are unselected; a selected swatch
            // gets the container ring instead.
            if (this@MMFontColorView.colors.contains(this@ColorAdapter.colors[position]) && selectedIndex != position) {
                strokeView.setImageDrawable(ColorDrawable(Color.parseColor(this@MMFontColorView.strokeColor)))
                strokeView.visibility = VISIBLE
            } else {
                strokeView.visibility = GONE
            }
            colorView.setImageDrawable(ColorDrawable(Color.parseColor(this@ColorAdapter.colors[position])))
            // Selected swatch: the container is filled with the swatch's own colour, with white
            // swapped for the stroke grey so the ring stays visible.
            if (selectedIndex == position) {
                containerView.setImageDrawable(ColorDrawable(Color.parseColor(this@ColorAdapter.colors[position].let {
                            if (it== "#FFFFFF") this@MMFontColorView.strokeColor else it
                        })))
            } else {
                containerView.setImageDrawable(ColorDrawable(Color.WHITE))
            }
            // The callback runs before the selection moves, and only taps report colours;
            // setCurrentColor does not.
            itemView.setOnClickListener {
                updateColorBlock.invoke(colors[position])
                selectedIndex = position
                notifyDataSetChanged()
            }
            return itemView
        }
    }
}
