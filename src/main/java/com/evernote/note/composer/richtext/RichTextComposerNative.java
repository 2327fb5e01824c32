package com.evernote.note.composer.richtext;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Annotation;
import android.text.Editable;
import android.text.Html;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.util.Consumer;

import com.evernote.android.ce.EditorMode;
import com.evernote.eninkcontrol.InkControl2;
import com.evernote.eninkcontrol.model.InkBlock;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.draft.MetaInfo;
import com.evernote.note.composer.richtext.Views.RVGSavedInstance;
import com.evernote.note.composer.richtext.Views.RichTextBlock;
import com.evernote.note.composer.richtext.Views.ToDoViewGroup;
import com.evernote.note.composer.richtext.Views.BlockBuilder;
import com.evernote.ui.note.NativeEditorNoteFragment;
import com.evernote.ui.widget.EvernoteEditText;
import com.obnevio.R;

import org.xml.sax.XMLReader;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.reactivex.Completable;
import undo.CheckChangedAction;
import undo.GroupAction;
import undo.TextReplaceAction;
import undo.UndoAction;
import undo.UndoCapabilities;
import undo.UndoTarget;

/**
 * The native (non-web) rich-text editor: the note's body stands in an EvernoteEditText under the
 * composer; bold/italic/underline/strike-through, links, encrypted text (EvernoteEncryptedTextSpan)
 * and attachments (an object character marked with an "en-media" Annotation holding the
 * resource's hash) are kept as spans and written back as ENML. Rich text blocks (Views/) that the
 * fragment binds stand under the body as further children; undo/redo runs over the body's edits
 * and over the block actions (GroupAction, TextReplaceAction, CheckChangedAction).
 */
public class RichTextComposerNative extends RichTextComposer<NativeEditorNoteFragment> implements UndoTarget {

    private static final String KEY_BODY_TEXT = "SI_NATIVE_BODY_ENML";
    private static final String KEY_SELECTION = "SI_NATIVE_SELECTION";
    private static final String MEDIA_KEY = "en-media";
    private static final char OBJECT_CHAR = '\uFFFC';

    private static final Pattern NOTE_BODY = Pattern.compile("<en-note[^>]*>(.*)</en-note>", Pattern.DOTALL);
    private static final Pattern CRYPT = Pattern.compile("<en-crypt([^>]*)>(.*?)</en-crypt>", Pattern.DOTALL);
    private static final Pattern MEDIA = Pattern.compile("<en-media([^>]*?)/?>(?:</en-media>)?", Pattern.DOTALL);
    private static final Pattern TODO = Pattern.compile("<en-todo([^>]*?)/?>(?:</en-todo>)?", Pattern.DOTALL);
    private static final Pattern ATTRIBUTE = Pattern.compile("([a-zA-Z-]+)\\s*=\\s*\"([^\"]*)\"");

    /** The note's body. */
    private final EvernoteEditText editText;

    /** The blocks standing among the composer's children, by their root view. */
    private final Map<View, RichTextBlock> blocksByView = new IdentityHashMap<>();

    /** The builder of each block type seen, to rebuild a removed block from its saved state. */
    private final Map<String, BlockBuilder> buildersByType = new HashMap<>();

    /** The note's attachments in the order they were given or inserted. */
    private final List<Attachment> attachments = new ArrayList<>();

    /** Attachment inserts not finished yet. */
    private final AtomicInteger pendingInserts = new AtomicInteger();

    /** Undo and redo over the body's edits and the blocks' actions. */
    final UndoStack undoManager = new UndoStack();

    private MetaInfo metaInfo;
    /** The block whose text has the focus; null while the body has it. */
    private RichTextBlock focusedBlock;
    private int savedSelection = -1;
    private View undoButton;
    private View redoButton;
    private boolean applyingUndo;

