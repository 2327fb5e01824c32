/*
 * When the banner is dismissed, passes the holder's outer fragment to
 * LibraryListFragment.trackPaywallFilesize.
 */
package com.obnevio.library

import com.evernote.ui.widget.EvernoteBanner

internal class BannerDismissListener(private val holder: LibraryListFragment.BannerHolder) :
  EvernoteBanner.OnDismissListener {
  override fun onDismiss() {
    LibraryListFragment.trackPaywallFilesize(holder.outer)
  }
}
