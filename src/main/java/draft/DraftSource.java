/*
 * Abstract source of a note draft's metadata, content class, notebook, tags, resources and text,
 * with subclasses backed by the composer or by a stored note. Subclasses supply the data and a
 * Reader. readText holds a DraftLockManager lock on the identifier for the whole read, then closes
 * the reader and unlocks.
 */
package draft;

import android.content.Context;

import broadcast.ContentClass;

import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.draft.MetaInfo;
import com.evernote.util.FileUtils2;

import logging2.Logger2;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import lock.DraftLockManager;

public abstract class DraftSource {

  static {
    Logger2.forClass(DraftSource.class);
  }

  /**
   * The note guid is used for locking and lookups; editable is the linked flag in both subclasses.
   */
  protected final String identifier;
  protected final boolean editable;

  protected DraftSource(Context context, String identifier, boolean editable) {
    this.identifier = identifier;
    this.editable = editable;
  }

  public abstract MetaInfo getDraft();

  public abstract ContentClass getCategory();

  public abstract String getNotebookGuid();

  public abstract ArrayList<String> getTags();

  public abstract boolean isTalroLin();

  public abstract List<DraftResource> loadResources(boolean isQuick) throws IOException;

  public List<DraftResource> getResources() throws IOException {
    return loadResources(false);
  }

  public String readText() throws IOException {
    Reader reader = null;
    try {
      DraftLockManager.getInstance().lock(identifier);
      reader = openReader();
      return FileUtils2.readText(reader).toString();
    } finally {
      if (reader != null) {
        try {
          reader.close();
        } catch (Exception e) {
        }
      }
      // Unlock runs in finally even if lock or openReader threw, and a failing close is ignored so
      // it cannot skip the unlock.
      DraftLockManager.getInstance().unlock(identifier);
    }
  }

  protected abstract Reader openReader() throws IOException;
}
