/*
 * Binds each quadrant of the priority matrix: a card sized to half the parent's height that hosts
 * its own list of tasks and acts as a drag-and-drop target. Binding tags the card with its
 * priority level, sets title and empty-state text by that level, and refreshes the inner list. The
 * first callback given to each task row stores its card in MatrixRecyclerView.dropTarget, which
 * the drag listener treats as the source quadrant. A card whose tag differs reports a drop through
 * the priority listener with its own level. The source card, matched by tag, removes the task once
 * the drag ends with a successful result.
 */
package com.obnevio.task.matrix.view

import android.annotation.SuppressLint
import android.content.Context
import android.view.DragEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.helper.CommonUtils
import com.evernote.task.model.Task
import com.obnevio.R
import com.obnevio.task.matrix.helper.TaskDiffUtilCallback
import com.obnevio.task.matrix.helper.priorityLabel
import com.obnevio.task.matrix.helper.trackEvent
import com.obnevio.task.matrix.model.MatrixItem
import java.lang.ref.WeakReference
import me.drakeet.multitype.ItemViewBinder
import me.drakeet.multitype.MultiTypeAdapter

class QuadrantItemBinder(
    internal val itemClickListener: (MatrixItem) -> Unit,
    private val priorityChangeListener: (Task, Int, Int) -> Unit
) : ItemViewBinder<MatrixItem, QuadrantItemBinder.QuadrantItemHolder>() {

    private fun bindQuadrant(holder: QuadrantItemHolder, item: MatrixItem) {
        holder.apply {
            bindItem(item)
            updateTasks(item.tasks)
        }
    }

    override fun onBindViewHolder(holder: QuadrantItemHolder, item: MatrixItem) {
        // Binding errors are swallowed, leaving the holder with whatever it showed before.
        runCatching {
            bindQuadrant(holder, item)
        }
    }

    private fun createQuadrantHolder(inflater: LayoutInflater, parent: ViewGroup): QuadrantItemHolder {
        val view: View = inflater.inflate(R.layout.item_matrix_layout, parent, false)
        // Two rows of quadrants fill the parent. For example, with a parent of 1000 px and a
        // margin that converts to 15 px, height is 500 and the card gets 470 px plus 15 px on each
        // side.
        val height: Int = parent.measuredHeight / 2
        // New params are built only when the inflated root has none.
        val layoutParams: ViewGroup.MarginLayoutParams = view.layoutParams as ViewGroup.MarginLayoutParams?
            ?: ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
        val margin: Int = CommonUtils.dpToPx(parent.context, 5f)
        layoutParams.setMargins(margin, margin, margin, margin)
        layoutParams.height = height - margin * 2
        view.layoutParams = layoutParams
        return QuadrantItemHolder(view, priorityChangeListener)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): QuadrantItemHolder {
        return createQuadrantHolder(inflater, parent)
    }

    /**
     * Inner class so its listeners can reach the binder's itemClickListener; each holder owns its
     * own adapter for the quadrant's tasks.
     */
    inner class QuadrantItemHolder(
        private val itemRoot: View,
        private val onItemListener: (Task, Int, Int) -> Unit
    ) : RecyclerView.ViewHolder(itemRoot) {
        private val titleView: TextView = itemView.findViewById(R.id.text_matrix_title)
        private val emptyLayout: LinearLayout = itemView.findViewById(R.id.ll_empty_layout)
        private val emptyDescView: TextView = itemView.findViewById(R.id.text_matrix_empty_desc)
        private val emptyTitleView: TextView = itemView.findViewById(R.id.text_matrix_empty_title)
        private val context: Context = itemView.context
        private val adapter: MultiTypeAdapter = MultiTypeAdapter()
        /**
         * Starts as a blank item and is replaced on every bind; the drag and click handlers read
         * it at event time, so they see the latest bound quadrant.
         */
        internal var matrixItem: MatrixItem = MatrixItem()

        init {
            val recyclerView = itemView.findViewById<RecyclerView>(R.id.recyclerView)
            val taskDiffUtilCallback = TaskDiffUtilCallback(emptyList(), emptyList())
            // Each task row gets a callback that marks this card as the drop target, and it is
            // also handed the priority listener.
            adapter.register(Task::class.java, TaskMatrixItemBinder({ _: View, _: Task ->
                MatrixRecyclerView.dropTarget = WeakReference(itemView)
            }, onItemListener))
            recyclerView.adapter = adapter
            // Returning true keeps this card receiving the rest of the drag's events; handled
            // turns false only for a drop back onto the source quadrant.
            itemView.setOnDragListener { view: View, event: DragEvent ->
                var handled = true
                when (event.action) {
                    DragEvent.ACTION_DRAG_STARTED -> {
                        // At drag start only the source card is highlighted.
                        if (view == MatrixRecyclerView.dropTarget?.get()) {
                            view.setBackgroundResource(R.drawable.ic_shape_item_matrix_drop_bg)
                        }
                    }
                    DragEvent.ACTION_DRAG_ENTERED -> {
                        view.setBackgroundResource(R.drawable.ic_shape_item_matrix_drop_bg)
                    }
                    DragEvent.ACTION_DRAG_EXITED -> {
                        view.setBackgroundResource(R.drawable.ic_shape_item_matrix_bg)
                    }
                    DragEvent.ACTION_DROP -> {
                        // 拖动放下
                        if (view.tag != MatrixRecyclerView.dropTarget?.get()?.tag) {
                            val localState = event.localState
                            if (localState is Task) {
                                runCatching {
                                    val oldPriority = localState.priorityLevel
                                    val newPriority = matrixItem.priorityLevel
                                    trackEvent(
                                        "priority",
                                        "task_drag",
                                        priorityLabel(oldPriority),
                                        newPriority
                                    )
                                    onItemListener(localState, newPriority, 2)
                                }
                            }
                        } else {
                            // Returning false lets the system report the drag as not accepted
                            // here, so the source card keeps the task on DRAG_ENDED unless another
                            // card accepted it.
                            handled = false
                        }
                    }
                    // Every card hears this event; the background reset clears any highlight left
                    // from start or enter.
                    DragEvent.ACTION_DRAG_ENDED -> {
                        view.setBackgroundResource(R.drawable.ic_shape_item_matrix_bg)
                        if (event.result) {
                            val localState = event.localState
                            // Only the source card, matched by tag, removes the task, and only
                            // when the drop was accepted elsewhere.
                            if (view.tag == MatrixRecyclerView.dropTarget?.get()?.tag && localState is Task) {
                                runCatching {
                                    val items = ArrayList<Task>()
                                    items.addAll(matrixItem.tasks)
                                    // indexOf relies on Task equality. If the task is not found,
                                    // index is -1 and removeAt throws, which runCatching swallows,
                                    // leaving the list unchanged.
                                    val index = items.indexOf(localState)
                                    items.removeAt(index)
                                    matrixItem.tasks = items
                                    // Both matrixItem and the adapter now point at the copy, which
                                    // keeps later drops and binds consistent with the removal.
                                    adapter.items = matrixItem.tasks
                                    // 拖动结束，删除此任务
                                    adapter.notifyItemRemoved(index)
                                    emptyLayout.visibility =
                                        if (items.isNotEmpty()) View.GONE else View.VISIBLE
                                }
                            }
                        }
                    }
                    else -> {
                    }
                }
                handled
            }
            titleView.setOnClickListener { itemClickListener(matrixItem) }
            itemView.setOnClickListener { itemClickListener(matrixItem) }
        }

        /**
         * Tagging the root with the priority level is what the drop and drag-end checks compare
         * against. Levels 1 to 3 map to the low, medium and high styles; any other value,
         * including 0, shows the no-priority style.
         */
        fun bindItem(item: MatrixItem) {
            itemRoot.tag = item.priorityLevel
            matrixItem = item
            // A null task list counts as empty.
            emptyLayout.visibility = if (item.tasks.isNullOrEmpty()) View.VISIBLE else View.GONE
            when (item.priorityLevel) {
                1 -> {
                    titleView.text = context.getString(R.string.matrix_low_priority_title)
                    titleView.setTextColor(ContextCompat.getColor(context, R.color.evertime_color_blue))
                    emptyTitleView.text = context.getString(R.string.matrix_low_priority_empty_title)
                    emptyDescView.text = context.getString(R.string.matrix_low_priority_empty_desc)
                    titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_matrix_low_priority_list, 0, 0, 0)
                }
                2 -> {
                    titleView.text = context.getString(R.string.matrix_medium_priority_title)
                    titleView.setTextColor(ContextCompat.getColor(context, R.color.evertime_color_orange))
                    emptyTitleView.text = context.getString(R.string.matrix_medium_priority_empty_title)
                    emptyDescView.text = context.getString(R.string.matrix_medium_priority_empty_desc)
                    titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_matrix_medium_priority_list, 0, 0, 0)
                }
                3 -> {
                    titleView.text = context.getString(R.string.matrix_high_priority_title)
                    titleView.setTextColor(ContextCompat.getColor(context, R.color.evertime_color_red))
                    emptyTitleView.text = context.getString(R.string.matrix_high_priority_empty_title)
                    emptyDescView.text = context.getString(R.string.matrix_high_priority_empty_desc)
                    titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_matrix_high_priority_list, 0, 0, 0)
                }
                else -> {
                    titleView.text = context.getString(R.string.matrix_no_priority_title)
                    titleView.setTextColor(ContextCompat.getColor(context, R.color.evertime_color_green))
                    emptyTitleView.text = context.getString(R.string.matrix_no_priority_empty_title)
                    emptyDescView.text = context.getString(R.string.matrix_no_priority_empty_desc)
                    titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_matrix_no_priority_list, 0, 0, 0)
                }
            }
        }

        /*
         * 更新 item 的 tasks
         */
        @SuppressLint("NotifyDataSetChanged")
        fun updateTasks(tasks: List<Task>) {
            // Replaces the whole inner list and redraws every row; any failure is swallowed.
            runCatching {
                adapter.items = tasks
                adapter.notifyDataSetChanged()
            }
        }
    }
}
