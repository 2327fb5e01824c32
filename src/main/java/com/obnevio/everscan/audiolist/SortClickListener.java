/*
 * Handles a sort-menu click in the audio list, where type 0 picks descending order and type 1
 * picks ascending order. Each branch logs a tracking event, stores the chosen order in the
 * fragment model's sort LiveData, runs the highlight action and then dismisses the popup. Any
 * other type value throws a NullPointerException.
 */
package com.obnevio.everscan.audiolist;

import android.view.View;
import android.widget.PopupWindow;

import com.obnevio.everscan.ScanEventTracker;

public final class SortClickListener implements View.OnClickListener {
    /**
     * Held as Object and cast only inside onClick, so a wrong argument type fails with
     * ClassCastException at click time, not at construction.
     */
    public final Object fragment;
    public final Object highlightAction;
    public final Object popupWindow;
    public final int type;

    /**
     * Argument order is type, then fragment, then highlight action, then popup window.
     */
    public SortClickListener(int i, Object obj, Object obj2, Object obj3) {
        this.type = i;
        this.fragment = obj;
        this.highlightAction = obj2;
        this.popupWindow = obj3;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.type;
        if (i != 0) {
            if (i == 1) {
                ScanEventTracker.INSTANCE.trackAudioList((AudioListFragment) this.fragment, "sort_asc_time");
                ((AudioListFragment) this.fragment).getAudioModel().getSortLiveData().setValue(AudioModel.SortOrder.ASC);
                ((SortHighlightAction) this.highlightAction).invoke();
                ((PopupWindow) this.popupWindow).dismiss();
                return;
            }
            throw null;
        } else {
            ScanEventTracker.INSTANCE.trackAudioList((AudioListFragment) this.fragment, "sort_desc_time");
            ((AudioListFragment) this.fragment).getAudioModel().getSortLiveData().setValue(AudioModel.SortOrder.DESC);
            ((SortHighlightAction) this.highlightAction).invoke();
            ((PopupWindow) this.popupWindow).dismiss();
        }
    }
}
