package launch;

import android.content.Intent;

/**
 * Makes an intent that started one screen fit to start another with the same note: what only the first launch
 * meant (the activity it named, its launch flags, granted uris and the clip data they came with) is dropped,
 * while the note's data and extras stay.
 */
public final class IntentCleaner {

    public static final IntentCleaner INSTANCE = new IntentCleaner();

    private IntentCleaner() {
    }

    public void clean(Intent intent) {
        if (intent == null) {
            return;
        }
        intent.setComponent(null);
        intent.setSelector(null);
        intent.setFlags(0);
        intent.setClipData(null);
    }
}
