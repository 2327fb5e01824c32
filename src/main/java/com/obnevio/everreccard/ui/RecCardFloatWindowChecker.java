/*
 * Runnable singleton that looks up the REC_CARD floating window from FloatWindowRegistry and hides
 * it, but only when it is currently showing, so running it again on an already hidden window has
 * no effect.
 */
package com.obnevio.everreccard.ui;

import com.obnevio.everheadset.floatwindow.FloatWindow;
import com.obnevio.everheadset.floatwindow.FloatWindowRegistry;
import com.obnevio.everheadset.floatwindow.FloatWindowType;

public final class RecCardFloatWindowChecker implements Runnable {
    public static final RecCardFloatWindowChecker INSTANCE = new RecCardFloatWindowChecker();

    private RecCardFloatWindowChecker() {
    }

    @Override
    public final void run() {
        FloatWindow window;
        EverRecCardLiveTranscribeActivity.Companion companion = EverRecCardLiveTranscribeActivity.Companion;
        FloatWindowRegistry registry = FloatWindowRegistry.INSTANCE;
        // The result is used without a null check, so a null from the registry would throw
        // NullPointerException at isShowing().
        window = FloatWindowRegistry.getWindow(FloatWindowType.REC_CARD);
        if (window.isShowing()) {
            window.hide();
        }
    }
}
