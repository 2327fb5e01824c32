/*
 * Callback that sets the settings switch to the Boolean result on success; on failure it ignores
 * the reason and leaves the switch unchanged.
 */
package com.obnevio.everheadset.ui

import com.obnevio.databinding.ActivityEverHeadphoneSettingBinding
import com.obnevio.everheadset.helper.Callback

class ToggleStateCallback internal constructor(
    private val binding: ActivityEverHeadphoneSettingBinding
) : Callback<Boolean> {
    override fun onSuccess(result: Boolean) {
        binding.switcher.isChecked = result as Boolean
    }

    override fun onFailure(reason: String) {}
}
