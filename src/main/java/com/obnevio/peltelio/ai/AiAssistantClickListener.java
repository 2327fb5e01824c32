/*
 * A shared, stateless click listener whose only effect is a fixed info-level log line, written
 * when level 4 is loggable.
 */
package com.obnevio.peltelio.ai;

import android.view.View;

public final class AiAssistantClickListener implements View.OnClickListener {
    public static final AiAssistantClickListener INSTANCE = new AiAssistantClickListener();

    @Override
    public final void onClick(View view) {
        logging3.Timber logger = logging3.Timber.INSTANCE;
        if (logging3.Timber.isLoggable(4, null)) {
            logging3.Timber.log(4, null, null, "do noting!");
        }
    }

    /**
     * Private, so INSTANCE is the only instance.
     */
    private AiAssistantClickListener() {
    }
}
