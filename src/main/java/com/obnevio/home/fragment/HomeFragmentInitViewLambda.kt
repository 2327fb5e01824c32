/*
 * Waits one second, then refreshes the header view if it exists.
 */
package com.obnevio.home.fragment

import kotlinx.coroutines.delay

internal suspend fun HomeFragment.`homeFragmentInitViewLambda`() {
    delay(1000)
    headerView?.refreshHeader()
}
