/*
 * Refreshes the bind status through CtdidUtils from a coroutine.
 */
package com.obnevio.main.activity

import com.obnevio.profile.CtdidUtils

suspend fun MainActivity.onCreateCoroutine() {
    CtdidUtils.refreshBindStatus()
}
