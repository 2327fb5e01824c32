/*
 * Exposes the URL string that TestUrlUriProvider validates and turns into a Uri.
 */
package com.evernote.android.ce.downloader

interface TestUrlHandler {

    val url: String
}
