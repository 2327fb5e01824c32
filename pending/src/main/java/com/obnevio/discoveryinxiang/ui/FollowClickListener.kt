/*
 * Runs the follow button's follow action on click, but ignores clicks while the button is loading.
 */
package com.obnevio.discoveryinxiang.ui

import android.view.View

internal class FollowClickListener constructor(private val button: EverHubFollowButton): View.OnClickListener {
    override fun onClick(v: View?) {
        if (!button.isLoading) {
            button.performFollowClick()
        }
    }

}
