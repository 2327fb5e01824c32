/*
 * Queues note update and upload events as Bundles grouped by broadcast action, then sends them as
 * ordered broadcasts of up to 25 when flush runs, each tagged with the subclass's target content
 * class. Sync results and saved drafts skip the queue: they are sent at once through
 * NoteEventBuilder, and sync results are also counted with Tracker. Notes for which
 * isNotPersonalNote holds are left out of queued and sync events, while drafts for them are still
 * sent with a null content class. createIntent adds shared streams and an id taken from a
 * length-prefixed JSON app data string.
 */
package broadcast;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import app.ext.BroadcastKt;
import app.image.Note;

import com.evernote.Evernote;
import com.evernote.client.Account2;
import com.evernote.client.tracker.Tracker;
import com.evernote.note.composer.draft.MetaInfo;
import com.evernote.publicinterface.NoteEventBuilder;
import com.evernote.util.AccountUtils;

import logging2.Logger2;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class NoteBroadcaster extends Broadcaster {

  protected static final Logger2 logger = Logger2.forTag(NoteBroadcaster.class.getSimpleName());

  /**
   * Bundles waiting for flush, keyed by action string; created on the first addBundle and set back
   * to null by flush.
   */
  HashMap<String, ArrayList<Bundle>> pendingBundles;

  @Override
  public void onNoteUpdated(String guid, Note note, boolean isLinked) {
    // Plain updates are queued with note type 1 and no linked notebook.
    addBundle(guid, null, note, 1, isLinked, "com.obnevio.action.NOTE_UPDATED");
  }

  @Override
  public void onLinkedNoteUpdated(String guid, String linkedNotebookGuid, Note note, int noteType, boolean isLinked) {
    addBundle(guid, linkedNotebookGuid, note, noteType, isLinked, "com.obnevio.action.NOTE_UPDATED");
  }

  @Override
  public void onLinkedNoteUploaded(String oldGuid, String linkedNotebookGuid, Note note, int noteType, boolean success) {
    // The guid passed here ends up as old_guid in the bundle, while the bundle's guid comes from
    // the note itself.
    addBundle(oldGuid, linkedNotebookGuid, note, noteType, success, "com.obnevio.action.NOTE_UPLOADED");
  }

  @Override
  public void onNoteSynced(String guid, ContentClass contentClass, String source, int usn, int error) {
    Context context = Evernote.getAppContext();
    String noteType;
    String errorCode;
    String category;

    Account2 account = AccountUtils.accountManager().getActiveAccount();
    // Returns before broadcasting or tracking when an active account exists and the note is not in
    // a restricted notebook.
    if (isNotPersonalNote(account, guid)) {
      return;
    }

    NoteEventBuilder builder = new NoteEventBuilder();
    builder.setGuid(guid);
    // The usn argument is used as the note type, both here and in the switch below.
    builder.setNoteType(usn);
    builder.setSynced(true, contentClass);
    builder.setSource(source);
    builder.setErrorCode(error);
    BroadcastKt.sendAppBroadcast(context, builder.build());

    // Maps the type and error codes to names for the tracker label; for example, usn 2 with error
    // 0 gives "NOTE_TYPE_NOTE_EDIT:NO_ERROR", and error 4, which has no case, becomes
    // ERROR_UNKNOWN.
    switch (usn) {
      case 1:
        noteType = "NOTE_TYPE_NEW_NOTE";
        break;
      case 2:
        noteType = "NOTE_TYPE_NOTE_EDIT";
        break;
      case 3:
        noteType = "NOTE_TYPE_NOTE_DELETE";
        break;
      case 4:
        noteType = "NOTE_TYPE_NOTE_MOVE";
        break;
      default:
        noteType = "NOTE_TYPE_UNKNOWN";
        break;
    }

    switch (error) {
      case 0:
        errorCode = "NO_ERROR";
        break;
      case 1:
        errorCode = "ERROR_NO_ACCOUNT";
        break;
      case 2:
        errorCode = "ERROR_INVALID_REQUEST";
        break;
      case 3:
        errorCode = "ERROR_SD_CARD_NOT_MOUNTED";
        break;
      case 5:
        errorCode = "ERROR_NOTE_SIZE_TOO_BIG";
        break;
      case 6:
        errorCode = "ERROR_SD_CARD_FULL";
        break;
      case 7:
        errorCode = "ERROR_GUID_NOT_FOUND";
        break;
      case 8:
        errorCode = "ERROR_NOTEBOOK_NOT_WRITEABLE";
        break;
      default:
        errorCode = "ERROR_UNKNOWN";
        break;
    }

    category = noteType + ":" + errorCode;

    Tracker.trackEvent("internal_android_exception",
        "SNote", category, 1L);
  }

  @Override
  public void onDraftSaved(MetaInfo draftInfo, int usn) {

    Context context = Evernote.getAppContext();
    Account2 account = AccountUtils.accountManager().getActiveAccount();

    NoteEventBuilder builder = new NoteEventBuilder();
    builder.setGuid(draftInfo.getGuid());
    builder.setDraft(true);
    builder.setNoteType(usn);
    // Notes for which isNotPersonalNote holds still get a draft broadcast, but with a null content
    // class instead of the draft's.
    builder.setSynced(true, isNotPersonalNote(account, draftInfo.getGuid()) ? null : draftInfo.getContentClass());
    // The source is the draft's app data stored under its content class string; getContentClass
    // must be non-null here or this line throws.
    builder.setSource(draftInfo.getAppDataValue(draftInfo.getContentClass().getContentClass()));
    builder.setUpdated(draftInfo.getUpdated());

    BroadcastKt.sendAppBroadcast(context, builder.build());
  }

  @Override
  public Intent createIntent(Context context, ArrayList<Uri> uris, Uri destUri, String appData) {
    Intent intent = super.createIntent(context, uris, destUri, appData);
    if (uris != null) {
      intent.putExtra(Intent.EXTRA_STREAM, uris);
    }

    // appData is read as "<length>:<json>...", where the number before the first colon says how
    // many characters of JSON follow. For "9:{"e":"x"}tail", pos is 1 and len is 9, which fits in
    // the 13 characters after the colon, so json is {"e":"x"} and evernote_id becomes "x".
    if (!TextUtils.isEmpty(appData)) {
      String evernoteId = null;
      if (!TextUtils.isEmpty(appData)) {
        int pos = appData.indexOf(":");
        if (pos != -1) {
          String lenStr = appData.substring(0, pos);
          int len = -1;
          try {
            len = Integer.parseInt(lenStr);
          } catch (NumberFormatException ex) {
            len = -1;
          }
          // A length that is not a number, or is zero, negative or longer than the remaining text,
          // leaves evernoteId null, so no id extra is added.
          if (len > 0 && len <= appData.length() - pos - 1) {
            String json = appData.substring(pos + 1, pos + 1 + len);
            try {
              JSONObject jsonObject = new JSONObject(json);
              // Invalid JSON or a missing "e" key throws and is swallowed, which likewise leaves
              // no extra.
              evernoteId = jsonObject.getString("e");
            } catch (Exception ex) {
            }
          }
        }
      }

      if (!TextUtils.isEmpty(evernoteId)) {
        intent.putExtra("evernote_id", evernoteId);
      }
    }

    return intent;
  }

  @Override
  public void flush() {
    if (pendingBundles == null || pendingBundles.isEmpty()) {
      return;
    }

    for (String action : pendingBundles.keySet()) {
      ArrayList<Bundle> bundles = pendingBundles.get(action);
      if (bundles.isEmpty()) {
        continue;
      }
      // bundles are sent in batches of at most 25
      ArrayList<Bundle> bundleList = new ArrayList<>(25);
      for (int i = 0; i < bundles.size(); i++) {
        if (bundleList.size() < 25) {
          bundleList.add(bundles.get(i));
        }
        // With 60 queued bundles for one action, the loop sends batches of 25, 25 and 10; the last
        // batch is sent when i reaches the final index, even if it is short.
        if (bundleList.size() == 25
            || i == bundles.size() - 1) {
          logger.debug("sendNotesModifiedBroadcast()::mBundleList.size()="
              + bundles.size(), null);
          Context context = Evernote.getAppContext();
          Intent intent = new Intent(action);
          intent.putParcelableArrayListExtra("bundle_list", bundleList);
          // Marks the intent with this broadcaster's target content class.
          getTarget().writeToIntent(intent);
          BroadcastKt.sendAppOrderedBroadcast(context, intent);
          // The same list is cleared and refilled for the next batch.
          bundleList.clear();
        }
      }
    }
    // Dropping the map after sending means a later flush sends nothing until addBundle queues
    // again.
    pendingBundles = null;
  }

  public void addBundle(String guid, String linkedNotebookGuid, Note note, int action, boolean isBackgroundUpdate, String key) {
    Account2 account = AccountUtils.accountManager().getActiveAccount();
    // Filtering uses the note's own guid, not the guid argument.
    if (isNotPersonalNote(account, note.getGuid())) {
      return;
    }

    logger.debug("appendNoteAdded()lnbGuid=" + linkedNotebookGuid + "::" +
        "note guid=" + note.getGuid(), null);
    int releaseType = Evernote.releaseType;
    Bundle bundle = new Bundle();
    bundle.putString("guid", note.getGuid());
    bundle.putString("title", note.getTitle());
    bundle.putInt("usn", note.getUpdateSequenceNum());
    bundle.putInt("note_type", action);
    if (note.isSetUpdated()) {
      bundle.putLong("updated_ms", note.getUpdated());
    }
    if (note.isSetCreated()) {
      bundle.putLong("created_ms", note.getCreated());
    }
    if (note.isSetDeleted()) {
      bundle.putLong("deleted_ms", note.getDeleted());
    }
    // Action 3 bundles carry only guid, title, usn, note type and timestamps; every other action
    // also gets the old guid, the linked notebook, the content hash in hex, the editable flag, app
    // data and image URIs.
    if (action != 3) {
      bundle.putString("old_guid", guid);
      bundle.putString("title", note.getTitle());
      bundle.putString("linked_notebook_guid", linkedNotebookGuid);
      bundle.putString("hash", com.clj.fastble.utils.EvernoteUtils.bytesToHex(note.getContentHash()));
      // is_editable takes the isBackgroundUpdate flag, which for uploads is the success flag.
      bundle.putBoolean("is_editable", isBackgroundUpdate);
      // Linked lookups are chosen by whether a linked notebook guid was given; the app data value
      // used is the one stored under the note's content class attribute.
      Map<String, String> appDataMap = account == null ? null : account.getUiHelper().getAppDataMap(note.getGuid(), linkedNotebookGuid != null);
      if (appDataMap != null) {
        bundle.putString("NOTEAPPDATA_VALUE", appDataMap.get(note.getAttributes().getContentClass()));
      }
      if (account != null) {
        bundle.putParcelableArrayList(Intent.EXTRA_STREAM, account.getUiHelper().getImageHashUris2(note.getGuid(), linkedNotebookGuid != null));
      }
    }

    // The map and the per-action list are created on demand, so bundles for one action stay in
    // call order.
    if (pendingBundles == null) {
      pendingBundles = new HashMap<>();
    }

    if (pendingBundles.get(key) == null) {
      pendingBundles.put(key, new ArrayList<Bundle>());
    }

    pendingBundles.get(key).add(bundle);
  }

  /**
   * Returns true only when an active account exists and the guid is not in a restricted notebook;
   * a null account or a lookup exception gives false, with the exception logged.
   */
  private boolean isNotPersonalNote(Account2 account, String guid) {
    try {
      if (account != null && !account.getUiHelper().isInRestrictedNotebook(guid)) {
        return true;
      }
    } catch (Exception ex) {
      logger.error("exception while checking if personal note", ex);
    }
    return false;
  }
}
