/*
 * Function object that wraps a new local file path as a file Uri and passes it to uploadCover.
 */
package com.obnevio.cyrilin.excerpt.fragment

import android.net.Uri
import java.io.File

class NewPathUriCallback(private val fragment: EMExcerptEditFragment) : (String) -> Unit {
    override fun invoke(newPath: String) {
        fragment.uploadCover(Uri.fromFile(File(newPath)))
    }
}
