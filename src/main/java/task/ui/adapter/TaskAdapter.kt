/*
 * Binds Task items into swipe-item rows for a multitype list, switching each row between a
 * selection icon and a priority-tinted state icon through a ConstraintSet rebuilt on every bind.
 * Three flags on the binder (selectionMode, transparentBackground and showTaskListTitle) are read
 * only while binding, so a change to them shows only on rows bound after it. The due-time colour,
 * the list-name subtitle and the row height all come from the same task fields, and rows with
 * neither a due time nor a shown list name drop to the simplified height. Clicks go to listener
 * objects built from this binder, the holder and the task.
 */
package task.ui.adapter

import android.annotation.SuppressLint
import android.graphics.Color
import android.text.TextUtils
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.ext.resolveThemeAttr
import app.util2.DateUtils2
import com.evernote.task.model.Task
import com.evernote.task.ui.binder.holder.TaskHolder
import com.evernote.util.AccountUtils
import com.evernote.util.StringUtils2
import com.obnevio.R
import me.drakeet.multitype.ItemViewBinder
import java.util.Calendar

/**
 * Declared over Any so it can be registered in a multitype list, but onBindViewHolder casts every
 * item to Task and every holder to TaskHolder, so binding any other item type throws
 * ClassCastException.
 */
class TaskAdapter(var itemCallback: TaskHolder.TaskActionListener) : ItemViewBinder<Any, RecyclerView.ViewHolder>() {

