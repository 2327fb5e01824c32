package com.evernote.note

import java.util.Date

/**
 * The reminder of one note: its order in the reminder list (set while the note is a reminder),
 * its due date and its completion date. A stored time of 0 or less means "not set".
 */
class Reminder() {

    var taskOrder: Date? = null
    var dueDate: Date? = null
    var completionDate: Date? = null

    /**
     * Builds the reminder from the stored times (milliseconds) of the order, the due date and the
     * completion.
     */
    constructor(taskOrder: Long, dueDate: Long, completionDate: Long) : this() {
        this.taskOrder = toDate(taskOrder)
        this.dueDate = toDate(dueDate)
        this.completionDate = toDate(completionDate)
    }

    /** Builds the reminder from the dates a note intent carries (null: not set). */
    constructor(taskOrder: Date?, dueDate: Date?, completionDate: Date?) : this() {
        this.taskOrder = taskOrder
        this.dueDate = dueDate
        this.completionDate = completionDate
    }

    /** The note is a reminder, done or not. */
    fun isSet(): Boolean = taskOrder != null

    /** The note is a reminder that is not done yet. */
    fun isActive(): Boolean = isSet() && completionDate == null

    fun hasDate(): Boolean = dueDate != null

    private fun toDate(time: Long): Date? = if (time > 0L) Date(time) else null
}
