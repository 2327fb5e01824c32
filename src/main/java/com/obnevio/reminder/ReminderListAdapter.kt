/*
 * Turns the grouped reminder data of a NoteListCursor into one flat RecyclerView list, where each
 * group takes a header row followed by its reminder rows. Each adapter position is mapped back to
 * its group with findGroupIndex, and then to a cursor row through the group's rawPosition and
 * startOffset. The adapter keeps its own copy of the groups, which setEntityHelper refreshes, so
 * rows appear only after that call. Taps on rows and on the done checkbox are reported to the
 * ReminderItemListener together with the reminder's cache position.
 */
package com.obnevio.reminder

import android.content.Context
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.evernote.ui.helper.NoteListCursor
import com.evernote.util.AccountUtils
import com.obnevio.R
import app.ext.getThemeColor

class ReminderListAdapter(private val context: Context,
                          private var listener: ReminderItemListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Starts with a cursor for the current account. The group list stays empty, so the list shows
     * zero rows until setEntityHelper runs.
     */
    private var entityHelper: NoteListCursor? = NoteListCursor(AccountUtils.accountManager().currentAccount())
    private var groupList = ArrayList<NoteListCursor.Group2>()
    /**
     * View type for group header rows; reminder rows use 0.
     */
    private val headerViewType = 1

    override fun getItemCount(): Int {
        // Each group adds one header row plus its itemCount rows. For example, groups of 2 and 3
        // items give 2 + 5 = 7 rows.
        var count = 0
        if (groupList.isNotEmpty()) {
            count += groupList.size
            groupList.forEach { count += it.itemCount }
        }
        return count
    }

    override fun getItemViewType(position: Int): Int {
        val i = entityHelper?.findGroupIndex(position, groupList) ?: 0
        // A position is a header only when it equals its group's rawPosition, so rawPosition is
        // the header's own row index.
        val group = getGroup(i)
        // 当前位置是否是该组的header
        return if (group.rawPosition == position) headerViewType else 0
    }

    fun getGroup(i: Int): NoteListCursor.Group2 {
        return groupList[i]
    }

    fun setEntityHelper(helper: NoteListCursor?) {
        entityHelper = helper
        // The list is cleared first, so a helper with null groups leaves zero rows. The helper
        // itself must not be null.
        groupList.clear()
        helper!!.groups?.let { groupList.addAll(it) }
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // 先找到当前位置对应的组
        val i = entityHelper?.findGroupIndex(position, groupList) ?: 0
        val group = getGroup(i)

        // 计算当前位置在该组中真正的position
        val tmpPos = position - group.rawPosition - 1

        if (getItemViewType(position) == headerViewType) {
            (holder as ReminderHeaderViewHolder).title.text = group.title
        } else {
            // tmpPos does not count the header row. With rawPosition 4 and position 6 it is 6 - 4
            // - 1 = 1, and a startOffset of 10 then gives note position 11.
            holder as ReminderViewHolder
            // 实际上在整个笔记列表中的位置
            // 当前行的position + 组的position偏移 = 笔记列表的position
            val notePosition = group.startOffset + tmpPos

            // 获取笔记在缓存中的位置
            val cachePostion = entityHelper!!.getReminderCachePosition(notePosition)
            // title 内容
            holder.titleView.text = entityHelper!!.getSubtitle(cachePostion)
            entityHelper!!.getSectionName(cachePostion)


            //提醒时间 or 完成时间
            val reminderTime = entityHelper!!.getTaskDueDate(cachePostion)
            val reminderFinishedTime = entityHelper!!.getTaskCompleteDate(cachePostion)

            // The date view is hidden or shown on every bind, so a recycled holder never keeps
            // another row's date. Any non-zero due date is shown upper-cased.
            if (reminderTime == 0L) {
                // 没有提醒时间
                holder.dateView.visibility = View.GONE
            } else {
                val dueDate = entityHelper!!.getReminderDateString(cachePostion).toUpperCase()
                holder.dateView.visibility = View.VISIBLE
                holder.dateView.text = dueDate
            }


            // 更新样式
            // A reminder counts as done only when its completion time is non-zero. The click
            // listener below toggles this captured flag on each tap.
            var isUnChecked : Boolean= reminderFinishedTime == 0L
            // The style is set from cursor data before the listeners are attached, so a rebind
            // resets any state toggled by earlier taps.
            updateItemStyle(isUnChecked, holder)

            // 标题是否可编辑
            holder.titleView.isEnabled = entityHelper!!.canUpdateTitle(cachePostion)


            // 设置check的事件回调，每次点击切换完成状态
            holder.checkBox.setOnClickListener { view ->
                isUnChecked = !isUnChecked
                updateItemStyle(isUnChecked, holder)
                // The listener gets the new flag, where true means the reminder is now not done,
                // along with the cache position captured at bind time.
                listener.onReminderDoneChanged(view, cachePostion, isUnChecked)
                holder.dateView.setOnClickListener {
                    listener.onSetDateClick(view, cachePostion)
                }
            }

            // 设置item点击事件
            holder.itemView.setOnClickListener {
                // Row taps report the cache position, not the adapter position.
                listener.onNoteClick(cachePostion, holder.itemView)
            }
        }
    }

    /**
     * 更新item的样式
     * @param isUnChecked 是否是未完成状态
     * @param holder item
     */
    private fun updateItemStyle(isUnChecked : Boolean, holder: ReminderViewHolder) {
        val drawable: Drawable
        // The strike-through flag is changed only when its current state differs. The xor removes
        // it only after the check has shown it is set, so repeated calls leave the paint flags as
        // they are.
        if (isUnChecked) {
            holder.checkBox.setImageResource(R.drawable.redesign_vd_shortcut_unselect)
            // 去掉删除线
            if (holder.titleView.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG == Paint.STRIKE_THRU_TEXT_FLAG) {
                holder.titleView.paintFlags = holder.titleView.paintFlags xor Paint.STRIKE_THRU_TEXT_FLAG
            }
            holder.titleView.setTextColor(context.getThemeColor(R.attr.typeSecondary))
            drawable = context.resources.getDrawable(R.drawable.redesign_vd_reminder_mini_green)
        } else {
            holder.checkBox.setImageResource(R.drawable.redesign_vd_reminder_finish)
            // 加上删除线
            if (holder.titleView.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG != Paint.STRIKE_THRU_TEXT_FLAG) {
                holder.titleView.paintFlags = holder.titleView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            }
            holder.titleView.setTextColor(context.getThemeColor(R.attr.typeTertiary))
            drawable = context.resources.getDrawable(R.drawable.redesign_vd_reminder_mini_gray)
        }

        // The date text is green for open reminders and gray for done ones, matching the small
        // icon chosen above.
        val dateColor = if (isUnChecked) {
            context.resources.getColor(R.color.redesign_color_green)
        } else {
            context.resources.getColor(R.color.gray_aa)
        }

        holder.dateView.setTextColor(dateColor)
        // Draws the chosen icon at the start of the date text, at its intrinsic size.
        holder.dateView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
    }

    /**
     * 创建ViewHolder对象：组的header或提醒条目
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
        // i is the value returned by getItemViewType, so 1 inflates the header layout and any
        // other value inflates a reminder row.
        if (i == headerViewType) {
            val v = LayoutInflater.from(context)
                .inflate(R.layout.redesign_reminder_item_header, viewGroup, false)
            return ReminderHeaderViewHolder(v)
        } else {
            val v = LayoutInflater.from(context)
                .inflate(R.layout.redesign_reminder_item, viewGroup, false)
            return ReminderViewHolder(v)
        }
    }

}
