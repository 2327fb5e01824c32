/*
 * Translates integer paywall and category codes into calls on a PayWallLauncher. The launcher is a
 * MindMapPayWallHelper built lazily for PLAN_B on the first showPaywall call, and each router
 * instance keeps its own.
 */
package com.obnevio.mindmap.paywall

import android.content.Context
import androidx.fragment.app.FragmentManager
import com.obnevio.abtest.PlanType

class PayWallRouter {

    private val launcher: PayWallLauncher by lazy { MindMapPayWallHelper(PlanType.PLAN_B) }

    /**
     * Fixed to PLAN_B and not read by showPaywall; it matches the plan the launcher is built with.
     */
    val abTestVariant: PlanType by lazy { PlanType.PLAN_B }

    fun showPaywall(
        paywallType: Int,
        fragmentManager: FragmentManager,
        context: Context?,
        noteId: String?,
        categoryCode: Int,
        blockEditor: Boolean
    ) {
        // 121 gives "mindmap_editor" and 122 gives "peltelio". Any other code gives an empty
        // category instead of failing.
        val category = when (categoryCode) {
            121 -> {
                "mindmap_editor"
            }
            122 -> {
                "peltelio"
            }
            else -> ""
        }
        // Codes 1, 2, 4, 5, 6 and 7 each pick one launcher method, while 3 and any other value
        // show nothing. For example, paywallType 2 with categoryCode 121 calls
        // showNodeLimitPaywall with "mindmap_editor".
        when (paywallType) {
            1 -> {
                // Only codes 1, 6 and 7 pass blockEditor on.
                launcher.showMindMapPaywall(
                    fragmentManager, context,
                    noteId, category, blockEditor
                )
            }

            2 -> {
                launcher.showNodeLimitPaywall(
                    fragmentManager, context,
                    noteId, category
                )
            }

            4 -> {
                launcher.showExportPaywall(
                    fragmentManager, context,
                    noteId, category
                )
            }

            5 -> {
                launcher.showNotebookPaywall(
                    fragmentManager, context,
                    noteId, category
                )
            }

            6 -> {
                launcher.showPremiumPaywall(
                    fragmentManager, context,
                    noteId, category, blockEditor
                )
            }

            7 -> {
                launcher.showBlockPaywall(
                    fragmentManager, context,
                    noteId, category, blockEditor
                )
            }
        }
    }
}
