/*
 * Dims the action and subtitle views to 30% opacity and disables them.
 */
package com.obnevio.cyrilin.home.fragment

private fun CyriLinHomeFragment.disableManage() {
    binding?.tvAction?.alpha = 0.3f
    binding?.tvSubtitle?.alpha = 0.3f
    binding?.tvAction?.isEnabled = false
    binding?.tvSubtitle?.isEnabled = false
}
