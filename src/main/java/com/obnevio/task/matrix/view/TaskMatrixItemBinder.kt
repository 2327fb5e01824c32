/*
 * Binds Task items into matrix list rows that show the title, due time, note and repeat flags, and
 * a state icon coloured by priority, and lets each row be dragged. A DragStartHelper on each
 * holder calls startDrag, which stores the row in MatrixRecyclerView.dragSource, reports it
 * through dragStartListener and starts a platform drag that carries the Task. Every row's drag
 * listener compares its own guid tag with the source row's tag, so it can tint the source row when
 * the drag starts and clear it when the drag ends. Binding, attach and detach all swallow
 * exceptions through runCatching.
 */
package com.obnevio.task.matrix.view

import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.os.Build
import android.text.TextUtils
import android.text.format.DateUtils
import android.view.DragEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.DragStartHelper
import androidx.recyclerview.widget.RecyclerView
import app.util2.DateUtils2.formatTime
import app.util2.DateUtils2.now as nowTruncated
import com.evernote.task.model.Task
import com.obnevio.R
import com.obnevio.task.calendar.helper.hasEffectiveRuleId
import logging3.Timber as Logger
import me.drakeet.multitype.ItemViewBinder
import java.lang.ref.WeakReference
import java.util.Calendar

/**
 * itemListener receives the task and two codes. The first code is 1 only for a state-icon click on
 * a finished task. The second code is 0 for a row click and 1 for a state-icon click.
 */
