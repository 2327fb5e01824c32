/*
 * Brings the create button back to full opacity and enables it; does nothing without a binding.
 */
package com.obnevio.cyrilin.excerpt.fragment

private fun EMExcerptEditFragment.enableCreateAction() {
    // 收录按钮可用
    binding?.tvCreate?.alpha = 1f
    binding?.tvCreate?.isEnabled = true
}
