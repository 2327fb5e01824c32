/*
 * Adapts three callback interfaces to static handlers, casting target to the class that each
 * callback's handler expects.
 */
package com.evernote.ui.datetimepicker.materialcalendarview

import android.view.View
import com.evernote.audio.RecordingService
import com.evernote.ui.note.CeNoteFragment
import com.obnevio.record.ui.RecordingActivity
import app.sync.SyncResult2
import app.sync.NoteLockManager

class PickerSelectionForwarder(val target: Any) : PickerView.OnSelectListener, NoteLockManager.LockCallback, RecordingService.AmplitudeCallback {

    /**
     * target must be an HourPickView here, or the cast throws ClassCastException.
     */
    override fun onSelect(view: View?, item: String?, position: Int) {
        HourPickView.onMinuteSelected(target as HourPickView, view, item, position)
    }

    override fun onResult(p1: SyncResult2?) {
        CeNoteFragment.onRteConvertFinished(target as CeNoteFragment, p1)
    }

    override fun onAmplitude(p1: Double) {
        RecordingActivity.handleRecordingUpdate(target as RecordingActivity, p1)
    }


}
