/*
 * Applies the keyboard state (shown flag, height in pixels) to the search screen. The cursor shows
 * only while the keyboard is up. The list's bottom margin becomes the keyboard height minus any
 * navigation bar, so the list ends above the keyboard.
 */
package com.obnevio.ai.talk.fragment

import androidx.constraintlayout.widget.ConstraintLayout

internal class ToolbarMarginUpdater(private val fragment: BaseAddResFragment<*>)
    : (Pair<Boolean, Int>) -> Unit {

  override fun invoke(keyboardState: Pair<Boolean, Int>) {
    fragment.binding?.etSearch?.isCursorVisible = keyboardState.first
    fragment.binding?.rvResList?.let {
      val p = (it.layoutParams as ConstraintLayout.LayoutParams)
      p.bottomMargin = if (keyboardState.first) {
        // Keyboard height minus the navigation bar height, when the system shows one
        keyboardState.second - runCatching {
          if (fragment.resources.getIdentifier("config_showNavigationBar", "bool", "android").let { id -> id != 0 && fragment.resources.getBoolean(id) }) {
            val identifier = fragment.resources.getIdentifier("navigation_bar_height", "dimen", "android")
            fragment.resources.getDimensionPixelSize(identifier)
          } else {
            0
          }
        }.getOrDefault(0)
      } else {
        0
      }
      // Assigning layoutParams back makes the view lay out again with the new margin.
      it.layoutParams = p
    }
  }
}
