/*
 * Runnable singleton that shows the REC_CARD floating window taken from FloatWindowRegistry.
 * Unlike the hiding checker, it calls show() without first testing whether the window is already
 * visible.
 */
package com.obnevio.everreccard.ui;

import com.obnevio.everheadset.floatwindow.FloatWindowRegistry;
import com.obnevio.everheadset.floatwindow.FloatWindowType;

public final class RecCardFloatWindowStarter implements Runnable {
    public static final RecCardFloatWindowStarter INSTANCE = new RecCardFloatWindowStarter();

    private RecCardFloatWindowStarter() {
    }

    @Override
    public final void run() {
        EverRecCardLiveTranscribeActivity.Companion companion = EverRecCardLiveTranscribeActivity.Companion;
        FloatWindowRegistry registry = FloatWindowRegistry.INSTANCE;
        FloatWindowRegistry.getWindow(FloatWindowType.REC_CARD).show();
    }
}
