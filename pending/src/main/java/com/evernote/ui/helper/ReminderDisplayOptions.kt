package com.evernote.ui.helper

import BridgeNotification

/**
 * Defaults group by notebook and hide both upcoming and completed reminders.
 */
data class ReminderDisplayOptions(
    val sort: BridgeNotification.ReminderSort = BridgeNotification.ReminderSort.BY_REMINDER_NOTEBOOK,
    val showUpcoming: Boolean = false,
    val showCompleted: Boolean = false
)
