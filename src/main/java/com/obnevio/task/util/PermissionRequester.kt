/*
 * Requests runtime permissions through a headless PermissionFragment kept in the given
 * FragmentManager under a fixed tag, reusing that fragment when it is already present.
 */
package com.obnevio.task.util

import androidx.fragment.app.FragmentManager

/**
 * 任务模块权限适配。
 */
class PermissionRequester(
  private val fragmentManager: FragmentManager,
  private val onGranted: (List<String>) -> Unit,
  private val onDenied: (List<String>, List<String>) -> Unit,
  private val showSettingsDialog: Boolean = false
) {
  fun requestPermissions(vararg permissions: String) {
    runCatching {
      val fragment =
        fragmentManager.findFragmentByTag(FRAGMENT_TAG)
      if (fragment == null) {
        PermissionFragment(
          onGranted, onDenied, arrayOf(*permissions), showSettingsDialog
        ).apply {
          this@PermissionRequester.fragmentManager.beginTransaction().add(this, FRAGMENT_TAG).commitNow()
        }
      } else if (fragment is PermissionFragment) {
        fragment.requestPermissions(onGranted, onDenied, arrayOf(*permissions), showSettingsDialog)
      } else {
        // The tag is held by another fragment type, so every requested permission is reported
        // denied with an empty second list; an exception above calls neither callback.
        onDenied(permissions.toList(), emptyList<String>())
      }
    }
  }

  companion object {
    private const val FRAGMENT_TAG = "PermissionUtil"
  }
}
