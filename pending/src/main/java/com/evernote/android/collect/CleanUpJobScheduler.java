package com.evernote.android.collect;

import java.util.HashSet;
import java.util.concurrent.TimeUnit;

public final class CleanUpJobScheduler implements js.a_2 {
    public static final CleanUpJobScheduler INSTANCE = new CleanUpJobScheduler();

    private CleanUpJobScheduler() {
    }

    @Override
    public final void run() {
        // Schedules only when the lookup for the CollectCleanUpJob tag returns an empty set, so
        // repeated runs do not add duplicates.
        if (((HashSet) com.evernote.android.job.i_2.t().k("CollectCleanUpJob")).isEmpty()) {
            com.evernote.android.job.m_2.c_2 builder = new com.evernote.android.job.m_2.c_2("CollectCleanUpJob");
            builder.C(true);
            builder.B(true);
            // One hour and seven hours in milliseconds: 3,600,000 and 25,200,000.
            com.evernote.android.job.b_2.d(builder, TimeUnit.HOURS.toMillis(1), TimeUnit.HOURS.toMillis(7));
            zy.b_2 logger = zy.b_2.c;
            if (zy.b_2.a(3, null)) {
                zy.b_2.d(3, null, null, "scheduled daily clean up job");
            }
        }
    }
}
