/*
 * Callback handed to NoteCreator that feeds it the draft from a PublicNoteExporter: the exporter's
 * resource list, its stored title, and its XML body. The body is written to a fresh cache file
 * whose URI is returned as the note source. Save errors are logged; nothing else happens on
 * finish.
 */
package app.publicnote;

import android.net.Uri;

import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.draft.MetaInfo;
import com.evernote.util.AccountUtils;
import com.evernote.util.FileUtils2;

import app.image.Note;

import java.io.File;
import java.io.IOException;
import java.util.List;

import com.evernote.note.composer.draft.DraftCallback;

class PublicNoteDraftListener extends DraftCallback {
  final PublicNoteExporter owner;
  PublicNoteDraftListener(final PublicNoteExporter privateNoteExporter) {
    owner = privateNoteExporter;
  }

  @Override
  public List<DraftResource> getResources() {
    return owner.resources;
  }

  @Override
  public List<String> getTags() {
    // No tags are attached to the exported note.
    return null;
  }

  @Override
  public int onConflictDetection(final Note note) {
    // Returns the same value for every note, so conflict handling never depends on the note.
    return 1;
  }

  @Override
  public void getMetaInfo(MetaInfo metaInfo) {
    if (metaInfo != null) {
      // owner.content holds the title passed to startExport.
      metaInfo.setTitle(owner.content);
    }
  }

  @Override
  public Uri getSourceENMLUri() throws IOException {
    // The millisecond timestamp in the name gives each call its own file in the account cache
    // directory.
    File file = new File(AccountUtils.file().getCacheDir(), "public_note_" + System.currentTimeMillis() + ".xml");
    FileUtils2.writeStringToFile(file.getAbsolutePath(), owner.xmlContent);
    return Uri.fromFile(file);
  }

  @Override
  public void onSaveFinish(String error, String noteGuid, boolean conflictingSave) {
    // A null error means success and nothing is logged.
    if (error != null) {
      PublicNoteExporter.log.error("onSaveFinish:: " + error, null);
    }
  }
}
