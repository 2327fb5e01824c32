/*
 * Base for fragments that build their own content view. onCreateView lets the parent class run,
 * records a page-shown tracking event each time a view is created, and returns whatever the
 * subclass's onCreateContentView builds instead of the parent's view. getDialogId returns the same
 * fixed id for every subclass.
 */
package com.obnevio.noteReview.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.evernote.client.tracker.Tracker
import com.evernote.ui.EvernoteFragment

abstract class ReadOnlyCEFragment: EvernoteFragment() {

    var container: ViewGroup? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        Tracker.trackEvent("SHARING_NOTE", "Sharing_note_page", "ShowPage", null)
        return onCreateContentView(inflater, container, savedInstanceState)
    }

    abstract fun onCreateContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): ViewGroup?

    override fun getDialogId(): Int {
        return 7350;
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
