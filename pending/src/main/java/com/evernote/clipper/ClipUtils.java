/*
 * Static helpers for the clip pipeline: finding pending clip notes in the local provider, building
 * the image-plus-text note bodies, and writing titles or content classes back to a note.
 * getPendingClips runs queryClipRequests over the regular note tables and then the linked ones.
 * Each note started on this device becomes a ClipRecord through ClipRecord.create. getUserAgent
 * picks a user-agent string per URL from a map that the static block near the end fills. Note
 * updates go through updateClipValues, which picks the regular or linked notes URI from the
 * record.
 */
package com.evernote.clipper;

import com.evernote.util.FileUtils2;
import com.evernote.ui.helper.DisplayUtils;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.client.Account2;
import com.evernote.client.analytics.AnalyticsTracker;
import com.evernote.note.composer.GoogleDriveAuth;
import com.evernote.note.composer.draft.DraftNote;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.draft.DraftSource;
import com.evernote.note.composer.draft.DraftWithError;
import com.evernote.note.composer.draft.NoteDraft;
import html.HtmlAttributeWriter;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.service.types.RemoteNote;
import logging2.Logger2;
import com.evernote.util.StringUtils2;
import com.evernote.util.FileUtil;
import com.evernote.util.AccountUtils;
import com.obnevio.R;

