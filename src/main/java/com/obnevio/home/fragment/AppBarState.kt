/*
 * Lists the three states an app bar can be in: expanded, collapsed and idle.
 */
package com.obnevio.home.fragment

enum class AppBarState {
    EXPANDED,
    COLLAPSED,
    IDLE
}
