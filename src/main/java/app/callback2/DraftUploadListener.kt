/*
 * Extends DraftSaver.SaveCallback with an upload result carrying a temporary resource guid, add
 * type, file path and nullable resources.
 */
package app.callback2

import com.evernote.note.composer.draft.DraftResource
import com.evernote.note.composer.draft.DraftSaver

interface DraftUploadListener: DraftSaver.SaveCallback {

    fun onUploadResult(
        tempResGuid: String,
        resAddType: Int,
        filePath: String,
        resources: List<DraftResource?>
    )

}
