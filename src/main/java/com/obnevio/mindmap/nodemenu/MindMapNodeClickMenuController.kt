/*
 * Shows, moves and dismisses a single popup menu for a tapped mind map node. showNodeClickMenu
 * switches to the UI thread, dismisses any earlier menu and reads the host view's screen position.
 * It hands that position to showMenu, which builds, places and shows the popup and records where
 * it is. The popup and its position live in this object's shared fields, so one menu is tracked at
 * a time. updateNodeClickMenuWhenScroll shifts the recorded position as the canvas scrolls.
 */
package com.obnevio.mindmap.nodemenu

import android.annotation.SuppressLint
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.view.children
import androidx.core.view.isVisible
import androidx.lifecycle.LifecycleCoroutineScope
import com.evernote.Evernote
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.util.MiscUtils
import com.obnevio.R
import com.obnevio.mindmap.logMindMap
import app.ext.dpToPx as dp2px
import logging3.Timber as Logger
import org.jetbrains.anko.runOnUiThread
import kotlin.math.roundToInt

object MindMapNodeClickMenuController {

    private var popupWindow: PopupWindow? = null
    /**
     * Screen position last given to the popup, kept so scroll updates can move it relative to
     * where it is.
     */
    private var popupX: Int? = null
    private var popupY: Int? = null


    @SuppressLint("InflateParams")
    private fun View.showMenu(
        editorView: RichTextComposerCe?,
        nodeX: Double,
        anchorViewX: Int,
        nodeY: Double,
        anchorViewY: Int,
        nodeWidth: Double,
        canCut: Boolean?,
        lifecycleCoroutineScope: LifecycleCoroutineScope
    ) {
        // 加载布局文件
        val menuView = LayoutInflater.from(context)
            .inflate(R.layout.menu_mind_map_node_click, null)
        //剪切功能
        menuView.findViewById<View>(R.id.tv_cut).isVisible = canCut == true
        //计算显示坐标
        menuView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        // Centers the menu over the node and clamps at zero before adding the anchor, so it never
        // starts left of the host view. For example, with anchor 100, nodeX 50, menu width 200 and
        // node width 80: 50 - 100 + 40 = -10, which clamps to 0, giving 100.
        val showingX =
            (anchorViewX + (nodeX - menuView.measuredWidth / 2 + nodeWidth / 2).coerceAtLeast(0.0)).roundToInt()
        // Places the menu above the node with a 5dp gap, clamped so it never goes above the host
        // view's top edge.
        val showingY =
            (anchorViewY + (nodeY - (menuView.measuredHeight + context.dp2px(5))).coerceAtLeast(0.0)).roundToInt()
        //设置点击事件
        if (menuView is LinearLayout) {
            // Each TextView item gets a listener built from the scope, editor and host view; no
            // listeners are set if the root isn't a LinearLayout.
            menuView.children.filter { it is TextView }.forEach {
                it.setOnClickListener(NodeMenuClickListener(lifecycleCoroutineScope, editorView, this))
            }
        }
        val message =
            "showNodeClickPopupMenu: x-${x} ;y-${y}; showingX-$showingX;showingY-$showingY"
        if (!Evernote.isOfflineMode() && Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "yx_bluetoothmind map log :$message")
        }
        popupWindow = PopupWindow(
            menuView,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        //记录位置，画布移动时刷新
        popupX = showingX
        popupY = showingY
        // The coordinates are screen-absolute because the anchor came from getLocationOnScreen and
        // gravity is NO_GRAVITY.
        popupWindow?.showAtLocation(this, Gravity.NO_GRAVITY, showingX, showingY)
        menustate.NodeMenuState.onMenuShown()
    }


    fun View.showNodeClickMenu(
        editor: RichTextComposerCe?,
        nodeX: Double,
        nodeY: Double,
        nodeWidth: Double,
        canCut: Boolean?,
        onDismissListener: PopupWindow.OnDismissListener?,
        lifecycleScope: LifecycleCoroutineScope
    ) {
        context?.let { context ->
            context.runOnUiThread {
                try {
                    // Clears an earlier menu first so that popupWindow refers to the newest one.
                    MiscUtils.runOnMainThread { dismissNodeMenu() }
                    //记录画布偏移位置
                    val point = IntArray(2)
                    this@showNodeClickMenu.getLocationOnScreen(point)
                    // The dismiss listener is attached after this returns, so it goes to the new
                    // popup.
                    this@showNodeClickMenu.showMenu(
                        editor,
                        nodeX,
                        point[0],
                        nodeY,
                        point[1],
                        nodeWidth,
                        canCut,
                        lifecycleScope
                    )
                    //监听onDismiss
                    popupWindow?.setOnDismissListener(onDismissListener)
                } catch (e: Throwable) {
                    if (!Evernote.isOfflineMode() && Logger.isLoggable(5, null)) {
                        Logger.log(5, null, e, "mind map log :showNodeClickMenu error")
                    }
                }
            }
        }
    }

    @JvmStatic
    fun dismissNodeMenu() {
        try {
            // State is reset only while the popup is showing; a popup that isn't showing leaves
            // the fields as they are.
            popupWindow?.takeIf { it.isShowing }?.let {
                it.dismiss()
                popupWindow = null
                popupX = null
                popupY = null
            }
        } catch (e: Throwable) {
            popupWindow = null
            popupX = null
            popupY = null
            if (!Evernote.isOfflineMode() && Logger.isLoggable(5, null)) {
                Logger.log(5, null, e, "mind map log :dismissShowingNodeMenu error")
            }
        }
    }

    fun updateNodeClickMenuWhenScroll(offsetY: Int) {
        try {
            logMindMap("updateNodeClickMenuWhenScroll :  isShowing:${popupWindow?.isShowing} offsetY-${offsetY}")
            // Acts only while a menu is showing with a recorded position; otherwise the offset is
            // ignored.
            if (popupWindow?.isShowing == true && popupX != null && popupY != null) {
                val oldX = popupX!!
                val oldY = popupY!!
                logMindMap("updateNodeClickMenuWhenScroll :  x-$oldX y-$oldY offsetY-${offsetY}")
                popupWindow?.update(
                    oldX,
                    oldY - offsetY,
                    popupWindow?.width ?: 0,
                    popupWindow?.height ?: 0
                )
                // Stores the moved y, so offsets add up: y 425 followed by offsets 30 and 20 gives
                // 395, then 375.
                popupY = oldY - offsetY
            }
        } catch (e: Exception) {
            if (!Evernote.isOfflineMode() && Logger.isLoggable(5, null)) {
                Logger.log(5, null, e, "mind map log :updateNodeClickMenuWhenScroll catch Exception")
            }
        }
    }


}
