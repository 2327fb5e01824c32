package com.evernote.cardscan;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.MenuRes;

import com.evernote.client.SyncService;
import com.evernote.client.tracker.Tracker;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.ui.note.NativeEditorNoteFragment;
import com.evernote.util.ToastUtils;
import com.obnevio.R;
import draft.NoteIntent;
import com.evernote.ui.NewNoteFragment;
import logging2.Logger2;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Objects;

/**
 * Note editor for business cards. It hides the rich-text composer, shows a CardscanBizCardView in
 * its place, and loads content in edit mode.
 */
public class CardscanNoteFragment extends NativeEditorNoteFragment implements RichTextComposer.RichTextListener {


    protected static final Logger2 log = Logger2.forTag("CardscanNoteFragment");

    protected CardscanBizCardView bizCardView;

    /** The length of the card's content as last loaded into the card view. */
    protected int baseTime;

    @Override
    public ViewGroup inflateContentView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        ViewGroup viewGroup = super.inflateContentView(inflater, group, bundle);
        // The composer is still created by the base class but kept hidden. The card view takes its
        // place inside biz_card_note_content.
        composer.setVisibility(View.GONE);
        bizCardView = new CardscanBizCardView(mActivity);
        bizCardView.setContainingFragment(this);
        ViewGroup noteContent = viewGroup.findViewById(R.id.biz_card_note_content);
        noteContent.setVisibility(View.VISIBLE);
        noteContent.addView(bizCardView);
        // Re-created: the card comes back as it was left (saveComposerState).
        if (bundle != null && bundle.containsKey("cardscanContent")) {
            restoreComposerState(bundle, false);
        }
        return viewGroup;
    }

    @Override
    protected boolean hasPendingUploads() {
        // Throws if called before inflateContentView has created the card view. Otherwise it always
        // reports pending uploads.
        Objects.requireNonNull(bizCardView);
        return true;
    }

    @Override
    public NewNoteFragment.ComposerListener createComposerListener() {
        return new CardscanNoteFragmentCallbacks(this);
    }

    protected void restoreComposerState(Bundle savedInstanceState, boolean isLocal) {
        // Re-hidden as in inflateContentView. restoreState builds the rows in the saved mode; the
        // setViewingMode(false) that follows only affects later rebuilds.
        composer.setVisibility(View.GONE);
        bizCardView.restoreState(savedInstanceState, this);
        bizCardView.setViewingMode(false);
        onRichTextLoaded();
    }

    @Override
    public boolean attachUri(Uri uri, String str) {
        // Files can never be attached to a card note.
        return false;
    }

    @Override
    public View getContentView() {
        return bizCardView;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        saveComposerState(bundle);
    }

    public void saveComposerState(Bundle bundle) {
        if (bizCardView != null) {
            bizCardView.saveState(bundle);
        }
    }

    @Override
    public void handleClose() {
        Tracker.trackEvent("internal_android_option", "CardscanNoteFragment", "done", 0L);
        handleSave();
    }


    @Override
    @SuppressWarnings("unchecked")
    public void initExistingNote(NoteIntent noteIntent, Map<String, ? extends Attachment> newAttachments, boolean isForced) {
        // Any failure is only logged, and the toolbar update is skipped with it.
        // A card already shown (restored from saved state) is only replaced when forced.
        if (draft == null || (!isForced && richTextLatch.getCount() == 0)) {
            return;
        }
        try {
            bizCardView.setViewingMode(false);
            String richText = draft.getContent();
            bizCardView.setRichText(richText, (Map<String, Attachment>) newAttachments, this);
            baseTime = richText.length();
            updateToolbar();
        } catch (Exception e) {
            log.error("error while initializing simple rich text content.", e);
        }
    }

    @Override
    protected void handleSave() {
        // Only a visible card view is written out. An empty note shows a toast and returns before
        // saveNote2.
        if (bizCardView != null && bizCardView.getVisibility() == View.VISIBLE) {
            showProgressDialog(3386);
            Tracker.trackEvent("internal_android_click", "CardscanNoteFragment", "editBoxSave", 0L);
            String noteEnml = bizCardView.getEnml();
            if (noteEnml == null) {
                log.debug("handleSave(): note is empty", null);
                ToastUtils.show(mActivity.getString(R.string.note_is_empty), 0);
                hideProgressDialog();
                return;
            }
            try {
                // The file write runs on a pool thread and is not awaited before onResumeNote and
                // saveNote2.
                new CardscanBizCardView$8(bizCardView, getNoteGuid(), new File(this.draft.getDirectory() + "/" + "content.enml"), noteEnml)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                onResumeNote();
            } catch (IOException e) {
                log.error("writeENMLToFile error(): could not write note content", e);
                hideProgressDialog();
                return;
            }
        }
        Tracker.trackEvent("internal_android_click", "CardscanNoteFragment", "save", 0L);
        updateToolbar();
        saveNote2(false, true);
    }

    /**
     * Stores the draft from the card's content.enml in the draft directory (no composer ENML is
     * handed over, so the draft takes that file), in the background; then, on the main thread,
     * the progress dialog closes, a sync is asked for when sync is set, and the screen closes
     * when exitAfter is set.
     */
    protected void saveNote2(final boolean exitAfter, final boolean sync) {
        if (draft == null) {
            hideProgressDialog();
            return;
        }
        draft.saveNote(true, false, () -> mHandler.post(() -> {
            hideProgressDialog();
            if (sync) {
                SyncService.requestSync(getAppContext(), null, "card note saved");
            }
            if (exitAfter) {
                exitAfterSave();
            }
        }), false);
    }

    @Override
    @MenuRes
    public int getMenuResId() {
        return R.menu.cardscan_menu;
    }
}
