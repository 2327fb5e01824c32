/*
 * Supplies the TestUrlHandler URL as an empty string on every read.
 */
package com.evernote

import com.evernote.android.ce.downloader.TestUrlHandler

class EmptyDownloadPathProvider internal constructor() : TestUrlHandler {
    override val url: String
        get() = ""
}