class TaskMatrixItemBinder(
    private val dragStartListener: (View, Task) -> Unit,
    private val itemListener: (Task, Int, Int) -> Unit
) : ItemViewBinder<Task, TaskMatrixItemBinder.TaskMatrixItemHolder>() {

    /**
     * An exception during binding is discarded, so a failed bind leaves the row showing whatever
     * it held before.
     */
    override fun onBindViewHolder(holder: TaskMatrixItemHolder, task: Task) {
        runCatching {
            holder.bind(task)
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): TaskMatrixItemHolder {
        val view = inflater.inflate(
            R.layout.item_matrix_task_layout,
            parent,
            false
        )

        return TaskMatrixItemHolder(view, dragStartListener, itemListener)
    }

    /**
     * The drag helper is attached when the row enters the window and detached when it leaves. bind
     * also attaches it.
     */
    override fun onViewAttachedToWindow(holder: TaskMatrixItemHolder) {
        runCatching {
            holder.attachDragHelper()
        }
    }

    override fun onViewDetachedFromWindow(holder: TaskMatrixItemHolder) {
        runCatching {
            holder.detachDragHelper()
        }
    }

    inner class TaskMatrixItemHolder(
        view: View,
        private val onDragStart: (View, Task) -> Unit,
        private val onItemListener: (Task, Int, Int) -> Unit
    ) : RecyclerView.ViewHolder(view) {

        private val titleView = view.findViewById<TextView>(R.id.tv_task_title)
        private val dueTimeView = view.findViewById<TextView>(R.id.tv_due_time)
        private val stateIcon = view.findViewById<ImageView>(R.id.iv_task_state)

        private val noteFlagView = view.findViewById<ImageView>(R.id.iv_task_note_flag)
        private val repeatFlagView = view.findViewById<ImageView>(R.id.iv_task_repeat_flag)

        private val context = view.context
        /**
         * This is set only in bind. startDrag reads it, so a drag can begin only on a row that has
         * been bound.
         */
        private lateinit var taskItem: Task

        private val redColor = ContextCompat.getColor(context, R.color.evertime_color_red)

        private val greenColor = ContextCompat.getColor(context, R.color.evertime_color_green)

        private val blueColor = ContextCompat.getColor(context, R.color.evertime_color_blue)

        private val orangeColor = ContextCompat.getColor(context, R.color.evertime_color_orange)

        private val grayColor = ContextCompat.getColor(context, R.color.evertime_color_a0a0af)

        private val darkColor = ContextCompat.getColor(context, R.color.evertime_color_1f1f26)

        private val lightColor = ContextCompat.getColor(context, R.color.evertime_color_cecedb_30)

        private val dragShadowBackground =
            ContextCompat.getDrawable(context, R.drawable.ic_shape_matrix_drag_shadow_bg)

        private val fullSize = context.resources.getDimensionPixelSize(R.dimen.matrix_task_item_view_full_size)

        private val simplifiedSize = context.resources.getDimensionPixelSize(R.dimen.matrix_task_item_view_simplified_size)

        /**
         * DragStartHelper calls startDrag on a long click or a mouse drag. The Boolean that
         * startDrag returns tells the helper whether a drag began.
         */
        private val dragStartHelper = DragStartHelper(
            view
        ) { dragView, helper ->
            startDrag(dragView, helper)
        }

        init {
            view.setOnDragListener { dragView, event -> onDrag(dragView, event) }
        }

        private fun startDrag(view: View, helper: DragStartHelper): Boolean {
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "matrix start ${taskItem.guid}")
            }
            // The reference is weak, so the shared slot does not keep the row view alive. Each
            // row's onDrag reads this view's tag to find the source.
            MatrixRecyclerView.dragSource = WeakReference(view)
            onDragStart.invoke(view, taskItem)
            val point = Point()
            helper.getTouchPosition(point)

            // This background is set before the shadow is built, so the shadow drawn from this
            // view includes it. The source row's ACTION_DRAG_STARTED then replaces it with the
            // light colour.
            view.background = dragShadowBackground

            val dragShadowBuilder = MatrixDragShadowBuilder(view, point)
            // Both calls pass no clip data, the task as local state and flags 0. startDragAndDrop
            // needs API 24, so older devices use startDrag.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                view.startDragAndDrop(
                    null,
                    dragShadowBuilder,
                    taskItem,
                    0
                )
            } else {
                view.startDrag(
                    null,
                    dragShadowBuilder,
                    taskItem,
                    0
                )
            }
        }

        /**
         * Only the row whose tag equals the source's tag claims the drag at ACTION_DRAG_STARTED
         * and is tinted light. At ACTION_DRAG_ENDED the same match clears it to transparent. If
         * the source view was collected, no row with a non-null tag matches.
         */
        private fun onDrag(view: View, event: DragEvent): Boolean {
            return when (event.action) {
                DragEvent.ACTION_DRAG_STARTED -> {
                    if (view.tag == MatrixRecyclerView.dragSource?.get()?.tag) {
                        view.setBackgroundColor(lightColor)
                        view.postInvalidate()
                        true
                    }else{
                        false
                    }
                }
                DragEvent.ACTION_DRAG_ENDED -> {
                    if (view.tag == MatrixRecyclerView.dragSource?.get()?.tag) {
                        view.setBackgroundColor(Color.TRANSPARENT)
                        view.postInvalidate()
                        false
                    }else{
                        false
                    }
                }
                else -> {
                    false
                }
            }
        }

        fun onItemClick(task: Task, view: View) {
            onItemListener.invoke(task, 0, 0)
        }

        fun onStateClick(task: Task, view: View) {
            onItemListener.invoke(task, if (task.isTaskFinished) 1 else 0, 1)
        }

        fun attachDragHelper() {
            dragStartHelper.attach()
        }

        fun bind(task: Task) {
            // Holders are reused, so any background left by a drag, either the shadow drawable or
            // the light colour, is cleared before a new task is shown.
            itemView.setBackgroundColor(Color.TRANSPARENT)
            // The guid tag is the value onDrag compares against the drag source's tag.
            itemView.tag = task.guid
            with(task) {
                taskItem = task

                // Attaching again on every bind keeps the helper's listeners on each row that
                // shows a task.
                dragStartHelper.attach()

                if (TextUtils.isEmpty(title)) {
                    titleView.setText(R.string.task_untitled)
                } else {
                    titleView.text = title
                }

                // A due time of zero or below means there is none. The due-time line is hidden,
                // and the row later shrinks to simplifiedSize.
                if (dueTime <= 0) {
                    dueTimeView.visibility = View.GONE
                } else {
                    dueTimeView.visibility = View.VISIBLE
                    dueTimeView.setTextColor(
                        if (taskState == 1) {
                            when {
                                dueTime < nowTruncated() -> {
                                    redColor
                                }
                                DateUtils.isToday(dueTime) -> {
                                    // Seconds and milliseconds are cleared, so a due time of
                                    // 14:30:45 counts as passed from 14:30:00 onward.
                                    val dueTimeCalendar = Calendar.getInstance()
                                        .apply {
                                            timeInMillis = dueTime
                                        }.apply {
                                            set(Calendar.SECOND, 0)
                                            set(Calendar.MILLISECOND, 0)
                                        }

                                    val calendar = Calendar.getInstance()
                                    // A task due today with no time of day stays green all day.
                                    if (dueTimeCalendar.timeInMillis < calendar.timeInMillis && isIncludeTimeInDueTime) {
                                        redColor
                                    } else {
                                        greenColor
                                    }
                                }
                                else -> {
                                    grayColor
                                }
                            }
                        } else {
                            grayColor
                        }
                    )
                    dueTimeView.text = formatTime(
                        dueTime,
                        isIncludeTimeInDueTime,
                        context.getString(R.string.task_time_format_today_with_hour),
                        context.getString(R.string.task_time_format_with_year),
                        context.getString(R.string.task_time_format_without_year)
                    )
                }

                if (isTaskFinished) {
                    titleView.setTextColor(grayColor)
                    // Assigning flags replaces every paint flag. The finished style is therefore
                    // exactly anti-aliasing plus strike-through, and the unfinished branch removes
                    // any strike left over from a reused row.
                    titleView.paint?.flags = Paint.ANTI_ALIAS_FLAG or Paint.STRIKE_THRU_TEXT_FLAG
                } else {
                    titleView.setTextColor(darkColor)
                    titleView.paint?.flags = Paint.ANTI_ALIAS_FLAG
                }

                noteFlagView.visibility = if (isLinkingNoteSet) View.VISIBLE else View.GONE
                repeatFlagView.visibility = if (hasEffectiveRuleId) View.VISIBLE else View.GONE

                if (isTaskFinished) {
                    titleView.setTextColor(grayColor)
                    with(stateIcon) {
                        this.setColorFilter(grayColor)
                        setImageResource(R.drawable.ic_task_state_finished)
                    }
                    titleView.paint.flags = Paint.ANTI_ALIAS_FLAG or Paint.STRIKE_THRU_TEXT_FLAG
                } else {
                    titleView.setTextColor(darkColor)
                    stateIcon.setImageResource(R.drawable.ic_task_state_uncomplete)
                    titleView.paint.flags = Paint.ANTI_ALIAS_FLAG

                    // Priority 1 is blue, 2 is orange, 3 is red, and any other value, 0 included,
                    // is gray. Finished tasks ignore priority and get a gray icon.
                    val priorityColor = when (priorityLevel) {
                        1 -> blueColor
                        2 -> orangeColor
                        3 -> redColor
                        else -> grayColor
                    }
                    stateIcon.setColorFilter(priorityColor)
                }

                // The listeners are set on every bind, so the lambdas capture the task now shown
                // rather than one from an earlier binding.
                stateIcon.setOnClickListener { onStateClick(task, it) }

                itemView.setOnClickListener { onItemClick(task, it) }

                // Example: a task with no due time on a row at fullSize gets simplifiedSize.
                // layoutParams is assigned back only when the height actually changes, so a new
                // layout is requested only then.
                with(itemView.layoutParams) {
                    if (dueTime <= 0 && this.height != simplifiedSize) {
                        this.height = simplifiedSize
                        itemView.layoutParams = this
                    } else if (dueTime > 0 && this.height != fullSize) {
                        this.height = fullSize
                        itemView.layoutParams = this
                    }
                }
            }
        }

        /**
         * Undoes attach by removing the helper's listeners until the next attach or bind.
         */
        fun detachDragHelper() {
            dragStartHelper.detach()
        }
    }
}
