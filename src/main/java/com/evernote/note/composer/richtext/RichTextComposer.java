package com.evernote.note.composer.richtext;

import android.content.Context;
import android.content.ContextWrapper;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import androidx.core.util.Consumer;
import androidx.fragment.app.Fragment;
import android.widget.FrameLayout;
import com.evernote.eninkcontrol.ENInkControlFragment;
import com.evernote.eninkcontrol.InkControl;
import java.util.concurrent.atomic.AtomicBoolean;
import androidx.fragment.app.FragmentManager;

import com.evernote.android.ce.EditorMode;
import com.evernote.eninkcontrol.InkControl2;
import com.evernote.eninkcontrol.model.InkBlock;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.draft.MetaInfo;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.NewNoteFragment;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.reactivex.Completable;
import logging2.Logger2;
import undo.UndoCapabilities;

/**
 * Base view of the note editors (RichTextComposerCe): it belongs to the note fragment T that
 * shows it (a NewNoteFragment; the bound stays EvernoteFragment, as NewNoteFragment is bounded by
 * the composer and Kotlin refuses a bound that loops back), and declares what the fragment asks of any editor (content in and out, attachments,
 * ink, state). It also holds the ENML helpers that turn plain text into note content.
 */
public abstract class RichTextComposer<T extends EvernoteFragment> extends LinearLayout {

    public static final Logger2 LOGGER = Logger2.forClass(RichTextComposer.class);

    private static final String ENML_HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
            + "<!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\">";

    private static final String KEY_RICH_TEXT_ENABLED = "SI_RICH_TEXT_ENABLED";

    /** The activity that shows the editor, or null while the view is only previewed. */
    protected EvernoteFragmentActivity activity;

    /** The context the view was inflated with. */
    protected final Context composerContext;

    /** The ink editor fragment while ink is edited. */
    protected ENInkControlFragment inkFragment;

    /** Holds the ink editor's fragment over the note while ink is edited (added to the screen's root). */
    protected final FrameLayout inkContainer;

    /** The control of the open ink editor; null until the editor reports it is instantiated. */
    protected InkControl inkControl;

    /** The ink block the editor opens on: an index into the blocks handed to it. */
    protected int signatureSelectedIndex;

    /** The ink editor is open. */
    protected boolean inkOpen;

    /** The ink editor told that it is closing. */
    protected final AtomicBoolean inkClosing = new AtomicBoolean();

    /** State given back to a new ink editor once the screen was rebuilt (the composer's restored state). */
    protected Bundle inkBundle;

    /** The ink block under edit; -1 when no ink is edited (nothing to save). */
    protected int underEditOffset = -1;

    /** Refreshes the fragment's toolbar when the ink control asks for it. */
    protected final Runnable pendingRunnable = () -> {
        T owner = getFragment();
        if (owner instanceof NewNoteFragment) {
            ((NewNoteFragment<?>) owner).refreshToolbar();
        }
    };

    private T fragment;
    private NewNoteFragment.ComposerListener composerListener;
    private boolean richTextEnabled;
    private volatile boolean dirty;
    private boolean editorReady;
    private final List<ReadyCallback> readyCallbacks = new ArrayList<>();

