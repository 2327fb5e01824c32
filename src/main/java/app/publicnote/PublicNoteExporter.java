/*
 * Builds a new note from web content plus base64-encoded attachments. startExport stores the
 * title, XML body, target notebook and host, then shows a dialog; nothing is stored when the
 * content is empty. setTotalResources fixes how many resources to expect, and each importResource
 * call decodes one into a temp file, attaches it and advances a counter; when the counter equals
 * the total, or the total is zero, saveDraft starts a NoteCreator driven by
 * PublicNoteDraftListener. The host is cast to OfficialNotebookWebActivity and told the outcome
 * through onExportFinished: 1 after the draft starts, 0 on cancel or failure.
 */
package app.publicnote;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.evernote.Evernote;
import com.evernote.client.Account2;
import com.evernote.database.type.Resource;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.draft.NoteCreator;
import com.evernote.officialnotebook.ui.OfficialNotebookWebActivity;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.AccountUtils;
import com.evernote.util.StringUtils2;

import logging2.Logger2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PublicNoteExporter {
  /**
   * Read by PublicNoteDraftListener.getResources when the draft is created.
   */
  List<DraftResource> resources = new ArrayList<>();
  /**
   * Note body; addResource rewrites attachment hashes inside it.
   */
  String xmlContent;
  String content;
  public String notebookGuid;
  private boolean cancelled;
  private NoteCreator draft;
  private ExportHost host;
  /**
   * The save fires on equality only, so this must be set before the last resource is counted.
   */
  private int totalCount;
  private int savedCount;

  protected static final Logger2 log = Logger2.forTag(PublicNoteExporter.class.getSimpleName());


  public void startExport(final String title, final String accountType, String rawContent, final ExportHost host) {
    final Account2 account = AccountUtils.accountManager().getCurrentAccount();
    // Empty content leaves all state untouched and shows no dialog.
    if (!StringUtils2.isEmpty(rawContent)) {
      String guid;
      // A non-empty accountType is used directly as the notebook guid; otherwise the current
      // account's default notebook is used.
      if (StringUtils2.isEmpty(accountType)) {
        guid = account.getAccountInfo().getDefaultNotebookGuid();
      } else {
        guid = accountType;
      }

      content = title;
      xmlContent = rawContent;
      notebookGuid = guid;
      this.host = host;
      ((OfficialNotebookWebActivity)this.host).betterShowDialog(830);
    }
  }

  private void writeBase64File(String data, String path) {
    FileOutputStream out = null;
    try {
      // Flag 0 is Base64.DEFAULT; decode or write errors are only logged, so the file may stay
      // empty or partial.
      byte[] bytes = Base64.decode(data, 0);
      out = new FileOutputStream(path);
      out.write(bytes);
    } catch (Exception e) {
      log.error("" + e.getMessage(), null);
    } finally {
      if (out != null) {
        try {
          out.close();
        } catch (IOException e) {
          log.error("" + e.getMessage(), null);
        }
      }
    }
  }

  /**
   * Drops everything from the first '?', e.g. "img/a.png?v=2" becomes "img/a.png"; null or empty
   * gives "".
   */
  private String stripQuery(String path) {
    if (StringUtils2.isEmpty(path)) {
      return "";
    } else {
      int index = path.indexOf("?");
      return index != -1 ? path.substring(0, index) : path;
    }
  }

  private void saveDraft() {
    try {
      // Once cancelled, no NoteCreator is built and the host is told the export failed.
      if (!cancelled) {
        Context context = Evernote.getAppContext();
        draft = new NoteCreator(context, null, notebookGuid, false, false, new PublicNoteDraftListener(this), AccountUtils.accountManager().getCurrentAccount());
        draft.start();
        if (host != null) {
          ((OfficialNotebookWebActivity)host).onExportFinished(1);
        }
      } else if (host != null) {
        ((OfficialNotebookWebActivity)host).onExportFinished(0);
      }
    } catch (Exception e) {
      log.error("saveDraft:: exception: " + e.getMessage(), null);
      if (host != null) {
        ((OfficialNotebookWebActivity)host).onExportFinished(0);
      }
    }

  }

  private void addResource(File file, String hash) {
    try {
      DraftResource attachment = new Attachment(Evernote.getAppContext(), Uri.fromFile(file), null);
      String newHash = attachment.getHashHex();
      // point the content at the hash of the stored attachment
      if (!TextUtils.isEmpty(xmlContent)) {
        // replaceAll treats the old hash as a regular expression and replaces every match with the
        // attachment's own hash.
        xmlContent = xmlContent.replaceAll(hash, newHash);
      }

      // On IOException nothing is added, yet importResource still counts the resource.
      resources.add(attachment);
    } catch (IOException e) {
      log.error("updateResources:: exception: " + e.getMessage(), null);
    }

  }

  public void cancel() {
    // Set before shutdown so a saveDraft triggered by a later import reports failure instead of
    // creating a note.
    cancelled = true;

    try {
      if (draft != null) {
        draft.shutdown();
      }

      if (host != null) {
        ((OfficialNotebookWebActivity)host).onExportFinished(0);
      }
    } catch (RuntimeException e) {
      log.error("cancelCreateNote:: exception: " + e.getMessage(), null);
    }

  }

  public void importResource(com.evernote.officialnotebook.model.Resource resource) {
    try {
      int index;
      String baseName;
      File file;
      String extension = stripQuery(resource.src);
      int extPos = extension.lastIndexOf(".");
      // A dot counts only after the last slash: "img/photo.png" gives ".png", while "dir.v1/file"
      // gives null.
      if (extPos != -1 && extPos > extension.lastIndexOf("/")) {
        extension = extension.substring(extPos);
      } else {
        extension = null;
      }

      baseName = stripQuery(resource.src);

      // Without a slash the base name is null; with one, substring keeps the slash, so
      // "img/photo.png" yields "/photo".
      index = baseName.lastIndexOf("/");
      if (index != -1) {
        String name = baseName.substring(index);
        int extPos2 = name.lastIndexOf(".");
        if (extPos2 != -1) {
          name = name.substring(0, extPos2);
        }

        baseName = name;
      } else {
        baseName = null;
      }

      if (baseName != null) {
        // Anything but letters, digits, dot and hyphen becomes an underscore, turning "/photo"
        // into "_photo".
        String safeName = baseName.replaceAll("[^a-zA-Z0-9.-]", "_");
        file = DisplayUtils.createTempFile(safeName, extension);
      } else {
        file = DisplayUtils.createTempFile((String)null, extension);
      }

      if (null != file) {
        writeBase64File(resource.value, file.getAbsolutePath());
      }

      addResource(file, resource.hash);
      // the draft is saved once every expected resource has arrived
      index = this.savedCount + 1;
      this.savedCount = index;
      if (index == this.totalCount) {
        saveDraft();
      }
    } catch (Exception e) {
      e.printStackTrace();
      this.savedCount++;
      if (this.savedCount == this.totalCount) {
        saveDraft();
      }
    }

  }

  public void setTotalResources(int totalCount) {
    this.totalCount = totalCount;
    // With no resources expected, the draft is saved immediately.
    if (totalCount == 0) {
      saveDraft();
    }
  }

  /**
   * Marker type; implementations are cast to OfficialNotebookWebActivity, so any other host class
   * fails at the cast.
   */
  public interface ExportHost {
  }
}
