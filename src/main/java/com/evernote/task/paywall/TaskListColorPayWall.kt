/*
 * The task-list color upsell. It supplies the base paywall's strings and the "list_color" label,
 * and it keeps its views in its own cachedViews2 map in place of the base map.
 */
package com.evernote.task.paywall

import android.view.View
import androidx.annotation.IdRes
import com.obnevio.R

class TaskListColorPayWall : BaseTaskPayWall() {

    override fun getTitleRes(): Int {
        return R.string.task_list_color_paywall_title
    }

    override fun getSubTitleRes(): Int {
        return R.string.task_list_color_paywall_desc
    }

    override fun getOperateTitleRes(): Int {
        // The button reuses the title string.
        return R.string.task_list_color_paywall_title
    }

    override fun getLabel(): String {
        return "list_color"
    }

    /**
     * Cached View Related Start
     */
    private val cachedViews2 = mutableMapOf<Int, View>()

    override fun onDestroyView() {
        super.onDestroyView()
        // super.onDestroyView already calls the overridden clearViewCache, so this second clear
        // finds the map empty.
        cachedViews2.clear()
    }

    override fun clearViewCache() {
        cachedViews2.clear()
    }

    /**
     * With both this lookup and clearViewCache overridden, caching and clearing use the same map,
     * and the base cachedViews stays unused.
     */
    override fun findCachedView(@IdRes viewId: Int): View? {
        return cachedViews2[viewId] ?: view?.findViewById<View>(viewId)?.also {
            cachedViews2[viewId] = it
        }
    }
}
