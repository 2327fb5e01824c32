/*
 * Wraps an Intent to read note details from its extras under several alternative key names, and
 * rewrites note link data into those extras at construction. A null Intent gives an object whose
 * getters return null, zero, false or an empty position. The guid and notebook lookups return the
 * first non-empty value across their key lists, while other getters read one fixed extra.
 */
package draft;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.location.Position;
import com.evernote.publicinterface.EvernoteLinks;
import com.evernote.util.StringUtils2;

import logging2.Logger2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * This class is used to provide a unified layer for dealing with note-related Intents.
 */
public class NoteIntent {
  protected static final Logger2 logger = Logger2.forClass(NoteIntent.class);

  /**
   * Shared instance for a null intent, returned by fromIntent.
   */
  private static final NoteIntent EMPTY = new NoteIntent(null);

  /**
   * Order matters: findExtra returns the first key with a non-empty string.
   */
  private static final List<String> guidKeys = Arrays.asList("GUID", "guid", "note_guid", "NOTE_GUID", "KEY");
  private static final List<String> notebookGuidKeys = Arrays.asList("notebook_guid", "LINKED_NB", "LINKED_NOTEBOOK_GUID", "NOTEBOOK_GUID");

  /**
   * Keys that make hasNoteExtras true; the guid keys are not among them, so a guid alone does not
   * count.
   */
  private static final List<String> allKeys = new ArrayList<>();

  static {
    allKeys.addAll(notebookGuidKeys);
    allKeys.addAll(Arrays.asList(
        Intent.EXTRA_STREAM,
        Intent.EXTRA_TITLE,
        "TAG_NAME_LIST",
        "SOURCE_URL",
        "LATITUDE",
        "LONGITUDE"
    ));
  }

  private final Intent intent;

  public NoteIntent(Intent cache) {
    this.intent = cache;
    if (cache == null || cache.getData() == null) {
      return;
    }

    Uri data = cache.getData();
    // Mutates the given intent: path segment 3 becomes GUID and, when there are more than five
    // segments, the last one becomes LINKED_NB. With segments a/b/c/d/e/f, GUID is d and LINKED_NB
    // is f. Fewer than four segments throws, which is caught, marks EXTRA_SHORTCUT_INVALID and
    // keeps the data.
    if (EvernoteLinks.isEvernoteNoteLinkingUri(data)) {
      List<String> paths = data.getPathSegments();
      try {
        cache.putExtra("GUID", paths.get(3));
        if (paths.size() > 5) {
          try {
            String linkedNb = paths.get(paths.size() - 1);
            if (!TextUtils.isEmpty(linkedNb)) {
              cache.putExtra("LINKED_NB", linkedNb);
            }
          } catch (Exception ex) {
            logger.error("Can't parse linked notebook", ex);
          }
        }

        cache.putExtra("EXTRA_SHORTCUT", true);
        // Data is cleared only after a successful parse, marking the intent as a shortcut.
        cache.setData(null);
      } catch (Exception ex) {
        logger.error("Can't parse note link", ex);
        cache.putExtra("EXTRA_SHORTCUT_INVALID", true);
      }
    } else if (EvernoteLinks.isSupportedNoteUri(data)) {
      // Other supported note URIs only set GUID, and only when a guid is found.
      String noteGuid = EvernoteLinks.getNoteGuid(data);
      if (noteGuid != null) {
        cache.putExtra("GUID", noteGuid);
      }
    }
  }

  public static NoteIntent fromIntent(Intent intent) {
    return intent == null ? EMPTY : new NoteIntent(intent);
  }

  @Nullable
  private String findExtra(@NonNull Collection<String> keys) {
    if (intent == null) {
      return null;
    }
    for (String k : keys) {
      String result = intent.getStringExtra(k);
      if (!TextUtils.isEmpty(result)) {
        // return the first non-empty value.
        return result;
      }
    }
    return null;
  }

  @Nullable
  public String getGuid() {
    return findExtra(guidKeys);
  }

  /**
   * Returns 0 for no intent, 4 whenever a guid extra exists, and otherwise NOTE_TYPE, defaulting
   * to 0.
   */
  public int getNoteType() {
    if (intent == null) {
      return 0;
    } else if (!TextUtils.isEmpty(getGuid())) {
      // A note GUID overrides any requested note type.
      return 4;
    }
    return intent.getIntExtra("NOTE_TYPE", 0);
  }

  @Nullable
  public String getNotebookGuid() {
    return findExtra(notebookGuidKeys);
  }

  @NonNull
  public Position getPosition() {
    // Only LATITUDE is checked, so a missing LONGITUDE reads as 0.
    if (intent == null || !intent.hasExtra("LATITUDE")) {
      return Position.EMPTY;
    }
    return new Position(intent.getDoubleExtra("LATITUDE", 0), intent.getDoubleExtra("LONGITUDE", 0));
  }

  @Nullable
  public ArrayList<String> getTagNames() {
    if (intent == null) {
      return null;
    }
    return intent.getStringArrayListExtra("TAG_NAME_LIST");
  }

  @Nullable
  public String getTitle() {
    if (intent == null) {
      return null;
    }
    return intent.getStringExtra(Intent.EXTRA_TITLE);
  }

  public CharSequence getUpdatedText() {
    // Null means the action is not UPDATE_NOTE, while "" means an update with no text.
    if (intent == null || !"com.obnevio.action.UPDATE_NOTE".equals(intent.getAction())) {
      return null;
    }

    CharSequence result = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
    if (result == null) {
      result = "";
    }

    return result;
  }

  public boolean hasNoteExtras() {
    if (intent == null) {
      return false;
    }

    // An UPDATE_NOTE action counts as note extras even when no extras are present.
    if ("com.obnevio.action.UPDATE_NOTE".equals(intent.getAction())) {
      return true;
    }

    for (String key : allKeys) {
      if (intent.hasExtra(key)) {
        return true;
      }
    }

    return false;
  }

  public boolean isLinkedNotebook() {
    if (intent == null) {
      return false;
    }

    // LINKED_NB counts when it is merely present, even if empty, while LINKED_NOTEBOOK_GUID must
    // be non-empty.
    return intent.hasExtra("LINKED_NB")
        || !StringUtils2.isEmpty(intent.getStringExtra("LINKED_NOTEBOOK_GUID"));
  }
}
