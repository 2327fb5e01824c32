/*
 * Builds a note from OCR results, saves it in the background and can then open it. The constructor
 * turns each image into an attachment plus a hash and MIME reference, kept in the same order as
 * the images; with no images, only the plain text is kept. saveAndOpen runs saveNote on an I/O
 * thread, which hands an OcrNoteDraft to a NoteCreator; while the note is written, that draft
 * reads buildEnml, draftResources and titleRes back from this object. The guid returns through
 * SaveCallback to the main thread, which opens the note or shows a failure toast.
 */
package ocr2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.StringRes;

import com.evernote.Evernote;
import com.evernote.client.Account2;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.draft.DraftSaver;
import com.evernote.note.composer.draft.NoteCreator;
import com.evernote.util.AccountUtils;
import com.evernote.util.FileUtils2;
import com.evernote.util.StringUtils2;
import com.evernote.util.ToastUtils;
import com.obnevio.R;
import com.obnevio.velvitra.dbhelper.VelviTraNoteDao;
import com.obnevio.ocr.bean.OcrImage;
import com.obnevio.ocr.ui.OcrIdentifyListActivity;

import app.model.notes.VelviTraNote;
import enml.EnmlSnippetParser;
import flags.FeatureFlags;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.operators.single.SingleCreate;
import io.reactivex.plugins.RxJavaPlugins;
import logging2.Logger2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OcrNoteSaver {
    protected static final Logger2 LOG = Logger2.forClass(OcrNoteSaver.class);
    /**
     * Index i here matches index i in resourceRefs, which buildEnml relies on to pair each
     * attachment with its OCR text.
     */
    private List<OcrImage> ocrImages = null;
    List<DraftResource> draftResources = null;
    private List<EnmlSnippetParser.ResourceRef> resourceRefs = null;
    /**
     * Read by OcrNoteDraft.getMetaInfo during the save, so setTitleRes must be called before
     * saveAndOpen to take effect.
     */
    int titleRes = R.string.ocr_note_title_default;
    private String noteGuid;
    private String parentGuid;
    private String notebookGuid;
    /**
     * Only set when no images are given; with images the text argument is dropped and each image's
     * own text is used instead.
     */
    private String text;

    public OcrNoteSaver(String notebookGuid, List<OcrImage> list, String text, String noteGuid, String parentGuid) {
        try {
            this.noteGuid = noteGuid;
            this.parentGuid = parentGuid;
            this.notebookGuid = notebookGuid;
            // Text-only path: the three lists stay null, which buildEnml and getResources treat as
            // having no attachments.
            if (list == null || list.size() <= 0) {
                this.text = text;
                return;
            }
            if (this.ocrImages == null) {
                this.ocrImages = new ArrayList();
            }
            this.ocrImages.clear();
            this.ocrImages.addAll(list);

            if (this.draftResources == null) {
                this.draftResources = new ArrayList();
            }
            this.draftResources.clear();

            if (this.resourceRefs == null) {
                this.resourceRefs = new ArrayList();
            }
            this.resourceRefs.clear();
            Context appContext = Evernote.getAppContext();
            // Each image yields one Attachment; its hash and the image's MIME type form the
            // matching ResourceRef that the content uses to reference it.
            for (OcrImage ocrImageGpsImage : list) {
                String mimeType = FileUtils2.getMimeType(Uri.parse(ocrImageGpsImage.getImagePath()), appContext);
                String imagePath = ocrImageGpsImage.getImagePath();
                File file = new File(imagePath);
                Attachment attachment = new Attachment(appContext, Uri.fromFile(file), null);
                this.draftResources.add(attachment);
                this.resourceRefs.add(new EnmlSnippetParser.ResourceRef(attachment.mResourceHash, mimeType));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveAndOpen(final boolean open) {
        SingleOnSubscribe<String> source = new SingleOnSubscribe<String>() {
            @Override
            public void subscribe(SingleEmitter<String> emitter) throws Exception {
                // If saveNote throws, SingleCreate routes the exception to the emitter as an
                // error, and the error consumer shows the toast.
                saveNote(OcrNoteSaver.this, new SaveCallback() {

                    @Override
                    public void onSuccess(final String noteGuid) {
                        emitter.onSuccess(noteGuid);
                    }

                    @Override
                    public void onFail() {
                        emitter.onError(new Exception("Saving the OCR note did not complete"));
                    }

                });
            }
        };
        // The save runs on the I/O scheduler, and results arrive on the main thread because they
        // start activities and show toasts.
        RxJavaPlugins.onAssembly(new SingleCreate<>(source)).subscribeOn(
                io.reactivex.schedulers.Schedulers.io()).observeOn(
                io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(
                new Consumer<String>() {
                     @Override
                    public void accept(String noteGuid) throws Exception {
                         // An empty or null guid counts as a failed save even though it arrives as
                         // a success.
                         if (!StringUtils2.isEmpty(noteGuid)) {
                             if (open) {
                                 // With no current activity the note stays saved but is not
                                 // opened, and no toast is shown.
                                 Activity activity = AccountUtils.visibility().getCurrentActivity();
                                 if(activity != null) {
                                     Intent intent = AccountUtils.accountManager().getActiveAccount().getUiHelper().getViewNoteIntent(noteGuid, true);
                                     // Fallback when the account's UI helper gives no intent: an
                                     // explicit intent to the configured note activity, carrying
                                     // the guid as note_guid.
                                     if (intent == null) {
                                         intent = new Intent("com.obnevio.action.VIEW_NOTE");
                                         intent.setClass(activity, FeatureFlags.NoteActivityProvider.getActivityClass());
                                         intent.putExtra("note_guid", noteGuid);
                                     }
                                     activity.startActivity(intent);
                                     // Only the OCR result list screen is finished; any other
                                     // current activity stays on the back stack.
                                     if(activity instanceof OcrIdentifyListActivity){
                                         activity.finish();
                                     }
                                 }
                             }
                         }else{
                             ToastUtils.show(R.string.ocr_toast_save_note_fail);
                         }
                    }
                },
               new Consumer<Throwable>() {
                   @Override
                   public void accept(Throwable throwable) throws Exception {
                       ToastUtils.show(R.string.ocr_toast_save_note_fail);
                   }
               });
           }

    /**
     * 组装笔记内容
     */
    static String buildEnml(OcrNoteSaver ocrNoteSaver) {
        // Rebuilt on every call from the saver's current state. With references, each image adds a
        // blank line, then an en-media tag whose hash is the hex form of the resource hash, then
        // its escaped OCR text if it has any. For example, one image with text "Hi" gives
        // <div><br/></div><en-media type=... hash=.../><div>Hi</div><div><br/></div>. Without
        // references, the plain text becomes a single div; with neither, the result is the empty
        // string.
        StringBuilder sb = new StringBuilder();
        if (ocrNoteSaver.resourceRefs != null && ocrNoteSaver.resourceRefs.size() > 0) {
            sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            sb.append("<!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\">");
            sb.append("<en-note style=\"word-wrap: break-word; -webkit-nbsp-mode: space; -webkit-line-break: after-white-space;\">");
            for (int i = 0; i < ocrNoteSaver.resourceRefs.size(); i++) {
                EnmlSnippetParser.ResourceRef resourceRef = ocrNoteSaver.resourceRefs.get(i);
                // ocrImages is filled in full before any reference is added, so it is never
                // shorter than resourceRefs.
                OcrImage ocrImage = ocrNoteSaver.ocrImages.get(i);
                String text = null;
                if (ocrImage != null) {
                    text = ocrImage.getText();
                }
                //每个图片附件前添加一个空行
                sb.append("<div><br/></div>");
                sb.append("<");
                sb.append("en-media");
                sb.append(" type=\"");
                sb.append(resourceRef.mimeType);
                sb.append("\" hash=\"");
                sb.append(com.clj.fastble.utils.EvernoteUtils.bytesToHex(resourceRef.hash));
                sb.append("\"/>");
                if (!StringUtils2.isEmpty(text)) {
                    sb.append("<div>");
                    sb.append(EnmlSnippetParser.escapeText(text, true));
                    sb.append("</div>");
                    //最后附件后添加一个空行
                    if (i == ocrNoteSaver.resourceRefs.size() - 1) {
                        sb.append("<div><br/></div>");
                    }
                }
            }
            sb.append("</en-note>");
        } else if (!StringUtils2.isEmpty(ocrNoteSaver.text)) {
            sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            sb.append("<!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\">");
            sb.append("<en-note style=\"word-wrap: break-word; -webkit-nbsp-mode: space; -webkit-line-break: after-white-space;\">");
            sb.append("<div>");
            sb.append(EnmlSnippetParser.escapeText(ocrNoteSaver.text, true));
            sb.append("</div>");
            sb.append("</en-note>");
        }

        return sb.toString();
    }

    /**
     * Blocks the calling thread on the database insert below; saveAndOpen calls it on the I/O
     * scheduler.
     */
    static void saveNote(OcrNoteSaver ocrNoteSaver, SaveCallback saveCallback) throws Exception {

        Context context = Evernote.getAppContext();
        Account2 account = AccountUtils.accountManager().getActiveAccount();
        String notebookGuid = ocrNoteSaver.notebookGuid;
        // With no notebook given, the note goes to the account's default notebook.
        if (StringUtils2.isEmpty(notebookGuid)) {
            notebookGuid = account.getAccountInfo().getDefaultNotebookGuid();
        }
        // The OcrNoteDraft passed here is the callback through which the creator pulls content,
        // resources and title and reports the saved guid to saveCallback.
        DraftSaver draftSaver = new NoteCreator(context, null, notebookGuid, false, true,
                new OcrNoteDraft(ocrNoteSaver, context, saveCallback, account),
                account, ocrNoteSaver.noteGuid);
        // For a non-empty noteGuid, a VelviTraNote row linking the draft note's guid (or null),
        // parentGuid and noteGuid is inserted before saveDone runs.
        if (!TextUtils.isEmpty(ocrNoteSaver.noteGuid)) {
            VelviTraNoteDao velviTraNoteDao = new VelviTraNoteDao();
            // The draft note's guid is read before saveDone, while the other three trailing values
            // are the same for every such row.
            VelviTraNote velviTraNote = new VelviTraNote(draftSaver.getDraftNote() != null ? draftSaver.getDraftNote().getGuid() : null, ocrNoteSaver.parentGuid, ocrNoteSaver.noteGuid, Boolean.FALSE, Integer.valueOf(0), Boolean.TRUE);
            velviTraNoteDao.insertModel(velviTraNote).blockingSubscribe();
        }

        // Starts the save that drives the OcrNoteDraft callbacks; the guid reaches saveCallback
        // through its onSaveFinish.
        draftSaver.saveDone();
    }

    public void setTitleRes(@StringRes int titleRes) {
        this.titleRes = titleRes;
    }
}
