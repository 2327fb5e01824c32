/*
 * Click handler shared by two lists. Kind 0 reads target as a Material and owner as
 * MyLibraryFragment, then plays or opens the file. Any other kind forwards the click to
 * AllThreadAdapter as a comment-thread click.
 */
package com.obnevio.library

import android.view.View
import com.obnevio.library.types.MimeTypeUtils.AudioType
import com.evernote.note.composer.richtext.ce.beans.CommentThread
import com.obnevio.library.bean.Material
import com.obnevio.peltelio.comment.view.adapter.AllThreadAdapter

class MaterialOrThreadClickListener(target: Any, owner: Any, kind: Int) : View.OnClickListener {

    /**
     * Target and owner are untyped and each branch casts them, so the pair must match the kind or
     * the click throws ClassCastException.
     */
    private val target: Any = target
    private val owner: Any = owner
    private val kind: Int = kind

    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                val material = target as Material
                val fragment = owner as MyLibraryFragment

                // The extension must be non-null; a null one throws on the !! assertion.
                val extension = material.extension!!
                // No case-insensitive match in AudioType means playVideo; any match opens the local
                // file.
                if (AudioType.values().none {
                                    extension.equals(it.name, ignoreCase = true)
                                }) {
                    MyLibraryFragment.playVideo(fragment, material)
                } else {
                    // If getPathInfo returns null, a null path is passed on.
                    fragment.openLocalFile(material.getPathInfo()?.path)
                }
            }
            else -> {
                AllThreadAdapter.onThreadClicked(target as AllThreadAdapter, owner as CommentThread, view)
            }
        }
    }
}
