package com.evernote.ui.skittles;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

/**
 * The new-note button with its menu of note types ("skittles") on a screen: what a screen asks
 * of it. SkittlesManager is the implementation.
 */
public interface SkittlesController {

    /** Told which note type the user picked in the menu. */
    interface NoteTypeSelectionListener {
        void onNoteTypeSelected(View view, Skittle skittle);
    }

    /** A listener that ignores the pick, for screens that override only what they need. */
    abstract class NoteTypeSelectionAdapter implements NoteTypeSelectionListener {
        @Override
        public void onNoteTypeSelected(View view, Skittle skittle) {
        }
    }

    /** The view id of the skittle shown as the main button. */
    int getCurrentSkittleId();

    boolean isOpen();

    /** Opens (with its slide-in) or closes the menu of note types. */
    void setOpen(boolean open);

    /** True while the button can open a new note (it is enabled and not locked). */
    boolean canOpenNewNote();

    boolean isExpanded();

    void onShow();

    void onHide();

    void setEnabled(boolean enabled);

    void setVisibility(int visibility);

    void setBusiness(boolean business);

    void slideIn();

    void slideOut();

    void slideDown();

    void slideUp();

    void onFocusChanged(boolean hasFocus, boolean newGlobalVisibility);

    void onConfigurationChanged(Configuration newConfig);

    void onVisibilityChanged(boolean visible);

    void saveState(Bundle out);

    void restoreState(Bundle savedInstanceState);

    boolean onKeyDown(int keyCode, KeyEvent event);

    /** Hands the user's pick to the listener instead of the default note creation; null restores the default. */
    SkittlesController setItemClickListener(NoteTypeSelectionListener listener);

    void onDestroy();
}
