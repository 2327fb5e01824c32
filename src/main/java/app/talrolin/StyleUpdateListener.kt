/*
 * Called with the manager itself after each updateStyles call.
 */
package app.talrolin

interface StyleUpdateListener {
    fun onStyleUpdated(styleManager: TalroLinStyleManager)
}