    public RichTextComposer(Context context, AttributeSet attrs) {
        super(context, attrs);
        composerContext = context;
        Context c = context;
        while (c instanceof ContextWrapper && !(c instanceof EvernoteFragmentActivity)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        activity = c instanceof EvernoteFragmentActivity ? (EvernoteFragmentActivity) c : null;
        inkContainer = new FrameLayout(context);
        inkContainer.setId(View.generateViewId());
        inkContainer.setFocusableInTouchMode(true);
        inkContainer.setVisibility(GONE);
    }

    /** Width of an ink page: the editor's. */
    protected int getInkWidth() {
        return getWidth();
    }

    /** Height of an ink page: the editor's. */
    protected int getInkHeight() {
        return getHeight();
    }

    /** A new ink session on the selected block: no control yet, not closing, no old state. */
    protected void resetInk() {
        inkControl = null;
        inkClosing.set(false);
        inkBundle = null;
        underEditOffset = signatureSelectedIndex;
    }

    /** While ink is edited the note's editor below takes no focus. */
    protected void setInkMode(boolean on) {
        setDescendantFocusability(on ? FOCUS_BLOCK_DESCENDANTS : FOCUS_AFTER_DESCENDANTS);
    }

    /** The ink editor is being opened (or that failed): the note's editor below takes no focus meanwhile. */
    protected void setStartInkEditor(boolean starting) {
        setInkMode(starting);
    }

    /** The ink session's save ended; a saved drawing changed the note. */
    protected void finishInkEdit(boolean saved) {
        inkClosing.set(false);
        setInkMode(false);
        if (saved) {
            setDirty(true, false);
        }
    }

    /** Lays the editor's blocks out one under the other. */
    protected void initLayout() {
        setOrientation(VERTICAL);
    }

    /** The content changed since it was last saved. */
    public boolean isDirty() {
        return dirty;
    }

    /**
     * Marks the content changed (or saved). Unless quiet, a change is also marked on the fragment,
     * whose next save (or its auto-save timer) then stores it.
     */
    public void setDirty(boolean dirty, boolean quiet) {
        this.dirty = dirty;
        T owner = getFragment();
        if (dirty && !quiet && owner instanceof NewNoteFragment) {
            ((NewNoteFragment<?>) owner).isDirty = true;
            ((NewNoteFragment<?>) owner).autoSaveTimer.start();
        }
    }

    public void setRichTextEnabled(boolean enabled) {
        richTextEnabled = enabled;
    }

    public boolean supportsRichText() {
        return richTextEnabled;
    }

    /**
     * The note fragment that shows this editor: the fragment whose view holds it once attached,
     * before that the activity's main fragment when it is a note editor; null in a preview.
     */
    @SuppressWarnings("unchecked")
    public T getFragment() {
        if (fragment != null) {
            return fragment;
        }
        if (isAttachedToWindow()) {
            try {
                Fragment owner = FragmentManager.findFragment(this);
                if (owner instanceof NewNoteFragment) {
                    fragment = (T) owner;
                    return fragment;
                }
            } catch (IllegalStateException notInFragment) {
                // the view is not (yet) inside a fragment's view: fall back to the main fragment
            }
        }
        if (activity != null) {
            EvernoteFragment main = activity.getMainFragment();
            if (main instanceof NewNoteFragment) {
                return (T) main;
            }
        }
        return null;
    }

    /** The fragment's listener for taps on attachments and checklist changes. */
    public NewNoteFragment.ComposerListener getComposerListener() {
        if (composerListener == null) {
            T owner = getFragment();
            if (owner instanceof NewNoteFragment) {
                composerListener = ((NewNoteFragment<?>) owner).createComposerListener();
            }
        }
        return composerListener;
    }

    public Context getComposerContext() {
        return composerContext;
    }

    /** The application's context, for work that outlives the screen. */
    protected Context getAppContext() {
        return getContext().getApplicationContext();
    }

    /** The fragment's view exists (the editor can be given content and margins). */
    protected boolean isViewCreated() {
        T owner = getFragment();
        return owner != null && owner.getView() != null;
    }

    /** The note is shown read-only: the fragment does not let it be edited. */
    protected boolean isReadOnlyMode() {
        T owner = getFragment();
        return owner instanceof NewNoteFragment && !((NewNoteFragment<?>) owner).canEditNote();
    }

    /** Hides the soft keyboard shown for the editor. */
    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }

    /** Runs the callback once the editor is ready for content (at once when it already is). */
    public void prepare(String contentType, ReadyCallback callback) {
        LOGGER.debug("prepare(): " + contentType, null);
        if (editorReady) {
            callback.onReady();
        } else {
            readyCallbacks.add(callback);
        }
    }

    /** Whether the editor has reported ready (onEditorReady ran). */
    protected boolean isEditorReady() {
        return editorReady;
    }

    /** The editor can take content now: runs what waited in prepare(). */
    protected void onEditorReady() {
        editorReady = true;
        List<ReadyCallback> waiting = new ArrayList<>(readyCallbacks);
        readyCallbacks.clear();
        for (ReadyCallback callback : waiting) {
            callback.onReady();
        }
    }

    public void setRichText(CharSequence enml) {
        setRichText(enml, null, null, null);
    }

    /** Plain content stands in the editor: the fragment learns its rich text is shown. */
    public void setSimpleText(CharSequence html) {
        T owner = getFragment();
        if (owner instanceof NewNoteFragment) {
            ((NewNoteFragment<?>) owner).onRichTextLoaded();
        }
    }

    protected void onSaveInstanceState2(Bundle save) {
        if (save != null) {
            save.putBoolean(KEY_RICH_TEXT_ENABLED, richTextEnabled);
        }
    }

    protected void onRestoreInstanceState2(Bundle savedInstanceState) {
        inkBundle = savedInstanceState;
        richTextEnabled = savedInstanceState.getBoolean(KEY_RICH_TEXT_ENABLED, richTextEnabled);
    }

    public abstract void setRichText(CharSequence enml, Map<String, Attachment> attachments, MetaInfo meta,
                                     RichTextListener richTextListener);

    public abstract void switchEditor(EditorMode mode, EditorSwitchCallback listener);

    public abstract Completable pasteText(String text);

