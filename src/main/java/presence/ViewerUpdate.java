package presence;

import com.evernote.ui.avatar.AvatarEntry;

import java.util.Collections;
import java.util.Map;

/**
 * The people who have a note open, as last reported by the note's lock status: avatars by user id
 * (empty when nobody else views it).
 */
public class ViewerUpdate {

    public final String noteGuid;
    public final Map<Integer, AvatarEntry> viewers;

    public ViewerUpdate(String noteGuid, Map<Integer, AvatarEntry> viewers) {
        this.noteGuid = noteGuid;
        this.viewers = viewers == null ? Collections.<Integer, AvatarEntry>emptyMap() : viewers;
    }

    public boolean isEmpty() {
        return viewers.isEmpty();
    }
}
