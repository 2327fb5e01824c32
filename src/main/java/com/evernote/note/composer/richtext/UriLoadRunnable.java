/*
 * Runnable that opens a note from the given URI through the editor's fragment, then closes the
 * insert panel when the editor is PelteLio.
 */
package com.evernote.note.composer.richtext;

import android.net.Uri;

class UriLoadRunnable implements Runnable {

  final RichTextComposerCe editor;

  final Uri uri;

  UriLoadRunnable(RichTextComposerCe editor, Uri uri) {
    this.editor = editor;
    this.uri = uri;
  }

  public void run() {
		this.editor.getFragment().openLockedNoteFromUri(this.uri);
		// The cast assumes that a PelteLio editor's fragment is a PelteLioFragment.
		if (editor.isPelteLio()) {
    		((com.obnevio.peltelio.note.PelteLioFragment) this.editor.getFragment()).dismissInsertPanel();
    	}
  }
}
