/*
 * Declares the operations that open each kind of mind-map paywall from a FragmentManager, given a
 * nullable context and note id and an analytics category string. Only the mind-map, premium and
 * block variants take the blockEditor flag, and PayWallRouter calls these by integer paywall code.
 */
package com.obnevio.mindmap.paywall

import android.content.Context
import androidx.fragment.app.FragmentManager

interface PayWallLauncher {

    fun showExportPaywall(fragmentManager: FragmentManager, context: Context?, noteId: String?, category: String)

    fun showMindMapPaywall(fragmentManager: FragmentManager, context: Context?, noteId: String?, category: String, blockEditor: Boolean)

    fun showPremiumPaywall(fragmentManager: FragmentManager, context: Context?, noteId: String?, category: String, blockEditor: Boolean)

    fun showNotebookPaywall(fragmentManager: FragmentManager, context: Context?, noteId: String?, category: String)

    fun showBlockPaywall(fragmentManager: FragmentManager, context: Context?, noteId: String?, category: String, blockEditor: Boolean)

    fun showNodeLimitPaywall(fragmentManager: FragmentManager, context: Context?, noteId: String?, category: String)
}
