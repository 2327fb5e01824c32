/*
 * Replaces the system text-selection menu with the app's own menu, whose format item opens the
 * format bar. It keeps the editor in selection mode until the action mode ends.
 */
package com.evernote.note.composer.richtext;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.obnevio.R;

/** A callback that displays rich-text formatting for a text EditText */
class TextSelectionActionModeCallback implements ActionMode.Callback {
  private final RichTextEditorHelper editor;
  private Runnable cleanup;

  public TextSelectionActionModeCallback(RichTextEditorHelper editor) {
    this.editor = editor;
  }

  @Override
  public boolean onCreateActionMode(ActionMode mode, Menu menu) {
    MenuInflater inflater = mode.getMenuInflater();
    MenuItem paste = menu.findItem(android.R.id.paste);
    // Read before menu.clear() removes the item; paste is dropped from the new menu when the
    // system had not offered it.
    boolean hadPaste = paste != null && paste.isVisible();

    // Get rid of individual selection options (Copy/Paste)
    mode.setTitle("");
    menu.clear();

    // Inflate out new menu
    inflater.inflate(R.menu.edittext_selection, menu);

    if (!hadPaste) {
      menu.removeItem(android.R.id.paste);
    }

    // The returned Runnable is stored and run in onDestroyActionMode to leave selection mode.
    cleanup = editor.beginSelectionMode(false);
    return true;
  }

  @Override
  public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
    // Returning false reports that the menu was not changed.
    return false;
  }

  @Override
  public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
    if (item.getItemId() == R.id.format) {
      editor.showFormatBar();
      return true;
    }

    return false;
  }

  @Override
  public void onDestroyActionMode(ActionMode mode) {
    if (cleanup != null) {
      cleanup.run();
    }
  }
}
