package spacelist

import app.note.model.SyncItem

/** A tap on a space of the co-space trash (SpaceSelectionManager). */
interface SpaceSelectionListener {
    fun onItemClick(selectedItem: SyncItem)
}
