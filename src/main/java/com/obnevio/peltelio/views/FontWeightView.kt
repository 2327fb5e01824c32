/*
 * Shows four heading-style icons in a list and turns a tap into a heading command plus a callback
 * that carries that style's value. The init block builds one item per entry of weightIcons and
 * checks the one whose style value equals currentWeight. It then installs the adapter and a
 * divider coloured for dark or light mode. Each item's FontWeightSelectHandler sends setHeading,
 * moves the check mark, redraws and invokes callback.
 */
package com.obnevio.peltelio.views

import app.ai.AiTextHelper
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.graphics.drawable.DrawableCompat
import com.obnevio.R
import com.obnevio.note.composer.richtext.editor.TextBlockType
import com.obnevio.utils.DarkModeUtils

class FontWeightView(
    context: Context,
    attrs: AttributeSet?,
    defStyle: Int = 0,
    internal val dispatcherProvider: FormattingBarView.FormattingListener?,
    private val currentWeight: String,
    internal val callback: ((weight: String) -> Unit)?
) : LinearLayout(context, attrs, defStyle) {

    /**
     * fontWeight holds a drawable resource id taken from the keys of weightIcons, which getView
     * loads as the row icon.
     */
    internal data class InnerBean(
        val fontWeight: Int = 0,
        var isChecked: Boolean = false,
        val block: ((Int) -> Unit)? = null
    )

    /**
     * 字重点中的回调
     */
    private class FontWeightSelectHandler(
        private val view: FontWeightView,
        private val entry: Map.Entry<Int, TextBlockType>
    ) : (Int) -> Unit {
        /**
         * weightType is the tapped row position, used as an index into weightItems.
         */
        override fun invoke(weightType: Int) {
            view.dispatcherProvider?.dispatcher?.setHeading(entry.value)
            view.weightAdapter?.let { adapter ->
                val size = view.weightItems.size
                if (size > 1) {
                    for (i in 0 until size) {
                        view.weightItems[i].isChecked = false
                    }
                }

                view.weightItems[weightType].isChecked = true
                adapter.notifyDataSetChanged()
            }
            // Runs after the redraw and receives the style's string value, the same kind of value
            // that init compares with currentWeight.
            view.callback?.invoke(entry.value.value)
        }
    }

    internal class FontWeightAdapter(private val context: Context, private val items: ArrayList<InnerBean>) :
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

        /**
         * A fresh 80dp ImageView is built on every call. The icon gets one tint when checked and
         * otherwise a tint chosen by dark mode, so the selection is shown only by tint.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
            val view = ImageView(context)
            view.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                AiTextHelper.dpToPx(context, 80)
            )
            val bitmapDrawable = context.resources.getDrawable(items[position].fontWeight)
            val wrappedDrawable = DrawableCompat.wrap(bitmapDrawable)
            if (items[position].isChecked) {
                wrappedDrawable.setTint(Color.parseColor("#00BF66"))
            } else {
                if (DarkModeUtils.isDarkMode()) {
                    wrappedDrawable.setTint(Color.parseColor("#CCCCCC"))
                } else {
                    wrappedDrawable.setTint(Color.parseColor("#4D4D4D"))
                }
            }
            view.scaleType = ImageView.ScaleType.CENTER_INSIDE
            view.setImageDrawable(wrappedDrawable)
            // The handler sits on the row and passes its position to the item's handler.
            view.setOnClickListener {
                items[position].block?.invoke(position)
            }
            return view
        }
    }

    private val weightListView by lazy(FontWeightListViewProvider(this))

    internal val weightItems = ArrayList<InnerBean>()

    /**
     * mapOf keeps insertion order, so rows run H1, H2, H3, T and each handler's position matches
     * its entry.
     */
    private val weightIcons = mapOf(
        Pair(R.drawable.ic_h1_item, TextBlockType.H1),
        Pair(R.drawable.ic_h2_item, TextBlockType.H2),
        Pair(R.drawable.ic_h3_item, TextBlockType.H3),
        Pair(R.drawable.ic_t_item, TextBlockType.T)
    )

    internal var weightAdapter: FontWeightAdapter? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_font_weight, this, true)
        weightItems.clear()
        // If currentWeight equals none of the four values, no row starts checked.
        weightIcons.forEach { entry ->
            weightItems.add(
                InnerBean(
                    entry.key,
                    currentWeight == entry.value.value,
                    FontWeightSelectHandler(this, entry)
                )
            )
        }

        weightAdapter = FontWeightAdapter(context, weightItems)
        // The divider colour follows dark mode as read once here, and nothing in this class
        // updates it later.
        if (DarkModeUtils.isDarkMode()) {
            val color = Color.parseColor("#FF525256")
            weightListView.setDivider(ColorDrawable(color))
        } else {
            val color = Color.parseColor("#EBEBEB")
            weightListView.setDivider(ColorDrawable(color))
        }
        weightListView.setDividerHeight(AiTextHelper.dpToPx(context, 1))
        weightListView.setAdapter(weightAdapter)
        weightAdapter?.notifyDataSetChanged()
    }
}
