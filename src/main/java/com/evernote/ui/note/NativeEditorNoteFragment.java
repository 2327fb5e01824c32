package com.evernote.ui.note;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.MenuRes;
import androidx.core.content.ContextCompat;

import com.balysv.materialmenu.MaterialMenuDrawable;

import com.evernote.AppPreferences;
import com.evernote.asynctask.CipherAsyncTask;
import com.evernote.asynctask.TaskCallback;
import com.evernote.clipper.ClipperUtil;
import com.evernote.client.tracker.Tracker;
import com.evernote.crypto.DecryptionRequest;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.richtext.EvernoteEncryptedTextSpan;
import com.evernote.note.composer.richtext.RichTextComposerNative;
import com.evernote.note.composer.richtext.Views.RichTextBlock;
import com.evernote.provider.NotebookUtil;
import com.evernote.ui.NewNoteFragment;
import com.evernote.ui.avatar.AvatarEntry;
import com.evernote.util.StackTraceUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.R;

import app.account.DragDropHelper;
import app.account.DragDropHelper.DropItem;
import app.account.DropListener;
import app.sync.NoteLockManager;
import logging2.Logger2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Note fragment for the native rich-text composer. It registers drag-and-drop targets, remembers
 * which encrypted span is being decrypted, and takes the note lock when an intent is handled.
 */
public class NativeEditorNoteFragment extends NewNoteFragment<RichTextComposerNative> {
    protected static final Logger2 LOGGER = Logger2.forClass(NativeEditorNoteFragment.class);
    /**
     * SavedInstance key. Track whether we are editing an encrypted span, contains the encrypted span start
     */
    private static final String SI_ENCRYPTED_SPAN_START = "SI_ENCRYPTED_SPAN_START";
    /**
     * SavedInstance key. Track whether we are editing an encrypted span, contains the encrypted span end
     */
    private static final String SI_ENCRYPTED_SPAN_END = "SI_ENCRYPTED_SPAN_END";
    /**
     * Track whether we are editing an encrypted span, contains the encrypted span start
     */
    protected int encryptedSpanStart;
    /**
     * Track whether we are editing an encrypted span, contains the encrypted span end
     */
    protected int encryptedSpanEnd;
    /** The block holding the encrypted span being decrypted; set by the span click. */
    protected RichTextBlock navigationView;
    /** The composer's listener: decrypts a clicked encrypted span (see createComposerListener). */
    protected NewNoteFragment.ComposerListener attachmentDialogHelper;
    /** Set once the composer has loaded the note's rich text; drops on the editor wait for it. */
    protected boolean autoTitleReady;
    /** The view around the composer that takes dropped URI lists; null without one. */
    protected View scrollView;
    /** The toolbar's menu drawable; the native editor shows a checkmark icon instead. */
    protected MaterialMenuDrawable materialMenu;
    /** The intent the edit lock was asked for (see handleIntent). */
    protected Intent lockIntent;
    /** True when the account belongs to the business that owns the note's notebook. */
    protected boolean mBusinessMember;
    //Track and log dnd events
    private final DropListener dragListener = new DropListener() {
        // Attaches every dropped item that has a URI and skips text-only items. The result is that
        // of the last URI tried, so an earlier success followed by a failure returns false and
        // sends no tracking event.
        @SuppressWarnings("ConstantConditions")
        @Override
        public final boolean onDrop(List<DropItem> dropItems) {
            LOGGER.debug("mDragListener.onDropEvent():: " + dropItems, null);
            boolean returnValue = false;
            for(DropItem item : dropItems) {
                if(item.uri != null) {
                    LOGGER.debug("mDragListener.onDropEvent():: URI found! attempting to attach " + item.uri, null);
                    // With no dropped text, the title is the current epoch-millisecond count as a
                    // string.
                    String title = item.text != null ? item.text.toString() : "" + System.currentTimeMillis();
                    returnValue = handleDragAndDropUri(item.mimeType, title, item.uri);
                } else { //data for drop was null
                    LOGGER.debug("mDragListener.onDropEvent():: URI is null, not attaching anything.", null);
                }
            }
            LOGGER.debug("mDragListener.onDropEvent():: returning " + returnValue, null);
            if(returnValue) {
                Tracker.trackEvent("internal_android", "NewNoteFragment", "MultiWindowDragAndDrop", 0L);
            }
            return returnValue;
        }
    };

