package menustate

/**
 * The mind map's node menu (MindMapNodeClickMenuController): whether the menu now or last shown
 * was left through one of its items (copy, cut, paste, edit) rather than dismissed by a tap
 * outside. A new menu starts unclicked.
 */
object NodeMenuState {

    /** True once an item of the current menu was clicked. */
    @Volatile
    @JvmStatic
    var itemClicked: Boolean = false
        private set

    /** Milliseconds of the last item click, 0 before any. */
    @Volatile
    @JvmStatic
    var lastItemClickAt: Long = 0L
        private set

    /** A node menu was shown: nothing of it is clicked yet. */
    @JvmStatic
    fun onMenuShown() {
        itemClicked = false
    }

    /** An item of the node menu was clicked (the menu is dismissed right after). */
    @JvmStatic
    fun onItemClicked() {
        itemClicked = true
        lastItemClickAt = System.currentTimeMillis()
    }
}
