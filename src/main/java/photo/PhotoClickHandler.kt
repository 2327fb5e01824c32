package photo

import android.view.View
import com.evernote.ui.NoteAttachmentDialog

/**
 * The editor's "image" module button (PelteLioFragment): tracks the pick as a block selection,
 * then hands ATTACH_PHOTO to the editor's attachment callback, which picks pictures to attach.
 * action is the branch the editor asks for; the image button passes 2, the only one it has.
 */
class PhotoClickHandler(
    private val trackDataCallback: (String) -> Unit,
    private val block: (Any?) -> Unit,
    private val action: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        trackDataCallback("insert_block_image")
        block(NoteAttachmentDialog.AttachmentType.ATTACH_PHOTO)
    }
}
