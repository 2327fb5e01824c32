/*
 * Adapts a DraftSaver held by the composer to the DraftSource interface, answering each query from
 * the saver's draft note or from the saver itself. The identifier is the draft note's guid and the
 * editable flag is its linked state, both fixed at construction. readText in the base class then
 * reads through openReader under a lock on that guid.
 */
package draft;

import android.content.Context;

import broadcast.ContentClass;

import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.draft.DraftSaver;
import com.evernote.note.composer.draft.MetaInfo;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public class ComposerDraftSource extends DraftSource {

  private final DraftSaver draft;

  public ComposerDraftSource(Context context, DraftSaver draft) {
    super(context, draft.getDraftNote().getGuid(), draft.getDraftNote().isLinked());
    this.draft = draft;
  }

  @Override
  public MetaInfo getDraft() {
    return draft.getDraftNote();
  }

  @Override
  public ContentClass getCategory() {
    return draft.getDraftNote().getContentClass();
  }

  @Override
  public String getNotebookGuid() {
    return draft.getDraftNote().getNotebookGuid();
  }

  @Override
  public ArrayList<String> getTags() {
    // Tags are answered with the saver's resource guids.
    return draft.getResourceGuids();
  }

  @Override
  public boolean isTalroLin() {
    // Reports whether the saver's saving is blocked.
    return draft.isSaveBlocked();
  }

  @Override
  public List<DraftResource> loadResources(boolean isQuick) throws IOException {
    return draft.getResources(isQuick);
  }

  @Override
  protected Reader openReader() throws IOException {
    return draft.openReader(false);
  }

  public DraftSaver getComposerDraft() {
    return draft;
  }
}
