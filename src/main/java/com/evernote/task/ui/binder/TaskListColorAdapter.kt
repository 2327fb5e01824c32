/*
 * Shows the fixed TaskListColors palette as rounded swatches and tracks one selected color. The
 * swatch size is computed once, at construction, from the screen width. Each bind builds a fresh
 * GradientDrawable whose stroke marks the selection. Taps go through onColorClick, which either
 * shows the paywall dialog for a non-default color on a non-premium account or selects the color
 * and rebinds every row.
 */
package com.evernote.task.ui.binder

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.Evernote
import com.evernote.task.paywall.TaskListColorPayWall
import com.evernote.task.ui.presenter.TaskListColor
import com.evernote.task.ui.presenter.TaskListColors
import com.evernote.util.AccountUtils
import com.obnevio.R
import com.obnevio.databinding.ItemTaskListColorBinding
import app.ext.dpToPx

class TaskListColorAdapter(private val fragmentManager: FragmentManager?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    
    private val colors: ArrayList<TaskListColor> = TaskListColors.colors
    /**
     * Compared with == during bind; null means no swatch is drawn as selected.
     */
    var selectedColor: TaskListColor? = null
    /**
     * Width and height in pixels, set once in init and shared by all swatches.
     */
    private val itemSize: Pair<Int, Int>
    
    @SuppressLint("NotifyDataSetChanged")
    fun selectColor(color: TaskListColor?) {
        selectedColor = color
        // Rebinds every swatch so that the previous selection also loses its thick stroke.
        notifyDataSetChanged()
    }
    
    class ColorViewHolder(val viewBinding: ItemTaskListColorBinding) :
        RecyclerView.ViewHolder(viewBinding.root)
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ColorViewHolder(
            ItemTaskListColorBinding.inflate(
                parent.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            )
        )
    }
    
    override fun getItemCount() = colors.size
    
    /**
     * Without alpha the resource color is returned as is; with alpha its top byte is replaced, so
     * 0xFF112233 with an alpha of 0x37 becomes 0x37112233.
     */
    private fun resolveColor(
        holder: ColorViewHolder,
        @ColorRes colorRes: Int,
        alpha: Int? = null
    ) =
        if (alpha == null) {
            ContextCompat.getColor(holder.itemView.context, colorRes)
        } else {
            (ContextCompat.getColor(holder.itemView.context, colorRes) and 0x00FFFFFF) or (alpha shl 24)
        }
    
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as ColorViewHolder
        val data = colors[position]
        val d = GradientDrawable()
        d.shape = GradientDrawable.RECTANGLE
        d.cornerRadius = holder.itemView.context.dpToPx(14).toFloat()
        d.setColor(resolveColor(holder, data.getFillColorRes()))
        
        // A selected swatch gets a 2 dp stroke at full alpha 0xFF; any other swatch gets a 1 dp
        // outline at alpha 0x37.
        val selected = data == selectedColor
        val strokeWidth = if (selected) 2 else 1
        d.setStroke(
            holder.itemView.context.dpToPx(strokeWidth),
            resolveColor(holder, data.getStrokeColorRes(), if (selected) 0xFF else 0x37)
        )
        holder.viewBinding.vColor.apply {
            // Applied on each bind so every swatch uses the width and height computed in init.
            layoutParams = (layoutParams as FrameLayout.LayoutParams).apply {
                width = itemSize.first
                height = itemSize.second
            }
        }
        holder.viewBinding.vColor.background = d
        holder.viewBinding.root.setOnClickListener { view ->
            onColorClick(this, data, view)
        }
    }
    
    init {
        val context = Evernote.getAppContext()
        val horizontalMargin =
            context.resources.getDimensionPixelSize(R.dimen.task_list_editor_horizontal_margin) * 2
        val spanMargin = context.resources.getDimensionPixelSize(R.dimen.task_list_editor_item_margin) * 7
        // Eight swatches per row; shrink them, keeping the 37:50 ratio, when they don't fit.
        val totalWidth = (context.resources.displayMetrics.widthPixels - horizontalMargin - spanMargin ) / 8
        // Example: if the available width per swatch is 90 px and 37 dp is 111 px, the swatch
        // becomes 90 by 121 px (4500 / 37, truncated); otherwise it stays 37 by 50 dp.
        itemSize = if (context.dpToPx(37) > totalWidth) {
            Pair(totalWidth, 50 * totalWidth / 37)
        } else {
            Pair(context.dpToPx(37), context.dpToPx(50))
        }
    }
    
    companion object {
        fun onColorClick(
            adapter: TaskListColorAdapter,
            taskListColor: TaskListColor,
            view: View
        ) {
            // Colors are compared by mainColor, so any entry that shares the default's main color
            // stays free. On the paywall path the selection is unchanged, and with no
            // fragmentManager nothing happens.
            if (taskListColor.mainColor != TaskListColors.defaultColor.mainColor && !AccountUtils.accountManager().getAccount().getAccountInfo().isPremium()) {
                adapter.fragmentManager?.let { manager ->
                    TaskListColorPayWall().show(manager, "TaskListColorPayWall")
                }
            } else {
                adapter.selectColor(taskListColor)
            }
        }
    }
}
