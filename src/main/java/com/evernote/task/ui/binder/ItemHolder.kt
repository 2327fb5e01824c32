/*
 * Binds one task-home entry of any ITaskList type into a shared row layout with a count badge, a
 * title with an icon, and click handling. Sizes and padding switch to the fold-device dimensions
 * when FoldScreenUtils reports a fold device. The concrete type decides the look: TaskHomeMenu
 * rows get centred, wrap-content, non-bold titles, FixedTaskList icons are tinted, and only
 * TaskList rows get a long-click listener. Clicks go through TaskClickListener to the given
 * TaskItemClick.
 */
package com.evernote.task.ui.binder

import android.content.res.ColorStateList
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import task.ui.listener.TaskItemClick
import com.evernote.task.model.FixedTaskList
import com.evernote.task.model.ITaskList
import com.evernote.task.model.TaskHomeMenu
import com.evernote.task.model.TaskList
import com.evernote.ui.gallery.GalleryUtils
import com.obnevio.R
import com.obnevio.utils.FoldScreenUtils
import task.ui.adapter.TaskClickListener
import task.ui.adapter.TaskListLongClickListener
import views.ViewProvider

class ItemHolder(private val rootView: View) : RecyclerView.ViewHolder(rootView), ViewProvider {

    companion object {
        /**
         * The badge is hidden when the count is at or below this value.
         */
        const val defaultValue = 0
    }

    override val view: View get() = rootView

    fun <T : ITaskList> bind(data: T, itemClick: TaskItemClick) {

        rootView.apply {
            val padding = resources.getDimensionPixelOffset(
                if (FoldScreenUtils.isFoldDevice()) R.dimen.task_home_item_fold_device_padding else R.dimen.task_home_item_padding
            )
            setPadding(padding, padding, padding, padding)
        }

        (rootView.findViewById<TextView>(R.id.tv_num)).apply {
            // A null count gives empty text and, through the fallback to zero, a hidden badge; a
            // count of 3 shows "3" and keeps the badge visible.
            this?.let { numView ->
                numView.text = data.getItemCount()?.toString()
                numView.isVisible = (data.getItemCount() ?: defaultValue) > defaultValue
                GalleryUtils.setTextSizeRes(numView,
                    if (FoldScreenUtils.isFoldDevice()) R.dimen.task_home_item_num_fold_device_size else R.dimen.task_home_item_num_size
                )
            }
        }

        (rootView.findViewById<TextView>(R.id.tv_title)).apply {
            val fixedTask = data is FixedTaskList
            val menuTask = data is TaskHomeMenu
            this?.let { titleView ->
                titleView.text = data.getItemTitle()
                titleView.paint.isFakeBoldText = !menuTask
                titleView.setCompoundDrawables(
                    ContextCompat.getDrawable(titleView.context, data.getItemIcon())?.apply {
                        // setCompoundDrawables draws with the bounds already set on the drawable,
                        // so they are set to its minimum size here.
                        setBounds(0, 0, minimumWidth, minimumHeight)

                        if (fixedTask) {
                            // mutate() keeps the tint from spreading to other users of the same
                            // drawable resource.
                            DrawableCompat.setTintList(
                                mutate(),
                                ColorStateList.valueOf(titleView.resources.getColor(R.color.yxcommon_day_ff333333_5))
                            )
                        }
                    }, null, null, null
                )
                titleView.gravity =
                    if (menuTask) {
                        Gravity.CENTER
                    } else {
                        Gravity.CENTER_VERTICAL
                    }
                // A width of 0 with a weight of 1 lets the title take the row's remaining width; a
                // menu title only wraps its text.
                titleView.layoutParams = (titleView.layoutParams as? LinearLayoutCompat.LayoutParams)?.apply {

                    this.width = if (menuTask) ViewGroup.LayoutParams.WRAP_CONTENT else 0
                    this.weight = if (menuTask) 0f else 1f

                }

                GalleryUtils.setTextSizeRes(titleView,
                    if (FoldScreenUtils.isFoldDevice()) R.dimen.task_home_item_title_fold_device_size else R.dimen.task_home_item_title_size
                )

            }

            rootView.setOnClickListener(
                TaskClickListener(
                    data,
                    menuTask,
                    itemClick
                )
            )

            // Passing null clears a long-click listener left by an earlier TaskList bind of this
            // recycled holder; inside apply, this is the title view, so that view is what the
            // listener receives.
            rootView.setOnLongClickListener(
                if (data is TaskList) {
                    TaskListLongClickListener(
                        data,
                        this,
                        itemClick
                    )
                } else {
                    null
                }
            )
        }

    }

}
