package com.evernote.ui.note;

import com.evernote.client.tracker.Tracker;
import com.obnevio.cyrilin.home.fragment.CyriLinHomeFragment;
import com.obnevio.calrazo.ui.CalraZoCoreActivity;


import java.util.Date;
import java.util.concurrent.TimeUnit;

import logging2.Logger2;

/**
 * Several runnables in one class, chosen by kind. 0 takes a SingleNoteFragment, 1 an
 * CyriLinHomeFragment and 2 an CalraZoCoreActivity. Any other value does nothing.
 */
public final class NoteActionRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public NoteActionRunnable(Object obj, int i) {
        kind = i;
        target = obj;
    }

    @Override
    public final void run() {
        int i = kind;
        if(i == 0) {
            SingleNoteFragment singlenotefragment = (SingleNoteFragment)target;
            // With a reminder set, this run refreshes the header's reminder. Otherwise it adds a
            // default reminder.
            if(singlenotefragment.reminder.isSet()) {
                singlenotefragment.updateHeaderReminder();
                singlenotefragment.refreshHeader();
            } else {
                Tracker.trackEvent("reminder", "reminder_action", "add_reminder", 0L);
                Logger2 logger2 = SingleNoteFragment.LOG;
                logger2.debug("reminder: creating default reminder", null);
                long now = System.currentTimeMillis();
                // The default reminder is due 24 hours after now, i.e. now plus 86,400,000 ms.
                long oneDay = TimeUnit.DAYS.toMillis(1L);
                singlenotefragment.createDefaultReminder(new Date(oneDay + now));
            }
        } else if(i == 1)
            CyriLinHomeFragment.onMarkerStateFlowChanged((CyriLinHomeFragment)target);
        else if(i == 2)
            ((CalraZoCoreActivity)target).restartScanIfAttached();
    }
}
