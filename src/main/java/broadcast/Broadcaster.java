/*
 * Base for objects that turn note events into Android broadcasts and build intents that open a
 * note in a target app. Subclasses supply getTarget and getCode. The event hooks are empty by
 * default, so a subclass overrides only the ones it reports. Events may be queued and sent later
 * by flush, which flushAll calls on each known singleton.
 */
package broadcast;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.image.Note;

import com.evernote.note.composer.draft.MetaInfo;

import java.util.ArrayList;

public abstract class Broadcaster {

  public abstract int getCode();

  public abstract ContentClass getTarget();

  public void onNoteUpdated(String guid, Note note, boolean isLinked) {
  }

  public void onLinkedNoteUpdated(String guid, String linkedNotebookGuid, Note note, int noteType, boolean isLinked) {
  }

  public void onLinkedNoteUploaded(String guid, String linkedNotebookGuid, Note note, int noteType, boolean success) {
  }

  public void onNoteSynced(String guid, ContentClass contentClass, String sourceApp, int usn, int error) {
  }

  public void onDraftSaved(MetaInfo draftInfo, int usn) {
  }

  public Intent createIntent(Context context, ArrayList<Uri> uris, Uri destUri, String appData) {
    // The MIME type is "application/" followed by the target's string form, and the app data
    // travels under NOTEAPPDATA_VALUE; uris and destUri are not used here.
    return new Intent(Intent.ACTION_VIEW)
        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        .setType("application/" + getTarget())
        .putExtra("NOTEAPPDATA_VALUE", appData);
  }

  public boolean isDefault() {
    return this instanceof EvernoteBroadcaster;
  }

  public void flush() {
  }

  @Deprecated
  public synchronized static Broadcaster fromKey(String pkg) {
    return ContentClass.of(pkg).getClipper();
  }

  public synchronized static void flushAll() {
    Broadcaster[] instances = new Broadcaster[]{
        EvernoteBroadcaster.getInstance(),
        QMemoBroadcaster.getInstance(),
        DefaultBroadcaster.getInstance(),
    };
    // Singletons that are null are skipped.
    for (Broadcaster broadcaster : instances) {
      if (broadcaster != null) {
        broadcaster.flush();
      }
    }
  }

}
