package composer;

import android.app.Activity;

import com.evernote.messaging.MessageThreadActivity;

/** The screen that composes a chat message when the shared item is neither a note nor a notebook. */
public final class ComposerActivityProvider {
    public static final ComposerActivityProvider INSTANCE = new ComposerActivityProvider();

    private ComposerActivityProvider() {
    }

    public Class<? extends Activity> getComposerActivity() {
        return MessageThreadActivity.class;
    }
}