    //Track and log dnd on the editor itself.
    private final DropListener editBoxDragListener = new DropListener() {
        // Drops onto the editor itself. Text takes priority: if any item has non-blank text, only
        // that text is inserted and every dropped URI is ignored.
        @Override
        public final boolean onDrop(List<DropItem> dropItems) {
            LOGGER.debug("mEditBoxDragListener.onDropEvent():: " + dropItems, null);

            // Declines the drop while autoTitleReady is unset, so nothing is inserted or attached.
            if(!autoTitleReady) {
                LOGGER.debug("mEditBoxDragListener.onDropEvent():: editing complex rich text, can't handle drop event.", null);
                return false;
            }
            String text = null;

            List<Uri> uris = new ArrayList<>();
            List<String> mimetypes = new ArrayList<>();

            for(DropItem item : dropItems) {
                //text dropped
                if(item.text != null && !item.text.toString().trim().isEmpty()) {
                    LOGGER.debug("mEditBoxDragListener.onDropEvent():: found text", null);
                    // A later non-blank text item overwrites an earlier one, so only the last one
                    // is inserted.
                    text = item.text.toString();
                }
                //uri dropped
                else if(item.uri != null) {
                    LOGGER.debug("mEditBoxDragListener.onDropEvent():: found URI.", null);

                    // uris and mimetypes are always appended together, so index i in one matches
                    // index i in the other.
                    uris.add(item.uri);
                    mimetypes.add(item.mimeType);
                }
            }

            boolean returnValue = false;

            if(text != null) {
                returnValue = composer.insertPlainText(text);
                LOGGER.debug("mEditBoxDragListener.onDropEvent():: attaching text", null);
            } else if(!uris.isEmpty()) {
                // As in dragListener, returnValue reflects only the last URI handled.
                for(int i = 0; i < uris.size(); i++) {
                    returnValue = handleDragAndDropUri(mimetypes.get(i), "attachment", uris.get(i));
                    LOGGER.debug("mEditBoxDragListener.onDropEvent():: attaching uri", null);
                }
            } else {
                LOGGER.debug("mEditBoxDragListener.onDropEvent():: nothing to attach", null);
            }

            if(returnValue) {
                Tracker.trackEvent("internal_android", "NewNoteFragment", "MultiWindowDragAndDrop", 0L);
            }
            LOGGER.debug("mEditBoxDragListener.onDropEvent():: returning " + returnValue, null);
            return returnValue;
        }
    };

    /**
     * DecryptSpanListener records the clicked span and its range before the decryption dialog
     * opens. loadNoteContent later depends on that range.
     */
    public NativeEditorNoteFragment() {
        attachmentDialogHelper = new DecryptSpanListener();
    }

    @Override
    public NewNoteFragment.ComposerListener createComposerListener() {
        return attachmentDialogHelper;
    }

    @Override
    public void onRichTextLoaded() {
        autoTitleReady = true;
        super.onRichTextLoaded();
    }

    protected void unsupportedOperation() {
        throw new IllegalStateException("This should not be called in native mode");
    }

    @Override
    @LayoutRes
    public int getLayoutId() {
        return R.layout.new_note_layout;
    }

    @Override
    @MenuRes
    public int getMenuResId() {
        return R.menu.note_editor;
    }

    @Override
    public void onNoteReady() {
        // nothing to do here
    }

    @Override
    protected String getFragmentName() {
        return "NativeEditorNoteFragment";
    }

    /**
     * The scroll view accepts URI lists, which become attachments; the composer accepts plain
     * text. scrollView may be null, so only that registration is guarded.
     */
    @Override
    public void refreshContent() {
        // Register the drag and drop listeners.

        if(scrollView != null) {
            DragDropHelper.register(scrollView, dragListener, new String[]{"text/uri-list"});
        }

        DragDropHelper.register(composer, editBoxDragListener, new String[]{"text/plain"});
    }

    @Override
    public boolean hasUnsavedChanges() {
        return false;
    }

