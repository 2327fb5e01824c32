/*
 * Requests runtime permissions through the Activity Result API and reports the outcome to two
 * callbacks. onGranted gets the full requested list when nothing is denied. onDenied gets the
 * denied permissions split into those that can be asked again and those the system no longer
 * prompts for. A request starts in onCreate from the constructor arguments, and requestPermissions
 * replaces those arguments and launches again. With openSettingsOnDenied set, a denial opens the
 * app's settings page, and grants are rechecked when that page returns.
 */
package com.obnevio.task.util

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.evernote.android.permission.Permission
import com.evernote.android.permissions.PermissionExplainLayer

class PermissionFragment(
  private var onGranted: (List<String>) -> Unit,
  private var onDenied: (List<String>, List<String>) -> Unit,
  private var permissions: Array<String>,
  private var openSettingsOnDenied: Boolean
) : Fragment() {
  /**
   * The framework recreates fragments through a no-arg constructor, so this one supplies no-op
   * callbacks and an empty permission array.
   */
  constructor() : this({
  }, { _: List<String>, _: List<String> -> }, emptyArray(), false)

  private val viewCache = mutableMapOf<Int, View?>()
  /**
   * Both launchers are registered while the fragment is being constructed, because registration
   * must happen before it is created; each result goes to a companion handler together with this
   * instance.
   */
  private val settingsLauncher = registerForActivityResult(
    ActivityResultContracts.StartActivityForResult()
  ) { result ->
    checkPermissionsAfterResult(this,result)
  }
  private val permissionLauncher = registerForActivityResult(
    ActivityResultContracts.RequestMultiplePermissions()
  ) { result ->
    onPermissionsResult(this, result)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    requestPermissions(onGranted, onDenied, permissions, openSettingsOnDenied)
  }

  override fun onDestroyView() {
    super.onDestroyView()
    viewCache.clear()
  }

  fun requestPermissions(
    onGranted: (List<String>) -> Unit,
    onDenied: (List<String>, List<String>) -> Unit,
    permissions: Array<String>,
    openSettingsOnDenied: Boolean
  ) {
    // Exceptions from storing the arguments, launching or showing the explanation layer are caught
    // and discarded.
    runCatching {
      this@PermissionFragment.onDenied = onDenied
      this@PermissionFragment.onGranted = onGranted
      this@PermissionFragment.permissions = permissions
      this@PermissionFragment.openSettingsOnDenied = openSettingsOnDenied
      permissionLauncher.launch(permissions)
      activity?.let {
        PermissionExplainLayer.showPermissionExplain(it, listOf(Permission.CALENDAR))
      }
    }
  }

  /**
   * 分组拒绝的权限（一次拒绝 vs 永久拒绝）
   */
  private fun groupDeniedPermissions(denied: List<String>): Map<String, List<String>> {
    // A permission is put under "DENIED_ONCE" when the system would still show a rationale,
    // otherwise under "DENIED_NOT_ASK"; for example, [CAMERA, LOCATION] with a rationale only for
    // CAMERA gives {DENIED_ONCE=[CAMERA], DENIED_NOT_ASK=[LOCATION]}.
    return denied.groupBy {
      if (shouldShowRequestPermissionRationale(it))
        "DENIED_ONCE"
      else "DENIED_NOT_ASK"
    }
  }

  companion object {
    // 从设置页返回后重新检查权限
    fun checkPermissionsAfterResult(fragment: PermissionFragment, result: ActivityResult) {
      runCatching {
        // Each requested permission is checked again with checkSelfPermission, and the
        // ActivityResult is not read.
        val grouped = fragment.permissions.groupBy {
          if (ContextCompat.checkSelfPermission(fragment.requireContext(), it) == PackageManager.PERMISSION_GRANTED) "granted" else "denied"
        }
        val denied = grouped["denied"] ?: emptyList()
        val groupedDenied = fragment.groupDeniedPermissions(denied)
        if (denied.isEmpty()) {
          fragment.onGranted(
            fragment.permissions.toList()
          )
        } else {
          fragment.onDenied(
            groupedDenied["DENIED_ONCE"].orEmpty(),
            groupedDenied["DENIED_NOT_ASK"].orEmpty()
          )
        }
      }
    }
    
    fun onPermissionsResult(fragment: PermissionFragment, result: Map<String, Boolean>) {
      // 获取被拒绝的权限
      val deniedPermissions = result.filterValues { !it }.keys.toList()
      when {
        deniedPermissions.isEmpty() -> {
          // 全部授权
          fragment.onGranted(fragment.permissions.toList())
        }
        else -> {
          // In this branch onDenied is not called here; the outcome is reported later through
          // checkPermissionsAfterResult, once the settings page returns.
          if (fragment.openSettingsOnDenied) {
            runCatching {
              val intent = Intent().apply {
                action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                data = Uri.fromParts("package", fragment.requireContext().packageName, null)
              }
              fragment.settingsLauncher.launch(intent)
            }
          } else {
            val grouped = fragment.groupDeniedPermissions(deniedPermissions)
            fragment.onDenied(
              grouped["DENIED_ONCE"].orEmpty(),
              grouped["DENIED_NOT_ASK"].orEmpty()
            )
          }
        }
      }
    }
  }
}
