/*
 * Implements four callback interfaces in one class, and each casts the single untyped receiver to
 * the type it serves. Window insets go to TaskHomeActivity, tab titles to TaskAIDialogFragment,
 * scroll checks to WorkspaceDetailFragment and cursor conversion to PelteLioFragment. An instance
 * must only be registered for the callback that matches its receiver, since the others would throw
 * ClassCastException.
 */
package com.evernote.task.ui.activity

import android.database.Cursor
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.evernote.ui.workspace.detail.WorkspaceDetailFragment
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.obnevio.R
import com.obnevio.peltelio.note.PelteLioFragment
import com.obnevio.task.ai.core.fragment.TaskAIDialogFragment
import query.Converter

/**
 * Delegate for several kinds of callbacks; each one casts [mReceiver] to the type it serves.
 */
class TaskHomeCallbacks(
  val mReceiver: Any?
) : OnApplyWindowInsetsListener, SwipeRefreshLayout.OnChildScrollUpCallback,
  Converter<Any?>, TabLayoutMediator.TabConfigurationStrategy {
  /**
   * Keeps content clear of the system bars. The back and upgrade close buttons take the status bar
   * height as their top margin, and the main frame takes the navigation bar height as its bottom
   * margin. For example, a 24px status bar and a 48px navigation bar give both buttons topMargin
   * 24 and main_frame bottomMargin 48.
   */
  override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
    val activity = mReceiver as TaskHomeActivity
    val statusBars = insets.getInsets(WindowInsetsCompat.Type.statusBars())
    val navigationBars = insets.getInsets(WindowInsetsCompat.Type.navigationBars())

    val ivBack =
      activity.findViewById<ImageView>(R.id.iv_back)
    // The cast requires each view's parent to supply margin layout params, otherwise it throws.
    val layoutParams = ivBack.layoutParams
    val marginLayoutParams =
      layoutParams as ViewGroup.MarginLayoutParams
    marginLayoutParams.topMargin = statusBars.top
    // Reassigning layoutParams makes the view request a new layout with the changed margin.
    ivBack.layoutParams = marginLayoutParams

    val upgradeClose =
      activity.findViewById<AppCompatImageView>(R.id.upgrade_close)
    val upgradeCloseLayoutParams = upgradeClose.layoutParams
    val upgradeCloseMarginLayoutParams =
      upgradeCloseLayoutParams as ViewGroup.MarginLayoutParams
    upgradeCloseMarginLayoutParams.topMargin = statusBars.top
    upgradeClose.layoutParams = upgradeCloseMarginLayoutParams

    val bottomFlModeContentMain =
      activity.findViewById<FrameLayout>(R.id.main_frame)
    val layoutParamsMainFrame = bottomFlModeContentMain.layoutParams
    val mainFrameMarginLayoutParams =
      layoutParamsMainFrame as ViewGroup.MarginLayoutParams
    mainFrameMarginLayoutParams.bottomMargin = navigationBars.bottom
    bottomFlModeContentMain.layoutParams = mainFrameMarginLayoutParams

    // The insets are returned unconsumed, so child views still receive them.
    return insets
  }

  override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
    val fragment = mReceiver as TaskAIDialogFragment
    // Only positions 0 to 2 get a title, and any other position keeps the tab's existing text.
    when (position) {
      0 -> tab.text = fragment.getString(R.string.task_ai_tab_todo)
      1 -> tab.text = fragment.getString(R.string.task_ai_tab_outline)
      2 -> tab.text = fragment.getString(R.string.task_ai_tab_inspiration)
    }
  }

  override fun canChildScrollUp(parent: SwipeRefreshLayout, child: View?): Boolean {
    // A true result tells the swipe-refresh layout that the child can still scroll up, so the
    // pull-to-refresh gesture is not started.
    return WorkspaceDetailFragment.canChildScrollUp(mReceiver as WorkspaceDetailFragment, parent, child)
  }

  override fun convert(obj: Cursor?): Any? {
    // Each cursor row becomes a draft resource built by the fragment's helper, and a null cursor
    // is handed to that helper unchecked.
    return PelteLioFragment.createDraftResource(mReceiver as PelteLioFragment, obj)
  }
}
