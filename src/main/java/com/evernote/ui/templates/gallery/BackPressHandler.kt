package com.evernote.ui.templates.gallery

/**
 * Returning false leaves the back press for the caller to handle.
 */
interface BackPressHandler {
    /**
     * Handles a back press.
     * @return true if the back press was consumed.
     */
    fun onBackPressed(): Boolean
}
