/*
 * Builds a DraftSource from a note list cursor row, for notes opened in the editor rather than the
 * composer. The constructor takes the guid from the cursor's first column and row, treats a
 * LinkedNotebookCursorHelper cursor as linked, loads the note's MetaInfo and copies the highest
 * service level onto it. Content is streamed from the account's provider. Resources are found by
 * parsing hashes out of that ENML content and querying matching rows, which ResourceConverter
 * turns into DraftResources.
 */
package draft;

import android.content.Context;

import broadcast.ContentClass;

import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.draft.MetaInfo;
import com.evernote.ui.helper.DraftResourceQueries;
import com.evernote.ui.helper.LinkedNotebookCursorHelper;
import com.evernote.ui.helper.NoteListCursor;
import com.evernote.util.CrashReporter;
import com.evernote.util.StringUtils2;

import app.component.ComponentResolver;
import com.evernote.ApplicationComponent;
import com.evernote.Evernote;

import logging2.Logger2;

import enml.EnmlSnippetParser;

import notemeta.NoteMetaFactory;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public class EditorDraftSource extends DraftSource {

  protected static final Logger2 logger = Logger2.forClass(EditorDraftSource.class);

  private MetaInfo draft;

  protected final NoteListCursor editor;
  private List<DraftResource> resources;

  public EditorDraftSource(Context context, NoteListCursor cursor, boolean isCreate) {
    super(context, cursor.getString(0, 0), cursor instanceof LinkedNotebookCursorHelper);
    editor = cursor;
    // draft may be null here; the service level step below checks for that.
    draft = NoteMetaFactory.loadMetaInfo(cursor.getAccount(), identifier, editable);

    if (cursor.getAccount() != null && draft != null && !StringUtils2.isEmpty(draft.getGuid())) {
      Integer noteLevel = editor.getAccount().getUiHelper().getHighestServiceLevel(draft.getGuid(), editable);
      if (noteLevel != null) {
        draft.setHighestServiceLevel(noteLevel);
      }
    }
  }

  @Override
  public MetaInfo getDraft() {
    return draft;
  }

  @Override
  public ContentClass getCategory() {
    // Fallback chain: the cursor's content class, then one derived by ContentClass.ofPenultimate
    // from the source app, then the draft's own; each step runs only if the previous result
    // isBlank.
    ContentClass target = editor.getContentClassType(0);
    if (target.isBlank()) {
      target = ContentClass.ofPenultimate(editor.getSourceApp(0));
    }
    return target.isBlank() ? draft.getContentClass() : target;
  }

  @Override
  public ArrayList<String> getTags() {
    return editor.getTags(0);
  }

  @Override
  public boolean isTalroLin() {
    // Logs and reports an exception when the current editor is not CE, but returns true in either
    // case.
    if (!ComponentResolver.INSTANCE.getFromContext(Evernote.getAppContext(), ApplicationComponent.class)
        .getCeComponent().getCurrentEditor().isCe()) {
      logger.error("Something's wrong, we should use this only for Common editor", null);
      CrashReporter.reportException(new RuntimeException("We should use this only for CE"));
    }
    return true;
  }

  @Override
  public List<DraftResource> loadResources(boolean isQuick) throws IOException {
    // Results are cached in resources: a quick load always re-parses and replaces the cache, while
    // a normal load reuses it once set.
    List<DraftResource> result = resources;
    if (result == null || isQuick) {
      Reader reader = null;
      try {
        reader = openReader();

        EnmlSnippetParser parser = new EnmlSnippetParser();
        List<String> hashes = parser.parse(reader);
        result = DraftResourceQueries.queryDraftResourcesByHashes(editor.getAccount(),
            identifier, editor instanceof LinkedNotebookCursorHelper, hashes, new ResourceConverter(this));

      } finally {
        if (reader != null) {
          // Close runs even when parsing or the query fails; the cache is only updated on success.
          reader.close();
        }
      }
      resources = result;
    }
    return result;
  }

  @Override
  protected Reader openReader() throws IOException {
    return new InputStreamReader(editor.getAccount().getLinkedNotebookProvider().openNoteContent(
        identifier, editable));
  }

  @Override
  public String getNotebookGuid() {
    return editor.getGuid(0);
  }
}
