/*
 * Supplies an OcrNoteSaver's data to the note creator while it saves. The body comes from
 * OcrNoteSaver.buildEnml, attachments from the saver's draftResources and the title from its
 * titleRes string. getMetaInfo records the note guid, which getSourceENMLUri then uses to place a
 * content.enml file in that note's directory, so it has to run first. When saving ends, the
 * resulting guid is handed to the SaveCallback supplied by the saver.
 */
package ocr2;

import android.content.Context;
import android.net.Uri;

import app.image.Note;

import com.evernote.client.Account2;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.draft.MetaInfo;
import com.evernote.util.FileUtils2;

import com.evernote.note.composer.draft.DraftCallback;

import java.io.File;
import java.io.IOException;
import java.util.List;

class OcrNoteDraft extends DraftCallback {
  final OcrNoteSaver owner;
  final Context context;
  final SaveCallback callback;
  final Account2 account;
  /**
   * Null until getMetaInfo receives a non-null MetaInfo.
   */
  private String noteGuid;

  OcrNoteDraft(OcrNoteSaver owner, Context context, SaveCallback callback, Account2 account) {
    this.owner = owner;
    this.context = context;
    this.callback = callback;
    this.account = account;
  }

  @Override
  public String getSimpleRichTextContent()
      throws IOException {
    String content = OcrNoteSaver.buildEnml(owner);
    OcrNoteSaver.LOG.debug("getSimpleRichTextContent ", null);
    return content;
  }

  @Override
  public List<String> getTags() {
    OcrNoteSaver.LOG.debug("getTags ", null);
    return null;
  }

  @Override
  public List<DraftResource> getResources() {
    OcrNoteSaver.LOG.debug("getResources ", null);
    // Same list object the saver filled; null when the saver was built from text only.
    return owner.draftResources;
  }

  @Override
  public boolean onSaveStart() {
    OcrNoteSaver.LOG.debug("onSaveStart ", null);
    return false;
  }

  @Override
  public void getMetaInfo(MetaInfo metaInfo) {
    OcrNoteSaver.LOG.debug("getMetaInfo metaInfo=" + metaInfo, null);
    if (metaInfo == null) {
      return;
    }
    metaInfo.setTitle(context.getString(owner.titleRes));
    noteGuid = metaInfo.getGuid();
  }

  @Override
  public int onConflictDetection(Note note) {
    OcrNoteSaver.LOG.debug("onConflictDetection " + note, null);
    return 1;
  }

  @Override
  public Uri getSourceENMLUri() throws IOException {
    String s = OcrNoteSaver.buildEnml(owner);
    // Uses the guid captured by getMetaInfo, or null if that has not run yet.
    String noteDirectory = account.getLinkedNotebookProvider().getNoteDirPath(noteGuid, false, true);
    String path = noteDirectory + "/content.enml";
    File file = new File(path);
    FileUtils2.writeStringToFile(file.getAbsolutePath(), s);
    Uri uri = Uri.fromFile(file);
    OcrNoteSaver.LOG.debug("getSourceENMLUri uri=" + uri, null);
    return uri;
  }

  @Override
  public void onSaveFinish(String error, String noteGuid, boolean done) {
    OcrNoteSaver.LOG.debug("onSaveFinish error=" + error + ",noteGuid=" + noteGuid + ",done=" + done, null);
    // error and done are ignored and only the guid is forwarded; the saver treats an empty guid as
    // a failed save.
    callback.onSuccess(noteGuid);
  }
}
