package callback;

import android.view.View;

/**
 * Told when a public note row is clicked, with the clicked view and the note's guid.
 */
public interface NoteClickCallback {

    void onClick(View view, String noteId);
}
