/*
 * Shows a list of cover images, held as URL strings or Uri objects, plus an optional trailing item
 * for choosing no cover, and keeps a single selected index across both kinds. Tapping a cover
 * image or the trailing item goes through handleSelectionClick, which records the index, reports
 * it to selectionListener and rebinds all rows. The edit label instead reports its position to
 * onItemClickListener. replaceSelectedCover swaps the chosen cover for a new Uri in place, and
 * GridSpacingItemDecoration gives every item the same fixed offsets.
 */
package com.obnevio.everhub.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.Outline
import android.graphics.Rect
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import app.helper.CommonUtils
import com.bumptech.glide.load.model.Headers as ImageLoadConfig
import com.bumptech.glide.Glide
import com.obnevio.R
import com.bumptech.glide.load.model.GlideUrl
import java.net.URL

/**
 * selectedIndex may point at a cover, at the trailing item (index items.size when showAddItem is
 * true) or outside both, in which case nothing is highlighted.
 */
class EverHubNoteCoverListAdapter(
    private val context: Context,
    private val items: MutableList<Any>,
    private val showAddItem: Boolean,
    internal var selectedIndex: Int,
    val onItemClickListener: ((Int) -> Unit)?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // 自定义选中回调
    var selectionListener: ((Int) -> Unit)? = null

    // 封面项和空模式项的视图类型
    companion object {
        private const val TYPE_COVER = 1
        private const val TYPE_EMPTY = 0
    }

    override fun getItemCount(): Int {
        // The trailing item has no backing entry in items, hence the extra slot.
        return if (showAddItem) items.size + 1 else items.size
    }

    /**
     * The trailing item is always last: with three covers and showAddItem true, itemCount is 4 and
     * position 3 gets TYPE_EMPTY.
     */
    override fun getItemViewType(position: Int): Int {
        return if (showAddItem && position == itemCount - 1) TYPE_EMPTY else TYPE_COVER
    }

    /**
     * Returns the cover entry (String or Uri) at selectedIndex, or null when the trailing item is
     * selected or the index is out of range.
     */
    fun getSelectedItem(): Any? {
        return if (showAddItem && selectedIndex == itemCount - 1) {
            null
        } else if (selectedIndex in 0 .. items.size - 1) {
            items[selectedIndex]
        } else {
            null
        }
    }

    fun getSelectedPosition(): Int {
        return selectedIndex
    }

    fun handleSelectionClick(position: Int, view: View) {
        // Re-tapping the current selection does nothing, so the listener fires only on a real
        // change.
        if (selectedIndex == position) return
        selectedIndex = position
        selectionListener?.invoke(position)
        // Rebinds every row so the old and new selection both redraw.
        notifyDataSetChanged()
    }

    /**
     * Unlike a selection tap, this leaves selectedIndex untouched.
     */
    fun handleEditClick(position: Int, view: View) {
        onItemClickListener?.invoke(position)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is CoverViewHolder) {
            holder.bind(position)
        } else if (holder is EmptyModeViewHolder) {
            holder.bind(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_COVER) {
            val view = LayoutInflater.from(context)
                .inflate(R.layout.ever_hub_note_cover_item_layout, parent, false)
            CoverViewHolder(view)
        } else {
            val view = LayoutInflater.from(context)
                .inflate(R.layout.ever_hub_note_cover_empty_mode_item_layout, parent, false)
            EmptyModeViewHolder(view)
        }
    }

    /**
     * 替换当前选中位置的封面图
     * 
     * @param newCoverUri 新封面图的URI
     */
    fun replaceSelectedCover(newCoverUri: Uri) {
        // Does nothing when the trailing item or no cover is selected, so items never grows here.
        if (selectedIndex in 0 .. items.size - 1) {
            // 更新列表中的数据
            items[selectedIndex] = newCoverUri

            // 仅更新对应位置的项
            notifyItemChanged(selectedIndex)
        }
    }

    /**
     * 封面管理项ViewHolder
     */
    inner class CoverViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val coverIv = itemView.findViewById<ImageView>(R.id.coverModeIv)
        private val editTv = itemView.findViewById<TextView>(R.id.coverEditTv)
        private val modeGroup = itemView.findViewById<Group>(R.id.coverModeGroup)

        fun bind(position: Int) {
            // 绑定封面图片
            val url = items[position]
            // Strings are wrapped in GlideUrl with the default Glide headers; anything else, such
            // as a Uri stored by replaceSelectedCover, goes to Glide as is.
            if (url is String) {
                val glideUrl = GlideUrl(URL(url), ImageLoadConfig.DEFAULT)
                Glide.with(context).load(glideUrl).into(coverIv)
            } else {
                Glide.with(context).load(url).into(coverIv)
            }
            // 设置圆角
            itemView.outlineProvider = object : ViewOutlineProvider() {
                override fun getOutline(view: View, outline: Outline) {
                    // The radius is computed when the outline is requested, and the clipping below
                    // rounds the whole row, image included.
                    val radius = CommonUtils.dpToPx(context, 10f)
                    outline.setRoundRect(0, 0, view.width, view.height, radius.toFloat())
                }
            }
            itemView.clipToOutline = true

            // 绑定选中状态
            if (position == selectedIndex) {
                modeGroup.visibility = View.VISIBLE
            } else {
                modeGroup.visibility = View.GONE
            }

            // 设置编辑按钮文字和图标
            if (showAddItem) {
                // Label and icon depend only on showAddItem, so they are the same for every cover
                // in one adapter.
                editTv.text = context.getString(R.string.ever_hub_revise)
                editTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_ever_hub_note_cover_edit, 0, 0, 0)
            } else {
                editTv.text = context.getString(R.string.ever_hub_crop)
                editTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_ever_hub_note_cover_clip, 0, 0, 0)
            }

            // Click handlers capture the bound position; they stay current because every selection
            // change rebinds all rows.
            coverIv.setOnClickListener { view -> handleSelectionClick(position, view) }
            editTv.setOnClickListener { view -> handleEditClick(position, view) }
        }

    }

    /**
     * 空封面模式项ViewHolder
     */
    inner class EmptyModeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val emptyTv = itemView.findViewById<TextView>(R.id.emptyCoverModeTv)
        private val emptyIv = itemView.findViewById<ImageView>(R.id.emptyCoverModeIv)

        fun bind(position: Int) {
            // Selecting the trailing item sets selectedIndex to items.size, which getSelectedItem
            // then reports as null.
            itemView.setOnClickListener { view -> handleSelectionClick(position, view) }
            if (position == selectedIndex) {
                emptyTv.setBackgroundResource(R.drawable.bg_ever_hub_edit_default_cover_checked)
                emptyTv.setTextColor(Color.parseColor("#00B548"))
                emptyIv.visibility = View.VISIBLE
            } else {
                emptyTv.setBackgroundResource(R.drawable.bg_ever_hub_edit_default_cover)
                emptyTv.setTextColor(Color.parseColor("#CBCBCE"))
                emptyIv.visibility = View.GONE
            }
        }
    }

    /**
     * 自定义间距装饰类
     */
    class GridSpacingItemDecoration(
        private val space: Int, // 左右间距（单位：像素）
        private val spanCount: Int // 上下间距（单位：像素）
    ) : RecyclerView.ItemDecoration() {
        /**
         * Applies space to left and right and spanCount to top and bottom of every item,
         * regardless of its position or column.
         */
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State,
        ) {
            outRect.right = space
            outRect.left = space
            outRect.bottom = spanCount
            outRect.top = spanCount
        }
    }
}
