/*
 * Builds MaterialWrapper records from dropped items in input order, giving each one a MIME type.
 * Items that are neither Uri nor String are skipped, and a null list yields an empty result.
 */
package com.obnevio.honorCollect

import android.net.Uri
import android.webkit.URLUtil
import com.evernote.Evernote
import com.evernote.util.FileUtils2
import com.obnevio.honorCollect.model.MaterialWrapper
import logging3.Timber as AppLogger

/*
Converts items whose types are android Uri or String into the MaterialWrapper.
 */

class DragDropWrapperConverter(private val items: List<Any>?) {
    fun convert(): List<MaterialWrapper> {
        val wrappers = mutableListOf<MaterialWrapper>()
        items?.let {
            for (item in it) {
                var wrapper: MaterialWrapper? = null
                when (item) {
                    is Uri -> {
                        // A network URL is labelled text/plain, so a shared link is handled as
                        // text while its uri is still kept.
                        val mimeType = if (URLUtil.isNetworkUrl(item.toString())) {
                            "text/plain"
                        } else {
                            try {
                                // The MIME type of a local URI comes from a content lookup. If the
                                // lookup throws, the error is logged at level 6 and the generic
                                // binary type is used instead.
                                FileUtils2.getMimeType(item, Evernote.getAppContext())
                            } catch (e: Exception) {
                                if (AppLogger.isLoggable(6, null)) AppLogger.log(6, null, null, "[HonorCollect] mimeTypeForUri throw exception:::$e")
                                "application/octet-stream"
                            }
                        }
                        wrapper = MaterialWrapper(
                            mimeType = mimeType,
                            uri = item.toString()
                        )
                    }
                    is String -> {
                        wrapper = MaterialWrapper(
                            mimeType = "text/plain",
                            textContent = item
                        )
                    }
                }
                // The wrapper stays null for unsupported item types, so those items add nothing.
                wrapper?.let {
                    wrappers.add(it)
                }
            }
        }
        return wrappers
    }
}
