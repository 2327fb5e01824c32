/*
 * Turns each resource cursor row into a DraftResource for EditorDraftSource, marking it linked
 * when the source's cursor is a linked one. Rows without a URI get one built from the account's
 * user id, the source's editable flag, the note guid and the resource hash.
 */
package draft;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.note.composer.draft.DraftResource;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.ui.helper.LinkedNotebookCursorHelper;

import query.Converter;

class ResourceConverter implements Converter {

  final EditorDraftSource outer;

  ResourceConverter(EditorDraftSource cs) {
    outer = cs;
  }

  @Nullable
  @Override
  public Object convert(@NonNull Cursor cursor) {
    DraftResource resource = new DraftResource(cursor, outer.editor instanceof LinkedNotebookCursorHelper);
    if (resource.getUri() == null) {
      resource.setUri(ProviderContract.ResourceUriBuilder.build(outer.editor.getAccount().getUserId(), outer.editable, resource.mNoteGuid, resource.getHashHex()));
    }
    return resource;
  }
}
