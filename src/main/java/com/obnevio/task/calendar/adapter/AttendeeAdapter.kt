/*
 * Binds one attendee row of a multitype list. The row shows the attendee's name, avatar and an
 * icon for their event right. The organizer's row gets an organizer label instead of the right
 * button. Three adapter fields decide whether a row can be tapped: editable, organizerId and
 * currentUid. A tap on another attendee's row goes to the supplied callback with the row position.
 * The setters only change these fields, so rows that are already bound keep their old state until
 * they are bound again.
 */
package com.obnevio.task.calendar.adapter

import android.view.LayoutInflater
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import imageload.AvatarLoader
import com.obnevio.R
import com.obnevio.task.calendar.common.EventRight
import com.obnevio.task.calendar.common.ScheduleAttendee
import me.drakeet.multitype.ItemViewBinder

/**
 * onItemClickListener receives the holder's adapter position and the tapped attendee, and it is
 * called only for rows the rules below allow.
 */
class AttendeeAdapter(
    internal var editable: Boolean = false,
    internal var organizerId: String = "",
    internal var currentUid: String = "",
    private val onItemClickListener: (Int, ScheduleAttendee) -> Unit
): ItemViewBinder<ScheduleAttendee, AttendeeItemHolder>() {

    override fun onCreateViewHolder(layoutInflater: LayoutInflater, parent: ViewGroup): AttendeeItemHolder {
        val root = layoutInflater.inflate(R.layout.list_item_event_attendee_layout, parent, false)
        return AttendeeItemHolder(root)
    }

    override fun onBindViewHolder(holder: AttendeeItemHolder, item: ScheduleAttendee) {
        val attendeeHolder = holder
        val attendeeData = item

        // 组织人的只读设定
        attendeeHolder.organizerHolder.run {
            // For example, when organizerId equals the attendee's id, the organizer label is
            // VISIBLE and the right button is GONE. Every other row gets the opposite.
            visibility = if (organizerId == attendeeData.attendeeId) VISIBLE else GONE
        }
        attendeeHolder.setRightButton.run {
            visibility = if (organizerId == attendeeData.attendeeId) GONE else VISIBLE
        }
        // participations
        attendeeHolder.nameHolder.run {
            text = attendeeData.attendeeName.toString()
        }
        AvatarLoader.loadImage(attendeeHolder.avatar, attendeeData.attendeeAvatar, R.drawable.ic_event_attendee_unset)
        // 设置权限
        val eventRight = attendeeData.eventRight
        // Any right other than the three listed maps to 0, and 0 passed to the drawable setter
        // means no start icon.
        val rightIconRes =
            when (eventRight) {
                EventRight.EDIT_AND_SHARE -> R.drawable.ic_event_right_edit_share
                EventRight.SHAREABLE -> R.drawable.ic_event_right_share
                EventRight.READONLY -> R.drawable.ic_event_right_view
                else -> 0
            }
        attendeeHolder.setRightButton.run {
            // 设置选择权限按钮
            setCompoundDrawablesRelativeWithIntrinsicBounds(rightIconRes, 0,
                // 没有权限的不显示箭头
                if (rightIconRes != 0 && editable && currentUid != attendeeData.attendeeId)
                    R.drawable.ic_event_arrow else 0,0)
        }
        // The listener is cleared on the non-editable path because holders are recycled and would
        // otherwise keep a listener from an earlier bind.
        if (editable) {
            attendeeHolder.itemView.setOnClickListener {
                // The organizer and the current user never trigger the callback. Editable is read
                // again when the tap happens, so a later setEditable(false) blocks taps on rows
                // that are already bound.
                if (organizerId != attendeeData.attendeeId) {
                    if (editable && currentUid != attendeeData.attendeeId) {
                        // 点击回调
                        onItemClickListener.invoke(
                            attendeeHolder.absoluteAdapterPosition, attendeeData)
                    }
                }
            }
        } else attendeeHolder.itemView.setOnClickListener(null)
    }

    fun setEditable(editable: Boolean) {
        this.editable = editable
    }

    fun setCurrentUid(currentUid: String) {
        this.currentUid= currentUid
    }

    fun setOrganizerId(organizerId: String) {
        this.organizerId= organizerId
    }

}