    public abstract Completable pasteAsSource(String text);

    public abstract void insertText(String text);

    public abstract void insertLink(String url);

    public abstract Completable insertAttachmentAsync(Attachment attachment, String[] types, String[] paths);

    public abstract void createDriveLink(String title, String mimeType);

    public abstract void reload();

    public abstract void release();

    public abstract void onPause();

    public abstract void onResume();

    public abstract void notifyContentChanged();

    public abstract void scheduleRefresh();

    public abstract void scrollCursorInFocus();

    /** Puts the focus into the editor; showKbd also brings up the keyboard. */
    public abstract void requestEditorFocus(boolean showKbd);

    /** Focus with the keyboard. */
    public void requestEditorFocus() {
        requestEditorFocus(true);
    }

    public abstract View.OnClickListener createClickListener();

    public abstract void onContentLoaded();

    public abstract void onInsertInk();

    public abstract void onEditAttachment(Attachment attachment);

    public abstract void onViewBound(com.evernote.note.composer.richtext.Views.RichTextBlock block, boolean isFocused);

    public abstract void removeAttachment(Attachment attachment);

    public abstract Attachment findAttachmentByUri(Uri uri);

    public abstract Attachment findAttachmentByFileName(String name);

    public abstract boolean replaceAttachment(Attachment attachment, Attachment attachmentNew);

    public abstract void writeEnml(BufferedWriter enmlWriter, BufferedWriter yDocBufferWritter,
                                   BufferedWriter commentYDocBufferWritter) throws IOException;

    protected abstract void getInkResultAndSave(List<InkBlock> inkBlocks, InkControl2.CloseReason reason);

    public abstract List<DraftResource> getInlineResources();

    public abstract void fetchInlineResources(Consumer<List<DraftResource>> callback);

    public abstract String getSampleTitle();

    public abstract boolean isEmpty();

    public abstract UndoCapabilities getUndoManager();

    public abstract boolean hasPendingLoads();

    /** Escapes text for ENML; runs of two spaces keep their width as " &nbsp;". */
    public static String escapeText(String text) {
        StringBuilder out = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            switch (ch) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&apos;"); break;
                default: out.append(ch);
            }
        }
        return out.toString().replace("  ", " &nbsp;");
    }

    /** Wraps an ENML body (divs, lists, en-todo ...) into a note document the editor loads. */
    public static String toRichText(String body) {
        return ENML_HEADER + "<en-note>" + body + "</en-note>";
    }

    /** The same document for HTML built by hand (help notes). */
    public static String prepareHtml(String html) {
        return toRichText(html);
    }

    /** Text as a note document: one div per line, an empty line as a div with a break. */
    public static String toEnml(CharSequence text) {
        StringBuilder body = new StringBuilder();
        for (String line : text.toString().split("\r?\n", -1)) {
            body.append("<div>").append(line.isEmpty() ? "<br/>" : escapeText(line)).append("</div>");
        }
        return toRichText(body.toString());
    }

    /** Shared or typed text (an intent's EXTRA_TEXT) as note content. */
    public static String toNoteContent(CharSequence text) {
        return toEnml(text);
    }

    /** The rich text was set (onRichTextLoaded), its content is loaded, or setting it failed with a message. */
    public interface RichTextListener {
        void onRichTextLoaded();

        void setRichText(String text);

        default void onContentLoaded() {
            onRichTextLoaded();
        }
    }

    /** Told when a requested editor switch has finished. */
    public interface EditorSwitchCallback {
        void onSwitchComplete();
    }

    /** The editor is ready for the note (prepare, switchEditor). */
    public interface ReadyCallback extends EditorSwitchCallback {
        void onReady();

        @Override
        default void onSwitchComplete() {
            onReady();
        }
    }

    /** The note's rich text is loaded into the switched editor. */
    public interface OnLoadedListener extends EditorSwitchCallback {
        void onLoaded();

        @Override
        default void onSwitchComplete() {
            onLoaded();
        }
    }

    /** An existing note is loaded into the switched editor. */
    public interface NoteLoadListener extends EditorSwitchCallback {
        void onNoteLoaded();

        @Override
        default void onSwitchComplete() {
            onNoteLoaded();
        }
    }

    /** Content finished loading after a delayed load. */
    public interface ContentLoadListener {
        void onLoadFinished();
    }

    /** Handwriting (ink) was added to the note; result tells whether it went in. */
    public interface HandwritingCallback {
        void onHandwritingAdded(boolean result);
    }

    /** What the block builders hand on to the blocks they build. */
    public interface RichTextStyle {
    }

    /** The user chose an option (by id) of a menu the editor showed. */
    public interface ActionCallback {
        void onOptionSelected(String optionId);
    }
}
