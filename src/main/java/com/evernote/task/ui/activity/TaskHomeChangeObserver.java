/*
 * Sends LiveData updates to one of two screens through one Observer class. The kind number chosen
 * at construction decides which screen gets each change. The target and the emitted value are cast
 * to match that kind.
 */
package com.evernote.task.ui.activity;

import androidx.lifecycle.Observer;

import com.obnevio.discoveryinxiang.EverHubAllChannelFragment;
import com.obnevio.discoveryinxiang.viewmodel.ChannelViewModel2;

/**
 * Shared observer; kind 0 forwards to the task home, any other kind to the channel fragment.
 */
public final class TaskHomeChangeObserver implements Observer {
    /**
     * Chooses the branch in onChanged; it is fixed at construction because the field is final.
     */
    public final int kind;
    /**
     * Must be a TaskHomeActivity when kind is 0 and an EverHubAllChannelFragment otherwise, or the
     * cast in onChanged throws ClassCastException.
     */
    public final Object target;

    public TaskHomeChangeObserver(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onChanged(Object obj) {
        if (this.kind != 0) {
            // For a nonzero kind the emitted value must be a ChannelViewModel2.
            EverHubAllChannelFragment.onSaveStateChanged((EverHubAllChannelFragment) this.target, (ChannelViewModel2) obj);
        } else {
            // For kind 0 the emitted value must be an Integer.
            TaskHomeActivity.onReminderCountChanged((TaskHomeActivity) this.target, (Integer) obj);
        }
    }
}
