package com.evernote.ui.note

class DismissAndRefreshRunnable(private val fragment: NoteRtePortraitFragment, private val items: List<*>) : Runnable {
    override fun run() {
        val popupWindow = NoteRtePortraitFragment.getPopupWindow(fragment)
        if (popupWindow != null && popupWindow.isShowing) {
            popupWindow.dismiss()
        }
        val layoutManager = NoteRtePortraitFragment.getLayoutManager(fragment)
        // NONE starts no animator; it only resets the operation. The notifyDataSetChanged below
        // then lays items out at their resting positions.
        layoutManager.startAnimation(RteUiOperation.NONE, 0)
        val adapter = NoteRtePortraitFragment.getAdapter(fragment)
        adapter.notifyDataSetChanged()
        NoteRtePortraitFragment.updatePortraitView(fragment, items)
    }
}
