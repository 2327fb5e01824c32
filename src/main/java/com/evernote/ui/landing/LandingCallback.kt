/*
 * Single-method callback that receives the LandingActivity passed to onLanding.
 */
package com.evernote.ui.landing

interface LandingCallback {
    fun onLanding(target: LandingActivity)
}
