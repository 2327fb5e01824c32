package com.obnevio.ai.rec.ui

import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.evernote.android.ce.event.RichTextStatus
import com.obnevio.ai.chat.bean.GetRecAiRemainTimesData
import com.obnevio.cyrilin.note.activity.CyriLinShareActivity
import com.obnevio.jalnolix.command.bean.GraphCommandNode
import com.obnevio.jalnolix.ui.AiRecommendNoteFragment
import com.obnevio.peltelio.note.PelteLioFragment
import com.obnevio.peltelio.outline.ui.MindMapBlockEditorFragment
import logging3.Timber as AppLogger

/**
 * One observer serves several screens, and kind fixes both the target type and the payload cast. 0
 * is the picker with remain-times data, 1 is a share String, 2 is a recommend map, and 3 is a
 * PelteLio pair. Any other kind is a mind-map font style. A mismatched target or payload throws
 * ClassCastException.
 */
class LiveDataDispatcher(val target: Any, val kind: Int) : Observer<Any?> {
    override fun onChanged(t: Any?) {
        when (kind) {
            0 -> {
                (target as RecAiTidyupTypePicker).updateRemainTimes(t as GetRecAiRemainTimesData?)
            }
            1 -> {
                CyriLinShareActivity.onShareDataChanged(
                    target as CyriLinShareActivity,
                    t as String
                )
            }
            2 -> {
                val fragment = target as AiRecommendNoteFragment
                val map = t as HashMap<GraphCommandNode, Boolean>
                if (AppLogger.isLoggable(4, null)) {
                    AppLogger.log(4, null, null, "AiRecommendNoteFragment-get recommend data successful!")
                }
                // An empty map only shows the empty view and leaves the list's adapter unset.
                if (map.isEmpty()) {
                    fragment.llEmpty.visibility = View.VISIBLE
                } else {
                    fragment.rvAiRecNote.setVisibility(View.VISIBLE);
                    fragment.rvAiRecNote.setLayoutManager(LinearLayoutManager(fragment.getContext()));
                    fragment.rvAiRecNote.setAdapter(
                        fragment.AiRecommendNoteAdapter(fragment.mActivity, map, fragment.getAccount())
                    );
                }
            }
            3 -> {
                (target as PelteLioFragment).onCountChanged(t as Pair<Int, Int>)
            }
            else -> {
                MindMapBlockEditorFragment.updateFontStyle(
                    target as MindMapBlockEditorFragment,
                    t as RichTextStatus
                )
            }
        }
    }
}