    /**
     * The action runs only when the note content contains something matching a web URL. Otherwise
     * it is dropped.
     */
    @Override
    public void postWhenReady(final Runnable action) {
        final String content = composer.getRichTextContent().enml;
        if(!TextUtils.isEmpty(content) && Patterns.WEB_URL.matcher(content).find()) {
            // The clip-record check runs on a new thread, and the action is posted back through
            // mHandler. If the account already has a clip record, the upsell is marked as shown
            // and the action never runs.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // if we already have a clip note record, no need to show the clipper upsell
                    if(ClipperUtil.hasClipRecord(getAccount())) {
                        LOGGER.debug("shouldShowClipperUpsell - accountHasClipNotes() returned true", null);
                        AppPreferences.writeBoolean("CLIPPER_UPSELL_SHOWN", true);
                    }
                    // otherwise run the given action
                    else {
                        mHandler.post(action);
                    }
                }
            }).start();
        }
    }

    @Override
    public boolean isSynced() {
        return true;
    }

    /**
     * Writes the decrypted text back into the span range saved when the span was clicked, or
     * restored from saved state.
     */
    @Override
    public void loadNoteContent(final String text) throws Exception {
        composer.setDecryptedText(navigationView, encryptedSpanStart, encryptedSpanEnd, text);
    }

    /**
     * The password dialog's OK: deciphers the clicked span off the UI thread and writes the plain
     * text into the span's range (loadNoteContent); a wrong password is told by a toast and the
     * span stays encrypted.
     */
    /** A viewer picked in the presence dialog; the header's portraits show viewers, so it is only logged. */
    @Override
    protected void updatePresence(AvatarEntry current) {
        LOGGER.debug("updatePresence(): " + current, null);
    }

    /** The note's state (deleted, lock, permissions) changed: the toolbar and its menu follow it. */
    @Override
    protected void onNoteStateChangedAbstract() {
        refreshToolbarState();
    }

    @Override
    protected void decryptWithPassword(String password) {
        final DecryptionRequest request = decryptionRequest;
        if(request == null) {
            return;
        }
        new CipherAsyncTask(mActivity, new TaskCallback<String>() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(Exception exception, String result) {
                if(exception != null || result == null) {
                    LOGGER.warn("decryptWithPassword(): could not decrypt", exception);
                    ToastUtils.show(R.string.invalid_password);
                    return;
                }
                try {
                    loadNoteContent(result);
                } catch(Exception e) {
                    LOGGER.error("decryptWithPassword(): could not write the decrypted text", e);
                }
            }
        }).runCipher(request.getEncryptedText(), password, request.getCipher());
    }

    @Override
    public Drawable getIconDrawable() {
        materialMenu = null;
        return ContextCompat.getDrawable(mActivity, R.drawable.vd_checkmark);
    }

    @Override
    public void saveNoteContent() {
        LOGGER.debug("discardChangesAndExitMode()", null);
        exitEditMode();
        finishActivity();
    }

    /**
     * Stores the decryption request, block view and span range before showDialog. The dialog and
     * loadNoteContent read these fields afterwards.
     */
    private final class DecryptSpanListener extends NewNoteFragment.ComposerListener {
        DecryptSpanListener() {
            super(NativeEditorNoteFragment.this);
        }

        @Override
        public void onEncryptedSpanClicked(final RichTextBlock navigationView, final EvernoteEncryptedTextSpan clickedSpan, int start, int end) {
            decryptionRequest = new DecryptionRequest(clickedSpan.mEncryptedText,
                    clickedSpan.mCipher, clickedSpan.mHint);
            NativeEditorNoteFragment.this.navigationView = navigationView;
            encryptedSpanStart = start;
            encryptedSpanEnd = end;

            betterShowDialog(3410);
        }
    }

    /**
     * Returns true only when attachUri accepts the URI, and only then is an attachment added.
     */
    protected boolean handleDragAndDropUri(String mime, String title, Uri uri) {
        LOGGER.debug("handleDragAndDropUri():: attempting to attach " + uri, null);
        boolean success = false;

        String mimeType = mime;
        // For a "text/uri-list" drop, the real type comes from the ContentResolver, which returns
        // null for a type it cannot resolve.
        if("text/uri-list".equals(mime)) {
            // Get MIME type of the URI
            mimeType = mActivity.getContentResolver().getType(uri);
        }

        if(attachUri(uri, mimeType)) {
            addAttachment(uri, 0, title, mimeType, -1L);

            success = true;
            LOGGER.debug("mDragListener.onDropEvent():: attach success.", null);
        }
        return success;
    }

    /**
     * Inserts the file at uri into the note as an attachment of the given type, name, mime type and
     * length (-1 when unknown); the file is read off the main thread.
     */
    protected void addAttachment(final Uri uri, final int type, final String title, final String mime, final long length) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Attachment attachment;
                try {
                    attachment = new Attachment(mActivity, uri, type, title, mime, length, null, null);
                } catch(IOException e) {
                    LOGGER.error("addAttachment(): could not read " + uri, e);
                    showToastMessage(R.string.unknown_error);
                    return;
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        addAttachment(attachment).subscribe(() -> addNoteAttachmentSize(attachment.mMime, attachment.mLength),
                                e -> LOGGER.error("addAttachment(): could not attach " + uri, e));
                    }
                });
            }
        }).start();
    }

    /** Shows the string resId as a toast on the UI thread; nothing while detached. */
    protected void showToastMessage(final int resId) {
        if(mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.show(resId);
                }
            });
        }
    }

    /**
     * True when the shared note is held by another editor: someone else is known to have it while
     * this account's lock manager does not hold its lock.
     */
    protected boolean isLockedByOtherUser() {
        return noteLockStatus.lockable && noteLockStatus.lastEditedUser != null
                && !NoteLockManager.forAccount(getAccount()).isLocked(getNoteGuid());
    }

    /**
     * Keeps the encrypted span range so an open decryption still targets the same text after the
     * fragment is recreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SI_ENCRYPTED_SPAN_START, encryptedSpanStart);
        outState.putInt(SI_ENCRYPTED_SPAN_END, encryptedSpanEnd);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restored before super.onCreateView, so the range is set before the base view is built.
        // Without saved state, both values stay 0.
        if(savedInstanceState != null) {
            encryptedSpanStart = savedInstanceState.getInt(SI_ENCRYPTED_SPAN_START);
            encryptedSpanEnd = savedInstanceState.getInt(SI_ENCRYPTED_SPAN_END);
        }
        View root = super.onCreateView(inflater, container, savedInstanceState);
        RichTextComposerNative editor = getRichTextComposer();
        scrollView = editor != null && editor.getParent() instanceof View ? (View) editor.getParent() : null;
        return root;
    }

    @Override
    public void refreshToolbar() {
        LOGGER.warn("【NativeEditorNoteFragment】【showNewComment】Not implement!", null);
    }

    @Override
    public void onAttachmentsChanged(final List<String> atts) {
        LOGGER.warn("【NativeEditorNoteFragment】【clearFocusAndActiveThreads】Not implement!", null);
    }

    /**
     * Reads business notebook membership and permissions before the lock check. Always returns
     * true.
     */
    @Override
    protected boolean handleIntent(Intent intent) {
        // get lock if it's established
        lockIntent = intent;
        if(isBusinessFlag) {
            NotebookUtil.NotebookBusinessInfo businessAccountInfo = getAccount().getNoteStoreProvider().getNotebookBusinessInfo(notebookGuid);
            if(businessAccountInfo != null) {
                if(businessAccountInfo.businessMember) {
                    mBusinessMember = true;
                }
                notebookRestrictions = businessAccountInfo.permissions;
            }
        }

        // show lock user dialog
        if(isLockedByOtherUser()) {
            // The dialog is posted, so by the time it runs the fragment may be detached; in that
            // case nothing is shown.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if(!isAttachedToActivity()) {
                        return;
                    }
                    hideProgressDialog();
                    betterShowDialog(3378);
                }
            });
            LOGGER.debug("lock: showing user lock dlg", null);

        } else {
            tryToAcquireLock(true);
        }
        return true;
    }

    @Override
    protected void onNoteSaved() {
        // No lock is acquired until the draft has been initialized.
        if(draft == null) {
            LOGGER.debug("lock:onResume() Draft not initialized yet, don't get the lock", null);
            return;
        }
        LOGGER.debug("lock:onResume() not locked, acquire", null);
        tryToAcquireLock(false);
    }

    @Override
    protected boolean handleReadOnlyNote() {
        LOGGER.debug("handleReadOnlyNote(): " + StackTraceUtils.getStackTrace(5, true), null);
        showToastMessage(R.string.note_not_editable);
        // Returns false after telling the user the note cannot be edited.
        return false;
    }
}
