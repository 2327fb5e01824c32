/*
 * Declares one interface with a single back-press method that returns a Boolean.
 */
package com.evernote.ui.templates.gallery

interface PostRunnable {
    fun onBackPressed(): Boolean
}
