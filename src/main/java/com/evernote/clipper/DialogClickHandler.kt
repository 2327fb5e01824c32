/*
 * Dialog click listener that ignores the button index and acts on target according to kind.
 */
package com.evernote.clipper

import android.content.DialogInterface
import com.obnevio.everhub.fragment.EverHubNoteEditFragment
import com.obnevio.jalnolix.ui.GraphActionCallback as DialogCallback

class DialogClickHandler(
    @JvmField val target: Any?,
    @JvmField val kind: Int
) :
    DialogInterface.OnClickListener
{
    override fun onClick(di: DialogInterface, i: Int)
    {
        // Kind 0 runs onAction and skips a null target; any other kind finishes the fragment's
        // activity.
        when (kind) {
            0 -> (target as DialogCallback?)?.onAction()
            else -> (target as EverHubNoteEditFragment).requireActivity().finish()
        }
    }
}
