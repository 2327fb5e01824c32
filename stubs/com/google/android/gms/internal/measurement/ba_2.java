// Stand-in for the Google measurement SDK's client that the app's start-up helper creates with its context
// (an analytics service, served by no registry under this name): it keeps the app context and sends nothing.
package com.google.android.gms.internal.measurement;

import android.content.Context;

public class ba_2 {
    private final Context context;

    public ba_2(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }
}
