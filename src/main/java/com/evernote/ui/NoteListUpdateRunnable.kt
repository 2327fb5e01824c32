/*
 * Applies a resolved index on the UI thread. In select mode, or while reminder selections exist,
 * it rekeys the entry; otherwise it selects the note.
 */
package com.evernote.ui

class NoteListUpdateRunnable(
    private val thread: NoteListLookupThread,
    private val index: Int
) : Runnable {
    override fun run() {
        if (thread.selectMode) {
            // The entry moves from the old position key to the resolved index; for example,
            // position 5 resolving to 7 drops key 5 and adds key 7 with that row's section name.
            thread.fragment.selectedNotes.remove(thread.position)
            thread.fragment.selectedNotes.put(index, thread.cursor!!.getSectionName(index))
            thread.fragment.updateActionModeTitle()
        } else if (thread.fragment.multiSelectReminderMap.size > 0) {
            thread.fragment.multiSelectReminderMap.remove(thread.position)
            thread.fragment.multiSelectReminderMap.put(index, thread.cursor!!.getSectionName(index))
        } else {
            thread.fragment.selectNote(index, thread.fragment.selectedGuid)
        }
    }
}