    public RichTextComposerNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
        editText = new EvernoteEditText(context);
        editText.setBackground(null);
        editText.setGravity(android.view.Gravity.TOP | android.view.Gravity.START);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        editText.addTextChangedListener(new BodyWatcher());
        setRichTextEnabled(true);
    }

    /** Wires the screen's undo and redo buttons, when the screen has them, to the editor. */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        View.OnClickListener listener = createClickListener();
        undoButton = getRootView().findViewById(R.id.undo_btn);
        redoButton = getRootView().findViewById(R.id.redo_btn);
        if (undoButton != null) {
            undoButton.setOnClickListener(listener);
        }
        if (redoButton != null) {
            redoButton.setOnClickListener(listener);
        }
        refreshUndoButtons();
    }

    /** The undo and redo buttons are enabled while there is something to undo or redo. */
    private void refreshUndoButtons() {
        if (undoButton != null) {
            undoButton.setEnabled(undoManager.canUndo());
        }
        if (redoButton != null) {
            redoButton.setEnabled(undoManager.canRedo());
        }
    }

    /** The ENML of the note as it stands in the editor. */
    public static final class RichTextContent {
        public final String enml;

        RichTextContent(String enml) {
            this.enml = enml;
        }
    }

    /** The editor's current content, written as ENML. */
    public RichTextContent getRichTextContent() {
        StringWriter out = new StringWriter();
        try (BufferedWriter writer = new BufferedWriter(out)) {
            writeEnml(writer, null, null);
        } catch (IOException e) {
            LOGGER.error("getRichTextContent()", e);
        }
        return new RichTextContent(out.toString());
    }

    /** The rich text block at a child index, or null when that child is no block (the body). */
    public RichTextBlock getBlockAt(int index) {
        if (index < 0 || index >= getChildCount()) {
            return null;
        }
        return blocksByView.get(getChildAt(index));
    }

    /** Rebuilds a removed block from its saved state at index (undo of a removal). */
    public boolean insertGroup(RVGSavedInstance savedInstance, int index) {
        if (savedInstance == null) {
            return false;
        }
        BlockBuilder builder = buildersByType.get(savedInstance.mViewType);
        if (builder == null) {
            LOGGER.warn("insertGroup(): no builder for " + savedInstance.mViewType, null);
            return false;
        }
        RichTextBlock block = builder.createViewFromState(getContext(), savedInstance, Math.min(index, getChildCount()));
        if (block == null) {
            return false;
        }
        blocksByView.put(block.getRootView(), block);
        setDirty(true, false);
        return true;
    }

    /** Takes the block at index out of the editor (its builder is kept to bring it back). */
    public boolean removeGroup(int index) {
        RichTextBlock block = getBlockAt(index);
        if (block == null) {
            return false;
        }
        rememberBuilder(block);
        blocksByView.remove(block.getRootView());
        removeViewAt(index);
        setDirty(true, false);
        return true;
    }

    /**
     * Puts the decrypted text in place of the encrypted span between start and end, marked with
     * an EvernoteDecryptedTextSpan that keeps the cipher, so that saving encrypts it again. The
     * range lies in the given block's text, or in the body when no block is given.
     */
    public void setDecryptedText(RichTextBlock block, int start, int end, String text) {
        Editable buffer = block != null && block.getEditText() != null ? block.getEditText().getText() : editText.getText();
        if (buffer == null || start < 0 || end > buffer.length() || start > end) {
            LOGGER.warn("setDecryptedText(): range " + start + "-" + end + " is outside the text", null);
            return;
        }
        EvernoteEncryptedTextSpan[] spans = buffer.getSpans(start, end, EvernoteEncryptedTextSpan.class);
        EvernoteDecryptedTextSpan decrypted = null;
        for (EvernoteEncryptedTextSpan span : spans) {
            decrypted = new EvernoteDecryptedTextSpan(span.mEncryptedText, span.mCipher, span.mCipherLen, span.mHint);
            buffer.removeSpan(span);
        }
        String plain = text == null ? "" : text;
        buffer.replace(start, end, plain);
        if (decrypted != null) {
            buffer.setSpan(decrypted, start, start + plain.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setDirty(true, false);
    }

    /**
     * A block was replaced by new ones (split or merged by its builder): the new ones are the
     * editor's blocks, the old one leaves unless it is among them; the last new one takes the focus.
     */
    public void updateFocusedViews(RichTextBlock oldBlock, RichTextBlock[] newBlocks) {
        boolean oldStays = false;
        if (newBlocks != null) {
            for (RichTextBlock block : newBlocks) {
                if (block != null) {
                    onViewBound(block, false);
                    oldStays |= block == oldBlock;
                }
            }
        }
        if (oldBlock != null && !oldStays && oldBlock.getRootView().getParent() != this) {
            blocksByView.remove(oldBlock.getRootView());
            if (focusedBlock == oldBlock) {
                focusedBlock = null;
            }
        }
        if (newBlocks != null && newBlocks.length > 0 && newBlocks[newBlocks.length - 1] != null) {
            setFocussedRvg(newBlocks[newBlocks.length - 1]);
            newBlocks[newBlocks.length - 1].requestFocus();
        }
        setDirty(true, false);
    }

    /** The block whose text took the focus (null: the body). */
    public void setFocussedRvg(RichTextBlock focused) {
        focusedBlock = focused;
    }

    /** Scrolls the editor's scrolling parent so that the block is on screen. */
    public void showView(RichTextBlock view) {
        View root = view.getRootView();
        root.requestRectangleOnScreen(new Rect(0, 0, root.getWidth(), root.getHeight()));
    }

    /** Inserts dropped text at the cursor; false when the note is read-only. */
    public boolean insertPlainText(String text) {
        if (text == null || isReadOnlyMode()) {
            return false;
        }
        insertText(text);
        return true;
    }

    @Override
    public void setRichText(CharSequence enml, Map<String, Attachment> attachmentMap, MetaInfo meta,
                            RichTextListener richTextListener) {
        metaInfo = meta;
        attachments.clear();
        if (attachmentMap != null) {
            attachments.addAll(attachmentMap.values());
        }
        applyingUndo = true;
        try {
            editText.setText(parseEnml(enml == null ? "" : enml.toString()));
        } finally {
            applyingUndo = false;
        }
        undoManager.clear();
        setDirty(false, true);
        onEditorReady();
        if (richTextListener != null) {
            richTextListener.onRichTextLoaded();
        }
    }

    /** The native editor stands for every mode: the switch is done at once. */
    @Override
    public void switchEditor(EditorMode mode, EditorSwitchCallback listener) {
        LOGGER.debug("switchEditor(): " + mode, null);
        if (listener != null) {
            listener.onSwitchComplete();
        }
    }

    @Override
    public Completable pasteText(String text) {
        return Completable.fromAction(() -> insertText(text));
    }

    /** Pasted HTML source goes in as rich text. */
    @Override
    public Completable pasteAsSource(String text) {
        return Completable.fromAction(() -> replaceSelection(parseEnml(text == null ? "" : text)));
    }

    @Override
    public void insertText(String text) {
        replaceSelection(text == null ? "" : text);
    }

    @Override
    public void insertLink(String url) {
        if (url == null || url.isEmpty()) {
            return;
        }
        SpannableStringBuilder link = new SpannableStringBuilder(url);
        link.setSpan(new URLSpan(url), 0, url.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        replaceSelection(link);
    }

    @Override
    public Completable insertAttachmentAsync(Attachment attachment, String[] types, String[] paths) {
        pendingInserts.incrementAndGet();
        return Completable.fromAction(() -> {
                    attachments.add(attachment);
                    replaceSelection(mediaText(attachment));
                })
                .doFinally(pendingInserts::decrementAndGet);
    }

    /** A drive link is put in as a link titled with the file's name, its type as the link's target scheme. */
    @Override
    public void createDriveLink(String title, String mimeType) {
        String name = title == null || title.isEmpty() ? String.valueOf(mimeType) : title;
        SpannableStringBuilder link = new SpannableStringBuilder(name);
        link.setSpan(new URLSpan("drive:" + Uri.encode(name) + "?type=" + Uri.encode(String.valueOf(mimeType))),
                0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        replaceSelection(link);
    }

    /** Loads the editor's own content again (its spans rebuilt from the ENML). */
    @Override
    public void reload() {
        Map<String, Attachment> byHash = new HashMap<>();
        for (Attachment attachment : attachments) {
            byHash.put(attachment.getHashHex(), attachment);
        }
        boolean wasDirty = isDirty();
        Editable text = editText.getText();
        StringBuilder body = new StringBuilder();
        appendBody(text == null ? new SpannableStringBuilder() : text, body);
        setRichText(toRichText(body.toString()), byHash, metaInfo, null);
        setDirty(wasDirty, true);
    }

    @Override
    public void release() {
        undoManager.clear();
        attachments.clear();
        blocksByView.clear();
        buildersByType.clear();
        hideKeyboard();
    }

    @Override
    public void onPause() {
        savedSelection = editText.getSelectionStart();
        hideKeyboard();
    }

    @Override
    public void onResume() {
        Editable text = editText.getText();
        if (savedSelection >= 0 && text != null && savedSelection <= text.length()) {
            editText.setSelection(savedSelection);
        }
    }

    @Override
    public void notifyContentChanged() {
        setDirty(true, false);
    }

    @Override
    public void scheduleRefresh() {
        post(() -> {
            editText.requestLayout();
            requestLayout();
        });
    }

    @Override
    public void scrollCursorInFocus() {
        EvernoteEditText editText = focusedEditText();
        int cursor = editText.getSelectionStart();
        if (cursor >= 0) {
            editText.bringPointIntoView(cursor);
        }
    }

    @Override
    public void requestEditorFocus(boolean showKbd) {
        editText.requestFocus();
        if (showKbd) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    /**
     * The screen's undo and redo buttons (new_note_layout) run the editor's undo and redo; a tap
     * elsewhere (below the text) puts the cursor at the text's end.
     */
    @Override
    public View.OnClickListener createClickListener() {
        return v -> {
            if (v.getId() == R.id.undo_btn) {
                new UndoRunnable(this).run();
                return;
            }
            if (v.getId() == R.id.redo_btn) {
                new RedoRunnable(this).run();
                return;
            }
            if (isReadOnlyMode()) {
                return;
            }
            Editable text = editText.getText();
            editText.setSelection(text == null ? 0 : text.length());
            requestEditorFocus(true);
        };
    }

    @Override
    public void onContentLoaded() {
        if (!isEditorReady()) {
            onEditorReady();
        }
        NativeEditorNoteFragment owner = getFragment();
        if (owner != null) {
            owner.onRichTextLoaded();
        }
    }

    /** Ink is drawn in the web editor (RichTextComposerCe); the native editor has no ink page. */
    @Override
    public void onInsertInk() {
        throw new UnsupportedOperationException("ink is not edited in the native editor");
    }

    @Override
    public void onEditAttachment(Attachment attachment) {
        com.evernote.ui.NewNoteFragment.ComposerListener listener = getComposerListener();
        if (listener != null && attachment != null) {
            listener.onAttachmentClicked(attachment, true);
        }
    }

    @Override
    public void onViewBound(RichTextBlock block, boolean isFocused) {
        View root = block.getRootView();
        blocksByView.put(root, block);
        rememberBuilder(block);
        if (isFocused) {
            block.requestFocus();
        }
    }

    @Override
    public void removeAttachment(Attachment attachment) {
        if (attachment == null || !attachments.remove(attachment)) {
            return;
        }
        Editable text = editText.getText();
        if (text != null) {
            String hash = attachment.getHashHex();
            for (Annotation annotation : text.getSpans(0, text.length(), Annotation.class)) {
                if (MEDIA_KEY.equals(annotation.getKey()) && annotation.getValue().equals(hash)) {
                    int start = text.getSpanStart(annotation);
                    int end = text.getSpanEnd(annotation);
                    text.removeSpan(annotation);
                    text.delete(start, end);
                }
            }
        }
        setDirty(true, false);
    }

    @Override
    public Attachment findAttachmentByUri(Uri uri) {
        for (Attachment attachment : attachments) {
            if (uri != null && uri.equals(attachment.getUri())) {
                return attachment;
            }
        }
        return null;
    }

    @Override
    public Attachment findAttachmentByFileName(String name) {
        for (Attachment attachment : attachments) {
            if (name != null && name.equals(attachment.mFileName)) {
                return attachment;
            }
        }
        return null;
    }

    @Override
    public boolean replaceAttachment(Attachment attachment, Attachment attachmentNew) {
        int index = attachments.indexOf(attachment);
        if (index < 0 || attachmentNew == null) {
            return false;
        }
        attachments.set(index, attachmentNew);
        Editable text = editText.getText();
        if (text != null) {
            String oldHash = attachment.getHashHex();
            for (Annotation annotation : text.getSpans(0, text.length(), Annotation.class)) {
                if (MEDIA_KEY.equals(annotation.getKey()) && annotation.getValue().equals(oldHash)) {
                    int start = text.getSpanStart(annotation);
                    int end = text.getSpanEnd(annotation);
                    text.removeSpan(annotation);
                    text.setSpan(new Annotation(MEDIA_KEY, attachmentNew.getHashHex()), start, end,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        setDirty(true, false);
        return true;
    }

    /** Writes the body as ENML: one div per line, its spans as ENML elements. The native editor keeps no y-docs. */
    @Override
    public void writeEnml(BufferedWriter enmlWriter, BufferedWriter yDocBufferWritter,
                          BufferedWriter commentYDocBufferWritter) throws IOException {
        Editable text = editText.getText();
        StringBuilder body = new StringBuilder();
        appendBody(text == null ? new SpannableStringBuilder() : text, body);
        for (int i = 0; i < getChildCount(); i++) {
            RichTextBlock block = blocksByView.get(getChildAt(i));
            if (block != null) {
                block.appendTextTo(true, body);
            }
        }
        enmlWriter.write(toRichText(body.toString()));
        enmlWriter.flush();
    }

    /** The native editor has no ink page (see onInsertInk): a closed ink session only ends. */
    @Override
    protected void getInkResultAndSave(List<InkBlock> inkBlocks, InkControl2.CloseReason reason) {
        LOGGER.debug("getInkResultAndSave(): " + reason, null);
        finishInkEdit(false);
    }

    @Override
    public List<DraftResource> getInlineResources() {
        return new ArrayList<>(attachments);
    }

    @Override
    public void fetchInlineResources(Consumer<List<DraftResource>> callback) {
        callback.accept(getInlineResources());
    }

    /** The first line of the body that holds text. */
    @Override
    public String getSampleTitle() {
        Editable text = editText.getText();
        if (text == null) {
            return "";
        }
        for (String line : text.toString().split("\n")) {
            String trimmed = line.replace(String.valueOf(OBJECT_CHAR), "").trim();
            if (!trimmed.isEmpty()) {
                return trimmed;
            }
        }
        return "";
    }

    @Override
    public boolean isEmpty() {
        Editable text = editText.getText();
        if (text != null && text.toString().trim().length() > 0) {
            return false;
        }
        for (RichTextBlock block : blocksByView.values()) {
            if (!block.isEmpty()) {
                return false;
            }
        }
        return attachments.isEmpty();
    }

    @Override
    public UndoCapabilities getUndoManager() {
        return undoManager;
    }

    @Override
    public boolean hasPendingLoads() {
        return pendingInserts.get() > 0;
    }

    @Override
    protected void onSaveInstanceState2(Bundle save) {
        super.onSaveInstanceState2(save);
        if (save != null) {
            save.putString(KEY_BODY_TEXT, getRichTextContent().enml);
            save.putInt(KEY_SELECTION, editText.getSelectionStart());
        }
    }

    @Override
    protected void onRestoreInstanceState2(Bundle savedInstanceState) {
        super.onRestoreInstanceState2(savedInstanceState);
        String enml = savedInstanceState.getString(KEY_BODY_TEXT);
        if (enml != null) {
            applyingUndo = true;
            try {
                editText.setText(parseEnml(enml));
            } finally {
                applyingUndo = false;
            }
            savedSelection = savedInstanceState.getInt(KEY_SELECTION, -1);
            onResume();
        }
    }

    private void rememberBuilder(RichTextBlock block) {
        BlockBuilder builder = block.getBlockBuilder();
        if (builder != null) {
            buildersByType.put(block.getTypeName(), builder);
        }
    }

    /** The text that has the focus: the focused block's, else the body. */
    private EvernoteEditText focusedEditText() {
        if (focusedBlock != null && focusedBlock.getEditText() != null && focusedBlock.getEditText().hasFocus()) {
            return focusedBlock.getEditText();
        }
        return editText;
    }

    private void replaceSelection(CharSequence insert) {
        EvernoteEditText editText = focusedEditText();
        Editable text = editText.getText();
        if (text == null) {
            return;
        }
        int start = Math.max(0, Math.min(editText.getSelectionStart(), editText.getSelectionEnd()));
        int end = Math.max(0, Math.max(editText.getSelectionStart(), editText.getSelectionEnd()));
        text.replace(start, end, insert);
        setDirty(true, false);
    }

    private static CharSequence mediaText(Attachment attachment) {
        SpannableStringBuilder media = new SpannableStringBuilder(String.valueOf(OBJECT_CHAR));
        media.setSpan(new Annotation(MEDIA_KEY, attachment.getHashHex()), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return media;
    }

    private static Map<String, String> attributes(String text) {
        Map<String, String> values = new HashMap<>();
        Matcher m = ATTRIBUTE.matcher(text);
        while (m.find()) {
            values.put(m.group(1), Html.fromHtml(m.group(2), Html.FROM_HTML_MODE_LEGACY).toString());
        }
        return values;
    }

    /**
     * ENML (or HTML) to the editor's text: en-crypt, en-media and en-todo are turned into tags the
     * tag handler below marks with their spans, in the order they stand.
     */
    static CharSequence parseEnml(String enml) {
        Matcher bodyMatcher = NOTE_BODY.matcher(enml);
        String body = bodyMatcher.find() ? bodyMatcher.group(1) : enml;
        final List<Map<String, String>> crypts = new ArrayList<>();
        final List<Map<String, String>> media = new ArrayList<>();
        final List<Boolean> todos = new ArrayList<>();

        StringBuffer out = new StringBuffer();
        Matcher m = CRYPT.matcher(body);
        while (m.find()) {
            Map<String, String> attrs = attributes(m.group(1));
            attrs.put("text", m.group(2).trim());
            crypts.add(attrs);
            m.appendReplacement(out, "<encrypt>.</encrypt>");
        }
        m.appendTail(out);
        body = out.toString();

        out = new StringBuffer();
        m = MEDIA.matcher(body);
        while (m.find()) {
            media.add(attributes(m.group(1)));
            m.appendReplacement(out, "<enmedia>.</enmedia>");
        }
        m.appendTail(out);
        body = out.toString();

        out = new StringBuffer();
        m = TODO.matcher(body);
        while (m.find()) {
            todos.add("true".equals(attributes(m.group(1)).get("checked")));
            m.appendReplacement(out, "<entodo>.</entodo>");
        }
        m.appendTail(out);
        body = out.toString();

        Html.TagHandler handler = new Html.TagHandler() {
            private int start;
            private int crypt;
            private int medium;
            private int todo;

            @Override
            public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
                if (!tag.equals("encrypt") && !tag.equals("enmedia") && !tag.equals("entodo")) {
                    return;
                }
                if (opening) {
                    start = output.length();
                    return;
                }
                int end = output.length();
                if (tag.equals("encrypt") && crypt < crypts.size()) {
                    Map<String, String> a = crypts.get(crypt++);
                    output.replace(start, end, EvernoteEncryptedTextSpan.DEFAULT_STR);
                    output.setSpan(new EvernoteEncryptedTextSpan(a.get("text"), a.get("cipher"), a.get("length"), a.get("hint")),
                            start, start + EvernoteEncryptedTextSpan.DEFAULT_STR.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (tag.equals("enmedia") && medium < media.size()) {
                    Map<String, String> a = media.get(medium++);
                    output.replace(start, end, String.valueOf(OBJECT_CHAR));
                    output.setSpan(new Annotation(MEDIA_KEY, String.valueOf(a.get("hash"))), start, start + 1,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (tag.equals("entodo") && todo < todos.size()) {
                    output.replace(start, end, todos.get(todo++) ? "\u2611 " : "\u2610 ");
                }
            }
        };
        CharSequence parsed = Html.fromHtml(body, Html.FROM_HTML_MODE_COMPACT, null, handler);
        // fromHtml ends paragraphs with new lines: the last one is no line of the note
        int length = parsed.length();
        if (length > 0 && parsed.charAt(length - 1) == '\n') {
            length--;
        }
        return parsed.subSequence(0, length);
    }

    /** One div per line of text, spans written as b, i, u, s, a, en-crypt and en-media. */
    private void appendBody(Spanned text, StringBuilder body) {
        int lineStart = 0;
        int length = text.length();
        while (lineStart <= length) {
            int lineEnd = lineStart;
            while (lineEnd < length && text.charAt(lineEnd) != '\n') {
                lineEnd++;
            }
            body.append("<div>");
            if (lineEnd == lineStart) {
                body.append("<br/>");
            } else if (lineEnd - lineStart >= 2 && text.charAt(lineStart + 1) == ' '
                    && (text.charAt(lineStart) == '\u2610' || text.charAt(lineStart) == '\u2611')) {
                // a to-do line (parseEnml marks en-todo with a ballot box)
                body.append("<en-todo checked=\"").append(text.charAt(lineStart) == '\u2611').append("\"/>");
                appendLine(text, lineStart + 2, lineEnd, body);
            } else {
                appendLine(text, lineStart, lineEnd, body);
            }
            body.append("</div>");
            lineStart = lineEnd + 1;
        }
    }

    private void appendLine(Spanned text, int start, int end, StringBuilder body) {
        int pos = start;
        while (pos < end) {
            Annotation[] media = text.getSpans(pos, pos + 1, Annotation.class);
            EvernoteEncryptedTextSpan[] crypts = text.getSpans(pos, pos + 1, EvernoteEncryptedTextSpan.class);
            EvernoteDecryptedTextSpan[] decrypted = text.getSpans(pos, pos + 1, EvernoteDecryptedTextSpan.class);
            if (media.length > 0 && MEDIA_KEY.equals(media[0].getKey())) {
                Attachment attachment = findAttachmentByHash(media[0].getValue());
                body.append("<en-media hash=\"").append(escapeText(media[0].getValue())).append('"');
                if (attachment != null && attachment.mMime != null) {
                    body.append(" type=\"").append(escapeText(attachment.mMime)).append('"');
                }
                body.append("/>");
                pos = Math.max(pos + 1, Math.min(end, text.getSpanEnd(media[0])));
                continue;
            }
            if (crypts.length > 0 || decrypted.length > 0) {
                // a decrypted range is saved as it was encrypted: the cipher text stays the note's content
                String cipherText = crypts.length > 0 ? crypts[0].mEncryptedText : decrypted[0].mEncryptedText;
                String cipher = crypts.length > 0 ? crypts[0].mCipher : decrypted[0].mCipher;
                String cipherLen = crypts.length > 0 ? crypts[0].mCipherLen : decrypted[0].mCipherLen;
                String hint = crypts.length > 0 ? crypts[0].mHint : decrypted[0].mHint;
                Object span = crypts.length > 0 ? crypts[0] : decrypted[0];
                body.append("<en-crypt");
                if (cipher != null) body.append(" cipher=\"").append(escapeText(cipher)).append('"');
                if (cipherLen != null) body.append(" length=\"").append(escapeText(cipherLen)).append('"');
                if (hint != null) body.append(" hint=\"").append(escapeText(hint)).append('"');
                body.append('>').append(cipherText == null ? "" : escapeText(cipherText)).append("</en-crypt>");
                pos = Math.max(pos + 1, Math.min(end, text.getSpanEnd(span)));
                continue;
            }
            int next = text.nextSpanTransition(pos, end, Object.class);
            List<String> closing = new ArrayList<>();
            for (Object span : text.getSpans(pos, next, Object.class)) {
                String open = null;
                String close = null;
                if (span instanceof StyleSpan) {
                    int style = ((StyleSpan) span).getStyle();
                    if ((style & Typeface.BOLD) != 0) { open = "<b>"; close = "</b>"; }
                    if ((style & Typeface.ITALIC) != 0) {
                        open = open == null ? "<i>" : open + "<i>";
                        close = close == null ? "</i>" : "</i>" + close;
                    }
                } else if (span instanceof UnderlineSpan) {
                    open = "<u>"; close = "</u>";
                } else if (span instanceof StrikethroughSpan) {
                    open = "<s>"; close = "</s>";
                } else if (span instanceof URLSpan) {
                    open = "<a href=\"" + escapeText(((URLSpan) span).getURL()) + "\">"; close = "</a>";
                }
                if (open != null) {
                    body.append(open);
                    closing.add(0, close);
                }
            }
            body.append(escapeText(text.subSequence(pos, next).toString().replace(String.valueOf(OBJECT_CHAR), "")));
            for (String close : closing) {
                body.append(close);
            }
            pos = next;
        }
    }

    private Attachment findAttachmentByHash(String hash) {
        for (Attachment attachment : attachments) {
            if (hash != null && hash.equals(attachment.getHashHex())) {
                return attachment;
            }
        }
        return null;
    }

    /** Records the body's edits for undo. */
    private final class BodyWatcher implements TextWatcher {
        private CharSequence before;
        private int selectionBefore;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (!applyingUndo) {
                before = new SpannableStringBuilder(s, start, start + count);
                selectionBefore = Selection.getSelectionStart(s);
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!applyingUndo && this.before != null) {
                undoManager.push(new BodyEdit(start, this.before, new SpannableStringBuilder(s, start, start + count),
                        selectionBefore, start + count));
                this.before = null;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!applyingUndo) {
                setDirty(true, false);
            }
        }
    }

    /** One edit of the body: the text replaced at position, and the cursor before and after. */
    private static final class BodyEdit {
        final int position;
        final CharSequence from;
        final CharSequence to;
        final int selectionFrom;
        final int selectionTo;

        BodyEdit(int position, CharSequence from, CharSequence to, int selectionFrom, int selectionTo) {
            this.position = position;
            this.from = from;
            this.to = to;
            this.selectionFrom = selectionFrom;
            this.selectionTo = selectionTo;
        }
    }

    /**
     * The undo and redo stacks: body edits (BodyEdit) and the blocks' actions (UndoAction), each
     * undone or redone on the editor where it happened. A new edit clears the redo stack.
     */
    final class UndoStack implements UndoCapabilities {
        private final Deque<Object> undoStack = new ArrayDeque<>();
        private final Deque<Object> redoStack = new ArrayDeque<>();

        void push(Object edit) {
            undoStack.push(edit);
            redoStack.clear();
            refreshUndoButtons();
        }

        /** A block's action; the blocks (UndoListener) are told it was added. */
        void push(UndoAction action) {
            push((Object) action);
            for (RichTextBlock block : blocksByView.values()) {
                block.onActionAdded(action);
            }
        }

        void clear() {
            undoStack.clear();
            redoStack.clear();
            refreshUndoButtons();
        }

        public boolean undo() {
            return move(undoStack, redoStack, false);
        }

        public boolean redo() {
            return move(redoStack, undoStack, true);
        }

        private boolean move(Deque<Object> from, Deque<Object> to, boolean redo) {
            if (from.isEmpty()) {
                return false;
            }
            Object edit = from.pop();
            boolean done;
            applyingUndo = true;
            try {
                done = apply(edit, redo);
            } finally {
                applyingUndo = false;
            }
            if (done) {
                to.push(edit);
                setDirty(true, false);
            }
            refreshUndoButtons();
            return done;
        }

        private boolean apply(Object edit, boolean redo) {
            if (edit instanceof BodyEdit) {
                BodyEdit e = (BodyEdit) edit;
                Editable text = editText.getText();
                CharSequence out = redo ? e.from : e.to;
                CharSequence in = redo ? e.to : e.from;
                if (text == null || e.position + out.length() > text.length()) {
                    return false;
                }
                text.replace(e.position, e.position + out.length(), in);
                int selection = redo ? e.selectionTo : e.selectionFrom;
                editText.setSelection(Math.max(0, Math.min(selection, text.length())));
                return true;
            }
            if (edit instanceof GroupAction) {
                GroupAction action = (GroupAction) edit;
                return redo ? action.redo(RichTextComposerNative.this) : action.undo(RichTextComposerNative.this);
            }
            if (edit instanceof TextReplaceAction) {
                TextReplaceAction action = (TextReplaceAction) edit;
                RichTextBlock block = getBlockAt(action.getViewIndex());
                if (block == null || block.getEditText() == null || block.getEditText().getText() == null) {
                    return false;
                }
                Editable buffer = block.getEditText().getText();
                return redo ? action.redoEdit(buffer) : action.undoEdit(buffer);
            }
            if (edit instanceof CheckChangedAction) {
                CheckChangedAction action = (CheckChangedAction) edit;
                RichTextBlock block = getBlockAt(action.getViewIndex());
                if (!(block instanceof ToDoViewGroup)) {
                    return false;
                }
                return redo ? action.apply((ToDoViewGroup) block) : action.revert((ToDoViewGroup) block);
            }
            return false;
        }

        @Override
        public boolean canUndo() {
            return !undoStack.isEmpty();
        }

        @Override
        public boolean canRedo() {
            return !redoStack.isEmpty();
        }

        @Override
        public boolean canClear() {
            return !undoStack.isEmpty() || !redoStack.isEmpty();
        }

        @Override
        public boolean isDirty() {
            return RichTextComposerNative.this.isDirty();
        }
    }
}
