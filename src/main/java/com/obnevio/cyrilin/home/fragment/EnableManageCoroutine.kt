/*
 * Restores full opacity to the action and subtitle views and re-enables them, undoing
 * disableManage.
 */
package com.obnevio.cyrilin.home.fragment

private fun CyriLinHomeFragment.enableManage() {
    binding?.tvAction?.alpha = 1f
    binding?.tvSubtitle?.alpha = 1f
    binding?.tvAction?.isEnabled = true
    binding?.tvSubtitle?.isEnabled = true
}
