/*
 * Pastes the first clipboard item into the web editor by sending a PASTE command through the
 * bridge held by the caller's PasteCallback. When rich paste is asked for and the item carries
 * HTML, a SanitizeClipboardTask cleans it off the main thread and its attachments become resource
 * objects marked loaded; otherwise plain text goes through a link conversion task and the
 * resulting spans are flattened into HTML with br breaks. Both paths send value and selection, the
 * HTML path also resources, and then hide the fragment's progress dialog.
 */
package com.evernote.note.composer.richtext.ce;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.AsyncTask;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.evernote.asynctask.EvernoteLinkConversionAsyncTask;
import com.evernote.asynctask.SanitizeClipboardTask;
import com.evernote.asynctask.TaskCallback;
import com.evernote.note.composer.Attachment;
import com.evernote.AppPrefs.TestPrefs;
import com.evernote.AppPrefs.StringPref;
import com.evernote.ui.NewNoteFragment;
import com.evernote.util.AccountUtils;
import com.evernote.util.AttributeMap;
import com.evernote.util.DisplayUtil;
import com.evernote.util.CrashReporter;
import com.obnevio.peltelio.note.AIMediaNoteFragment;
import com.obnevio.peltelio.note.PelteLioFragment;
import logging2.Logger2;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClipboardHandler {
    protected static final Logger2 LOG = Logger2.forClass(ClipboardHandler.class);

    private final Context context;

    protected final NewNoteFragment fragment;

    /**
     * Declares no methods; pasteClipboardContent casts it to PasteCallback, so callers must pass
     * one or the cast fails.
     */
    public interface ClipboardCallback {
    }

    /**
     * Pairs the clip's plain text with its HTML; html is null when the clip item has none.
     */
    private static class ClipboardContent {

        public final CharSequence plainText;

        public final CharSequence html;

        protected ClipboardContent(CharSequence plainText, CharSequence html) {
            this.plainText = plainText;
            this.html = html;
        }

        @Override
        public String toString() {
            return "ClipboardContent{" +
                    "plainText=" + plainText +
                    ", html=" + html +
                    '}';
        }

    }

    public ClipboardHandler(Context context, NewNoteFragment fragment) {
        this.context = context;
        this.fragment = fragment;
    }

    @SuppressLint("StaticFieldLeak")
    public void pasteClipboardContent(boolean plainTextPaste, final ClipboardCallback callback) {
        ClipboardManager clipboardManager = DisplayUtil.getClipboardManager(context);
        final ClipboardContent clipboardContent;
        // With no primary clip, empty text and null HTML make both branches below skip, so nothing
        // is pasted.
        if (!clipboardManager.hasPrimaryClip()) {
            clipboardContent = new ClipboardContent("", null);
        } else {
            // Only the first item of the clip is read.
            ClipData.Item clipItem = clipboardManager.getPrimaryClip().getItemAt(0);

            StringPref forceHtmlPasteContent = TestPrefs.forceHtmlPasteContent;
            // When features are enabled and the test preference holds anything other than x, its
            // value replaces the clip's HTML while the clip's text is kept.
            if (AccountUtils.features().isEnabled() && !"x".equals(forceHtmlPasteContent.getValue())) {
                clipboardContent = new ClipboardContent(clipItem.getText(), forceHtmlPasteContent.getValue());
            } else {
                clipboardContent = new ClipboardContent(clipItem.getText(), clipItem.getHtmlText());
            }
        }
        // Logs the whole content, text and HTML, only when features are enabled.
        if (AccountUtils.features().isEnabled()) {
            LOG.debug(clipboardContent, null);
        }
        // HTML is used only for a non-plain paste with non-empty HTML; plainTextPaste forces the
        // text path even when HTML exists.
        if (!plainTextPaste && !TextUtils.isEmpty(clipboardContent.html)) {
            // We have html, lets do some deep processing yo

            new SanitizeClipboardTask(fragment.getAccount(), clipboardContent.html.toString()) {

                // A cancelled sanitize only hides the dialog; nothing is pasted.
                @Override
                protected void onCancelled() {
                    fragment.hideProgressDialog();
                }

                @Override
                protected void onPostExecute(SanitizeClipboardTask.Result2 data) {
                    String html = data.getHtml();

                    // resources stays null when the sanitizer returned no attachments, and the
                    // payload then has no resources key.
                    JSONArray resources = null;
                    if (data.getAttachments() != null && !data.getAttachments().isEmpty()) {
                        resources = new JSONArray();
                        for (Attachment attachment : data.getAttachments()) {
                            // Null attachments and those without a resource hash are skipped with
                            // a warning, so resources can end up empty yet still be sent.
                            if (attachment == null) {
                                SanitizeClipboardTask.LOG.warn("pasteClipboardContent/onPostExecute - attachment is null", null);
                                continue;
                            }
                            final AttributeMap jsonBuilder;
                            boolean isPelteLio = Boolean.valueOf(fragment instanceof PelteLioFragment);
                            boolean isAIMediaNote = fragment instanceof AIMediaNoteFragment;
                            if (attachment.mResourceHash == null) {
                                jsonBuilder = null;
                            } else {
                                // The hash is rendered with HexUtil.formatHexString and passed
                                // together with flags telling whether the fragment is a
                                // PelteLioFragment or an AIMediaNoteFragment.
                                jsonBuilder = attachment.toAttributeMap(com.clj.fastble.utils.HexUtil.formatHexString(attachment.mResourceHash, false), false, true, isPelteLio, isAIMediaNote);
                            }

                            if (jsonBuilder != null) {
                                resources.put(jsonBuilder.build());
                            } else {
                                SanitizeClipboardTask.LOG.warn("pasteClipboardContent/onPostExecute - jsonBuilder is null", null);
                            }
                        }
                    }

                    // The cast sits outside the try, so a callback of another type fails here
                    // rather than being reported.
                    PasteCallback pasteCallback = (PasteCallback) callback;
                    try {
                        AttributeMap builder = AttributeMap.create();
                        builder.putString("value", html);
                        // selection is copied from the request's JSON object, or null when it has
                        // none.
                        builder.put("selection", pasteCallback.object.optString("selection", null));
                        if (resources != null) {
                            // Every resource is marked loaded before building, e.g. {"value":
                            // html, "selection": s, "resources": [{..., "state": "loaded"}]}.
                            int length = resources.length();
                            if (length > 0) {
                                for (int i = 0; i < length; i++) {
                                    ((JSONObject) resources.get(i)).put("state", "loaded");
                                }
                            }
                            builder.put("resources", resources);
                        }
                        JSONObject passBack = builder.build();
                        // Actually paste
                        final CeJavascriptCommand.CommandBuilder command = new CeJavascriptCommand.CommandBuilder(CeJavascriptCommand.CeCommand.PASTE);
                        command.setData(passBack);

                        // The PASTE command goes out through the bridge of the callback's request
                        // handler.
                        pasteCallback.requestHandler.bridge.execCommand(command, true, null);

                    } catch (Exception e) {
                        CeJavascriptBridge.LOG.error("Couldn't parse CE notification", e);
                        CrashReporter.reportException(e);
                    }

                    // The dialog is hidden after the paste attempt whether or not the payload
                    // could be built.
                    fragment.hideProgressDialog();
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } else if (!TextUtils.isEmpty(clipboardContent.plainText)) {
            // Turn into an intermediate and convert plain text links

            EvernoteLinkConversionAsyncTask task = new EvernoteLinkConversionAsyncTask(fragment.getAccount(), context, new TaskCallback() {

                @Override
                public void onPreExecute() {
                    // The dialog is hidden as the link conversion starts, before any result
                    // arrives.
                    fragment.hideProgressDialog();
                }

                @Override
                public void onPostExecute(Exception e, Object data) {
                    // The replacements below, traced on <p>a</p>\n<p>b</p>: newline runs inside an
                    // open paragraph are deleted (none here), each <p> tag and remaining newline
                    // becomes <br> giving <br>a</p><br><br>b</p>, and closing tags are dropped
                    // giving <br>a<br><br>b.
                    SpannableStringBuilder intermediate = (SpannableStringBuilder) data;

                    // This is a TERRIBLE way to crunch ASCII
                    // Basically: convert to html, strip excess newlines between paragraphs,
                    //           turn floating newlines to br and remove p tags
                    String html =
                            Html.toHtml(intermediate)
                                    .replaceAll("(?s)((?:<p[^>]*>|\\G(?!\\A))(?:(?!<\\/p[^>]*>).)*?)[\\n\\r]+", "$1")
                                    .replaceAll("(?:<p[^>]*>)|\n", "<br>")
                                    .replaceAll("</p[^>]*>", "")
                                    .trim();
                    // Leading and trailing breaks look horrible
                    if (html.startsWith("<br>")) {
                        // Only one leading and one trailing <br> are cut, so the example becomes
                        // a<br><br>b.
                        html = html.replaceFirst("<br>", "");
                    }
                    if (html.endsWith("<br>")) {
                        html = html.substring(0, html.length() - "<br>".length());
                    }

                    // Unlike the HTML path, this payload carries only value and selection, never
                    // resources.
                    PasteCallback pasteCallback = (PasteCallback) callback;
                    try {
                        AttributeMap builder = AttributeMap.create();
                        builder.putString("value", html);
                        builder.put("selection", pasteCallback.object.optString("selection", null));
                        JSONObject passBack = builder.build();
                        // Actually paste
                        final CeJavascriptCommand.CommandBuilder command = new CeJavascriptCommand.CommandBuilder(CeJavascriptCommand.CeCommand.PASTE);
                        command.setData(passBack);

                        pasteCallback.requestHandler.bridge.execCommand(command, true, null);
                    } catch (Exception e2) {
                        CeJavascriptBridge.LOG.error("Couldn't parse CE notification", e2);
                        CrashReporter.reportException(e2);
                    }

                    // Hidden here as well, so the dialog is gone once the paste has been sent or
                    // has failed.
                    fragment.hideProgressDialog();
                }
            });
            // The conversion result is delivered to onPostExecute as a SpannableStringBuilder,
            // which the cast there relies on.
            task.convertLinks(clipboardContent.plainText);
        }
    }
}