    /**
     * When true, rows show the selected or unselected icon in place of the state icon, and the
     * state icon loses its click listener.
     */
    @JvmField
    var selectionMode: Boolean = false
    /**
     * When true, the row container is transparent; otherwise it uses the drawable resolved from
     * the theme's bgPrimaryDrawable attribute.
     */
    internal var transparentBackground: Boolean = false
    /**
     * Hides the list-name subtitle when false, and this also feeds into the choice of row height.
     */
    private var showTaskListTitle = true

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder {
        // Inflates from the parent's context rather than the inflater passed in; attachToRoot is
        // false because RecyclerView adds the row itself.
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.task_swipe_item_view, parent, false)
        return TaskHolder(itemView)
    }

    @SuppressLint("SetTextI18n")
    protected override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: Any) {
        val vh = holder as TaskHolder

        val task = item as Task
        val context = vh.itemView.context
        // Cloning the container's current constraints and applying them afterwards swaps the
        // leading icon and re-anchors the title while keeping all other constraints; since rows
        // are recycled, both branches set the visibility of both icons.
        val set = ConstraintSet()
        set.clone(vh.itemContainer)
        if (selectionMode) {
            vh.selectorStateIcon.setImageResource((if (task.isSelected) R.drawable.ic_task_selected else R.drawable.ic_task_unselect))
            set.setVisibility(vh.selectorStateIcon.id, View.VISIBLE)
            set.setVisibility(vh.stateIcon.id, View.GONE)
            // The title's left edge follows whichever icon is visible, here the selector icon.
            set.connect(vh.titleView.id, ConstraintSet.LEFT, vh.selectorStateIcon.id, ConstraintSet.RIGHT)
        } else {
            if (task.isTaskFinished) {
                vh.stateIcon.setColorFilter(vh.colorGray)
                vh.stateIcon.setImageResource(R.drawable.ic_task_state_finished)
            } else {
                vh.stateIcon.setImageResource(R.drawable.ic_task_state_uncomplete)
                // Unfinished tasks are tinted by priorityLevel: 1 blue, 2 orange, 3 red, and any
                // other value, including 0, the a0a0af colour resource.
                vh.stateIcon.setColorFilter(
                        ContextCompat.getColor(
                                vh.stateIcon.context,
                                when (task.priorityLevel) {
                                    1 -> R.color.evertime_color_blue
                                    2 -> R.color.evertime_color_orange
                                    3 -> R.color.evertime_color_red
                                    else -> R.color.evertime_color_a0a0af
                                }
                        )
                )
            }
            set.setVisibility(vh.selectorStateIcon.id, View.GONE)
            set.setVisibility(vh.stateIcon.id, View.VISIBLE)
            set.connect(vh.titleView.id, ConstraintSet.LEFT, vh.stateIcon.id, ConstraintSet.RIGHT)
        }
        set.applyTo(vh.itemContainer)
        // Swiping is switched off on every bind, so the swipe menu in this layout stays closed for
        // these rows.
        vh.swipeMenuLayout.setSwipeEnabled(false)

        if (transparentBackground) {
            vh.itemContainer.setBackgroundColor(Color.TRANSPARENT);
        } else {
            vh.itemContainer.setBackgroundResource(vh.context.resolveThemeAttr(R.attr.bgPrimaryDrawable))
        }
        // Passes the task's selected flag to the container so a state-list background can reflect
        // it.
        vh.itemContainer.isSelected = task.isSelected
        //set title
        if (task.isTaskFinished) {
            vh.titleView.setTextColor(vh.colorGray)
        } else {
            vh.titleView.setTextColor(vh.colorDark)
        }
        if (!selectionMode) {
            // The state icon is a separate tap target only outside selection mode; clearing it
            // otherwise keeps a recycled row from holding a listener for an earlier task.
            vh.stateIcon.setOnClickListener(TaskItemClickListener(this, vh, task))
        } else {
            vh.stateIcon.setOnClickListener(null)
        }

        // Accounts that are neither premium nor debug-enabled see "* " before the title of any
        // task that is not virtual; untitled tasks show the untitled string with no prefix.
        val prefix = if (!AccountUtils.features().isPremiumUser() && !AccountUtils.features().isDebugFeatureEnabled() && !task.isVirtual) "* " else ""
        if (!TextUtils.isEmpty(task.title)) {
            vh.titleView.text = StringBuilder().append(prefix).append(task.title).toString()
        } else {
            vh.titleView.setText(com.obnevio.R.string.task_untitled)
        }

        //set due time
        if (task.dueTime == -1L) {
            // A dueTime of -1 means no due date, so the due line is hidden.
            vh.dueTimeView.visibility = View.GONE
        } else {
            vh.dueTimeView.visibility = View.VISIBLE

            var color: Int
            // For taskState 1, a due time already passed is red, a due time later today is green
            // unless the seconds-truncated due time is before now and includes a time, and other
            // dates are dark; any other taskState is grey. For example, a state-1 task due
            // yesterday is red and one due tomorrow is dark.
            if (task.taskState == 1) {
                if (task.dueTime < DateUtils2.now()) {
                    color = vh.colorRed
                } else if (DateUtils.isToday(task.dueTime)) {
                    // Seconds and milliseconds are zeroed before the due time is compared with the
                    // current instant.
                    val dueTime = Calendar.getInstance().apply { timeInMillis = task.dueTime; set(Calendar.SECOND, 0) }
                    dueTime[Calendar.MILLISECOND] = 0
                    val now = Calendar.getInstance()
                    color = if (dueTime.timeInMillis < now.timeInMillis && task.isIncludeTimeInDueTime) {
                        vh.colorRed
                    } else {
                        vh.colorGreen
                    }
                } else {
                    color = vh.colorDark
                }
            } else {
                color = vh.colorGray
            }

            vh.dueTimeView.setTextColor(color)
            // formatTime gets the include-time flag and three pattern strings (today with hour,
            // with year, without year); DateUtils2 chooses which pattern applies.
            vh.dueTimeView.text = DateUtils2.formatTime(
                    task.dueTime,
                    task.isIncludeTimeInDueTime,
                    context.getString(R.string.task_time_format_today_with_hour),
                    context.getString(R.string.task_time_format_with_year_with_hour),
                    context.getString(R.string.task_time_format_without_year_with_hour)
            )
        }

        var listTitle: String
        if (showTaskListTitle && !TextUtils.isEmpty(task.taskListTitle)) {
            // The list whose id is "default" shows the localized inbox name in place of its stored
            // title.
            listTitle = if (StringUtils2.isEqual(task.taskListId, "default")) {
                context.getString(R.string.task_inbox)
            } else {
                task.taskListTitle!!
            }
            if (task.dueTime != -1L)
                // With a due time shown, the list name gets a leading ", ", so "Work" becomes ",
                // Work"; without a due time it stays "Work".
                listTitle = "${", "}$listTitle"
        } else {
            listTitle = ""
        }
        vh.listView.text = listTitle
        vh.noteFlag.visibility = if (task.isLinkingNoteSet) View.VISIBLE else View.GONE
        vh.reminderTimeFlag.visibility = if (task.isReminderTimeSet) View.VISIBLE else View.GONE
        vh.repeatFlag.visibility = if (TextUtils.isEmpty(task.getEffectiveRuleId())) View.GONE else View.VISIBLE


        // Falls back to new MATCH_PARENT params when the view has none; the height is written only
        // when it differs, so layout params are not reassigned, and a layout requested, on every
        // bind.
        val params = vh.itemView.layoutParams ?: ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, vh.simplifiedSize)
        // The simplified height is used only when nothing would appear under the title: no due
        // time, and either no list title or titles hidden.
        if (task.dueTime == -1L && (TextUtils.isEmpty(task.taskListTitle) || !showTaskListTitle)) {
            /*没有任何副标题信息*/
            if (params.height != vh.simplifiedSize) {
                params.height = vh.simplifiedSize
                vh.itemView.layoutParams = params
            }
        } else {
            //show details
            if (params.height != vh.fullSize) {
                params.height = vh.fullSize
                vh.itemView.layoutParams = params
            }
        }

        // syncState -1 and 0 hide the sync icon; every other value shows it.
        if (task.syncState == -1 || task.syncState == 0) {
            vh.syncStatusIcon.visibility = View.GONE
        } else {
            vh.syncStatusIcon.visibility = View.VISIBLE
        }
        // The whole container gets a fresh TaskItemCheckListener on every bind, tied to this
        // binder, holder and task.
        vh.itemContainer.setOnClickListener(TaskItemCheckListener(this, vh, task))
        vh.titleView?.paint?.run {
            isAntiAlias = true
        }
    }

    /**
     * Affects only rows bound after the call; nothing here asks the list to rebind.
     */
    fun setTransparentBackground(transparent: Boolean) {
        transparentBackground = transparent;
    }

    /**
     * Like setTransparentBackground, takes effect on the next bind of each row.
     */
    fun setShowTaskListTitle(show: Boolean) {
        showTaskListTitle = show;
    }


}
