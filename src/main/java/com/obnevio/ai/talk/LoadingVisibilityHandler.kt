/*
 * Shows the activity's progress bar while loading is true and hides it otherwise; nothing happens
 * when the binding is null.
 */
package com.obnevio.ai.talk

import android.view.View

internal class LoadingVisibilityHandler(private val activity: TalkAIActivity) : (Boolean) -> Unit {
    override fun invoke(loading: Boolean) {
        listOfNotNull(activity.getBinding()).forEach { binding ->
            binding.progressBar.visibility = if (loading) View.VISIBLE else View.GONE
        }
    }
}
