/*
 * Updates or inserts the current user's right for a share and returns the helper's integer result.
 */
package com.obnevio.task.calendar.viewmodel

import com.obnevio.task.calendar.common.EventRight

class UpdateRightSuspend(
    private val model: AttendeeViewModel,
    private val right: EventRight,
    private val shareId: String
) {
    suspend operator fun invoke(): Int {
        return model.shareHelper.updateOrInsertAttendeeRight(right, shareId, model.getUserId())
    }
}
