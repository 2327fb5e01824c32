/*
 * Detaches the shared dashboard web view when its owning fragment's view is destroyed; destroyed
 * views of other fragments, including earlier owners, are ignored.
 */
package com.evernote.ui.workspace.detail

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

internal class FragmentLifecycleCallbacks(
    private val webView: WorkspaceDashboardWebView
) : FragmentManager.FragmentLifecycleCallbacks() {
    override fun onFragmentViewDestroyed(fm: FragmentManager, f: Fragment) {
        if (webView.fragment == f) {
            webView.detachFromFragment(f)
        }
    }
}
