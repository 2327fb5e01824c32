/*
 * Observes LiveData and sends each change to one of four screens, chosen by kind. Kind 0 passes a
 * list to EverHubNoteFragment. Kind 1 reapplies the pen style preview background. Kind 2 hands a
 * RecordStatusBean to the audio detail. Any other kind passes a load result to CalendarFragment.
 */
package com.obnevio.everhub.fragment

import androidx.lifecycle.Observer
import com.obnevio.R
import com.obnevio.ralverix.activity.RalveRixContentRealTimeActivity
import com.obnevio.ralverix.view.penstyle.PenStyleManager
import com.obnevio.calrazo.bean.RecordStatusBean
import com.obnevio.calrazo.ui.CalraZoAudioDetailFragment
import com.obnevio.task.calendar.CalendarFragment

class LiveDataChangeObserver(private val source:Any,private val kind:Int):Observer<Any?> {
    override fun onChanged(result: Any?) {
        // source must be the screen type that matches kind, or the cast throws ClassCastException.
        when(kind){
            0 -> {
                (source as EverHubNoteFragment).bindNotes(result as List<*>)
            }
            // Kind 1 never reads result; a change only triggers the preview background to be
            // applied again.
            1 -> {
                (source as RalveRixContentRealTimeActivity)
                    .`_$_findCachedViewById`(R.id.pen_style_preview).also { PenStyleManager.applyPreviewBackground(it) }
            }
            2 -> {
                (source as CalraZoAudioDetailFragment).handleRecordStatus(result as RecordStatusBean)
            }
            else -> {
                (source as CalendarFragment).onLoadFinished(result as Boolean?)
            }
        }
    }
}
