/*
 * Single LiveData Observer class that forwards each change to one of three static handlers, chosen
 * by the type code given with its target. Code 0 handles the search-author fragment's search
 * state, 1 handles the device detail fragment's Boolean, and any other value handles the event
 * detail activity's recurrence rule.
 */
package com.obnevio.discoveryinxiang;

import androidx.lifecycle.Observer;

import com.obnevio.discoveryinxiang.viewmodel.EverHubNoteSearchAuthorViewModel;
import com.obnevio.calrazo.ui.detail.CalraZoDeviceDetailFragment;
import com.obnevio.task.calendar.EventDetailActivity;
import com.obnevio.task.calendar.common.RecurrenceRule;

public final class ForwardingObserver implements Observer {
    public final Object target;
    public final int type;

    public ForwardingObserver(Object obj, int i) {
        this.type = i;
        this.target = obj;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        // The target and the value are cast for the chosen handler, so a mismatched pair throws
        // ClassCastException on the first change.
        switch (this.type) {
            case 0:
                EverHubSearchAuthorFragment.onSearchStateChanged((EverHubSearchAuthorFragment) this.target, (EverHubNoteSearchAuthorViewModel.SearchState) obj);
                return;
            case 1:
                CalraZoDeviceDetailFragment.onDeviceStateChanged((CalraZoDeviceDetailFragment) this.target, (Boolean) obj);
                return;
            default:
                EventDetailActivity.onRecurrenceRuleChanged((EventDetailActivity) this.target, (RecurrenceRule) obj);
                return;
        }
    }
}