import app.helper.ValueBuilders;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public class ClipUtils {
    protected static final Logger2 log;

    static {
        String simpleName = ClipUtils.class.getSimpleName();
        log = Logger2.forTag(simpleName);
    }

    public static final String[] IMAGE_EXTENSIONS = new String[]{".png", ".pjpeg", ".gif", ".jpeg", ".jpg"};

    /**
     * Keys are host fragments matched as substrings of the URL, and a value may be null. The
     * static block near the end fills the map; static initializers run in textual order, so this
     * field exists before that block runs.
     */
    private static final Map<String, String> USER_AGENTS = new HashMap<>();

    /**
     * True when any note, regular or linked, has an ANDROID_CLIP_TYPE attribute row. The linked
     * table is queried only when the regular one yields no rows, and the finally closes whichever
     * cursors were opened on every return path.
     */
    public static boolean hasClipType(Account2 account) {
        Cursor linkedCursor = null;
        Cursor noteCursor = null;
        try {
            boolean found = true;
            noteCursor = account.getQueryHelper().query(EvernoteContract.NoteAttributes.CONTENT_URI, new String[]{"key"}, "key=?", new String[]{"ANDROID_CLIP_TYPE"}, null);
            if (noteCursor == null || noteCursor.getCount() <= 0) {
                linkedCursor = account.getQueryHelper().query(EvernoteContract.LinkedNoteAttributes.CONTENT_URI, new String[]{"key"}, "key=?", new String[]{"ANDROID_CLIP_TYPE"}, null);
                if (linkedCursor == null || linkedCursor.getCount() <= 0) {
                    found = false;
                }
            }
            return found;
        } finally {
            if (noteCursor != null) {
                noteCursor.close();
            }
            if (linkedCursor != null) {
                linkedCursor.close();
            }
        }
    }

    /**
     * For each note of the given content class whose attributes mark it as started on this device,
     * adds a ClipRecord to queue. When linked is true, the linked notes and attributes URIs are
     * used and linked_notebook_guid is added to the projection.
     */
    private static void queryClipRequests(Account2 account, String contentClass, ContentResolver contentResolver, Queue<ClipRecord> queue, boolean linked) {
        Uri noteUri = linked ? EvernoteContract.LinkedNotes.CONTENT_URI : EvernoteContract.Notes.CONTENT_URI;
        Uri attributesUri = linked ? EvernoteContract.LinkedNoteAttributes.CONTENT_URI : EvernoteContract.NoteAttributes.CONTENT_URI;
        String[] projection = linked ? new String[]{"guid", "title", "source_url", "linked_notebook_guid"}
                : new String[]{"guid", "title", "source_url"};
        Cursor noteCursor = null;
        try {
            noteCursor = account.getQueryHelper().query(noteUri, projection, "content_class=?", new String[]{contentClass}, null);
            if (noteCursor != null && noteCursor.moveToFirst()) {
                do {
                    String guid = null;
                    Cursor attributesCursor = null;
                    try {
                        guid = noteCursor.getString(noteCursor.getColumnIndex("guid"));
                        String title = noteCursor.getString(noteCursor.getColumnIndex("title"));
                        String sourceUrl = noteCursor.getString(noteCursor.getColumnIndex("source_url"));
                        String linkedNotebookGuid = linked ? noteCursor.getString(noteCursor.getColumnIndex("linked_notebook_guid")) : null;
                        // Article is the default when the note has no ANDROID_CLIP_TYPE attribute.
                        // A value that is present, even an unknown one, replaces it and is
                        // resolved later by ClipType.fromDbValue.
                        String clipType = ClipRecord.ClipType.ARTICLE.getDbValue();
                        attributesCursor = account.getQueryHelper().query(attributesUri, new String[]{"key", "value"}, "guid=?", new String[]{guid}, null);
                        // A note with no attribute rows at all is skipped, because records are
                        // only queued inside this branch.
                        if (attributesCursor != null && attributesCursor.moveToFirst()) {
                            String localUuid = null;
                            boolean sameDevice = false;
                            do {
                                String key = attributesCursor.getString(attributesCursor.getColumnIndex("key"));
                                String value = attributesCursor.getString(attributesCursor.getColumnIndex("value"));
                                // Compares the stored ANDROID_CLIP_DEVICE_ID with this device's
                                // android_id. Attribute rows arrive in any order, so the decision
                                // waits until every row has been read.
                                if ("ANDROID_CLIP_DEVICE_ID".equals(key) && getAndroidId(contentResolver).equals(value)) {
                                    sameDevice = true;
                                } else if ("ANDROID_CLIP_TYPE".equals(key)) {
                                    clipType = value;
                                } else if ("APP_DATA_ANDROID_CLIP_LOCAL_UUID".equals(key)) {
                                    localUuid = value;
                                }
                            } while (attributesCursor.moveToNext());
                            // only clips started on this device are processed here
                            if (sameDevice && !DisplayUtils.isFileUri(sourceUrl)) {
                                queue.add(ClipRecord.create(account, title, guid, linkedNotebookGuid, clipType, sourceUrl, localUuid));
                            }
                        }
                    } catch (Exception e) {
                        // A failure on one note is logged with its guid and the loop moves on; the
                        // finally closes that note's attributes cursor either way.
                        log.error("Error getting request for " + guid + ". Moving on to next clip.", e);
                    } finally {
                        if (attributesCursor != null) {
                            attributesCursor.close();
                        }
                    }
                } while (noteCursor.moveToNext());
            }
        } catch (Exception e) {
            // A failure in the outer query or its iteration ends the scan, and records already
            // added stay in the queue.
            log.error("Error getting requests:" + e.toString(), null);
        } finally {
            if (noteCursor != null) {
                noteCursor.close();
            }
        }
    }

    /**
     * Arguments fill the template in order: hex hash, width and height of the image resource, then
     * message, then ref as the link target and title as its visible text. Message, ref and title
     * are escaped with HtmlAttributeWriter first.
     */
    public static String buildImageClipHtml(JsAction.JsEventAction clippedDataResource, String message, String ref, String title) {
        return String.format("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
                                     "<!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\">" +
                                     "<en-note style=\"word-wrap: break-word; -webkit-nbsp-mode: space; -webkit-line-break: after-white-space;\">" +
                                     "<div style=\"text-align:center;\">"
                                     + "<en-media type=\"image/png\" hash=\"%s\" width=\"%d\" height=\"%d\"/>" +
                                     "<br/><br/>" +
                                     "<font color=\"#808080\">%s</font>" +
                                     "<font color=\"#808080\">可在桌面端使用<a href=\"https://clipper-site.example/product/webclipper/\">剪藏插件</a>来保存</font>" +
                                     "<br /><br />" +
                                     "<font style=\"word-break: break-all;\">原文链接: <a href=\"%s\">%s</a></font>" +
                                     "</div>" +
                                     "</en-note>",
                             JsAction.hashToHex(clippedDataResource.hash),
                             clippedDataResource.width,
                             clippedDataResource.height,
                             HtmlAttributeWriter.escape(message),
                             HtmlAttributeWriter.escape(ref),
                             HtmlAttributeWriter.escape(title)
        );
    }

    /**
     * Same template shape without the link section: only the image and the escaped message.
     */
    public static String buildClipErrorHtml(JsAction.JsEventAction clippedDataResource, String message) {
        return String.format("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
                                     "<!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\">" +
                                     "<en-note style=\"word-wrap: break-word; -webkit-nbsp-mode: space; -webkit-line-break: after-white-space;\">" +
                                     "<div style=\"text-align:center;\">"
                                     + "<en-media type=\"image/png\" hash=\"%s\" width=\"%d\" height=\"%d\"/>" +
                                     "<br/><br/>" +
                                     "<font color=\"#808080\">%s</font>"
                                     + "</div>" +
                                     "</en-note>",
                             JsAction.hashToHex(clippedDataResource.hash),
                             clippedDataResource.width,
                             clippedDataResource.height,
                             HtmlAttributeWriter.escape(message)
        );
    }

    public static String getAndroidId(ContentResolver contentResolver) {
        // Reads the per-device android_id setting, which queryClipRequests compares against each
        // clip note's stored device id.
        return Settings.Secure.getString(contentResolver, "android_id");
    }

    /**
     * Returns the host of ref, or "unknown host" when URL rejects the string, for example one with
     * no scheme. A parsable URL with an empty host part returns the empty string instead.
     */
    public static String getHost2(String ref) {
        try {
            return new URL(ref).getHost();
        } catch (MalformedURLException ignore) {
        }
        return "unknown host";
    }

    @Nullable
    public static String getUserAgent(String ref) {
        if (TextUtils.isEmpty(ref)) {
            return "Mozilla/5.0 (Linux; Android 6.0.1; Nexus 5X Build/MMB29P) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2272.96 Mobile Safari/537.36 (compatible; Googlebot/2.1; +http://www.google.com/bot.html)";
        }
        for (String key : USER_AGENTS.keySet()) {
            if (ref.contains(key)) {
                return USER_AGENTS.get(key);
            }
        }
        return "Mozilla/5.0 (Linux; Android 6.0.1; Nexus 5X Build/MMB29P) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2272.96 Mobile Safari/537.36 (compatible; Googlebot/2.1; +http://www.google.com/bot.html)";
    }

    /**
     * Regular notes are queried before linked ones, so every regular clip record comes ahead of
     * the linked ones in the returned queue.
     */
    public static Queue<ClipRecord> getPendingClips(Account2 account, String contentClass) {
        LinkedList<ClipRecord> linkedList = new LinkedList<>();
        Context appContext = Evernote.getAppContext();
        ContentResolver contentResolver = appContext.getContentResolver();
        queryClipRequests(account, contentClass, contentResolver, linkedList, false);
        queryClipRequests(account, contentClass, contentResolver, linkedList, true);
        return linkedList;
    }

    public static String buildImgTag(String src) {
        // Builds an img element whose only attribute is the escaped src, followed by an explicit
        // closing tag.
        StringBuilder sb = ValueBuilders.newBuilder("<", "img", " ", "src", "=");
        ValueBuilders.appendAll(sb, "\"", HtmlAttributeWriter.escape(src), "\"", "></");
        return ValueBuilders.appendAndBuild(sb, "img", ">");
    }

    /**
     * Decided by GoogleDriveAuth.isDriveUrl alone; IMAGE_EXTENSIONS is not consulted.
     */
    public static boolean isImageUrl(String url) {
        return GoogleDriveAuth.isDriveUrl(url);
    }

    /**
     * The styling matches the anchor that createLoginRequiredDraft writes inline. href is escaped
     * before insertion.
     */
    public static String buildLinkButton(String text, String href){
        return String.format("<a style=\"text-decoration: none; color: #2dbe60; border: 1px solid #808080; padding: 10px 50px; border-radius: 5px;\" href=\"%s\">%s</a>", HtmlAttributeWriter.escape(href),text);
    }

    static {
        // These entries are in place before any static method of the class can run, because class
        // initialization finishes first.
        USER_AGENTS.put("forbes.com", "Mozilla/5.0 (Linux; Android 6.0.1; Nexus 5X Build/MMB29P) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2272.96 Mobile Safari/537.36 (compatible; Googlebot/2.1; +http://www.google.com/bot.html)");
        USER_AGENTS.put("zhihu.com", "Mozilla/5.0 (Linux; Android 6.0.1; Nexus 5X Build/MMB29P) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2272.96 Mobile Safari/537.36 (compatible; Googlebot/2.1; +http://www.google.com/bot.html)");
        USER_AGENTS.put("baidu.com", "Mozilla/5.0 (Linux; Android 6.0.1; Nexus 5X Build/MMB29P) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2272.96 Mobile Safari/537.36 (compatible; Googlebot/2.1; +http://www.google.com/bot.html)");
        USER_AGENTS.put("qingmang.me", "Mozilla/5.0 (Linux; Android 6.0.1; Nexus 5 Build/M4B30Z) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/66.0.3359.158 Mobile Safari/537.36");
        USER_AGENTS.put("nikkei.com", null);
    }

    /**
     * Writes content_class on this record's note row through updateClipValues, which picks the
     * regular or linked notes URI.
     */
    public static void updateContentClass(Account2 account, ClipRecord clipRecord, String contentClass) {
        ClipUtils.updateClipValues(account, clipRecord, ValueBuilders.makeContentValues("content_class", contentClass));
    }


    /**
     * Records an analytics event with originalRef, then saves a background draft for the note. Its
     * body is a centered message plus a button back to originalRef. The draft's ANDROID_CLIP_TYPE
     * is set to the login_required value, which ClipType.fromDbValue reads back as LOGIN_REQUIRED
     * when the note is scanned again.
     */
    public static void createLoginRequiredDraft(Account2 account, Context context, String guid, String title, final boolean linked, final String originalRef) throws Exception {
        AnalyticsTracker.trackEvent("reclip_login", originalRef);
        DraftWithError d2 = new DraftWithError(context, guid, title, linked, new DraftSource() {
            @Override
            public Uri getContentUri() throws IOException {
                // Both visible strings come from string resources, and only originalRef is
                // escaped.
                String html = String.format("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
                                                    "<!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\">" +
                                                    "<en-note style=\"word-wrap: break-word; -webkit-nbsp-mode: space; -webkit-line-break: after-white-space;\">" +
                                                    "<div style=\"text-align:center;\">%s"
                                                    + "<br/><br/>"
                                                    + "<a style=\"text-decoration: none; color: #2dbe60; border: 1px solid #808080; padding: 10px 50px; border-radius: 5px;\" href=\"%s\">%s</a></div>" +
                                                    "</en-note>",
                                            context.getString(R.string.cant_clip_login_message),
                                            HtmlAttributeWriter.escape(originalRef),
                                            context.getString(R.string.view_original_article)
                );

                // The template always goes to the same file name in the account temp dir, so each
                // call overwrites the previous file before its URI is handed to the draft.
                File file = new File(AccountUtils.file().getTempDir(), "clip_template.xml");
                FileUtils2.writeStringToFile(file.getAbsolutePath(), html);
                return Uri.fromFile(file);
            }

            @Override
            public boolean isBackground() {
                return true;
            }

            @Override
            public boolean shouldCreate() {
                return true;
            }

            @Override
            public NoteDraft.ConflictResponse resolveConflict(RemoteNote draft) {
                return NoteDraft.ConflictResponse.NO_RESPONSE;
            }

            @Override
            public void populateAttributes(DraftNote draft) {
                draft.putAttribute("ANDROID_CLIP_TYPE", ClipRecord.ClipType.LOGIN_REQUIRED.getDbValue());
            }

            @Override
            public void afterPopulate(DraftNote draft) {
            }

            @Override
            public void onSaveFinished(boolean needsCleanup) {
            }

            @Override
            public void onComplete() {
            }

            @Override
            public List<String> getTags() {
                return null;
            }

            @Override
            public List<DraftResource> getResources() {
                return null;
            }

            @Override
            public String getContent() throws IOException {
                return null;
            }
        }, account
        );
        // Any exception from saving propagates to the caller, as the method's throws clause
        // allows.
        d2.saveDraft();
    }


    public static void updateTitle(Account2 account, ClipRecord clipRecord, String title) {
        ContentValues values = ValueBuilders.makeContentValues("title", title);
        // titleQuality is 0 for a null title or one equal to the localized untitled-note string,
        // otherwise 3. For example, null gives 0 and "Recipe" gives 3.
        if (title == null || Evernote.getAppContext().getString(R.string.untitled_note).equals(title)) {
            values.put("titleQuality", Integer.valueOf(0));
        } else {
            values.put("titleQuality", Integer.valueOf(3));
        }
        ClipUtils.updateClipValues(account, clipRecord, values);
    }


    private static void updateClipValues(Account2 account, ClipRecord clipRecord, ContentValues values) {
        // Matches the note by the record's guid field, reachable here because ClipRecord is in the
        // same package. The URI is the linked or regular notes one, following isLinked.
        account.getUpdateHelper().update((clipRecord.isLinked() ? EvernoteContract.LinkedNotes.CONTENT_URI : EvernoteContract.Notes.CONTENT_URI), values, "guid=?", new String[]{clipRecord.guid});
    }

}
