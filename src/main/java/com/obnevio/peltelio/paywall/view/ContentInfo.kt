/*
 * Plain value holder for title texts plus the unlock section's texts, colours and icon.
 */
package com.obnevio.peltelio.paywall.view

data class ContentInfo(
    val title: String,
    val subTitle: String,
    val unlockTitle: String,
    val unlockSubtitle: String,
    val unLockBgColor: Int,
    val unlockTextColor: Int,
    val unlockIcon: Int
)
