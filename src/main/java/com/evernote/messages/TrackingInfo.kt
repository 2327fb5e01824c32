/*
 * Holds the two tracking flags of the interstitial, both false by default.
 */
package com.evernote.messages

data class TrackingInfo(val trackCtaClick: Boolean = false, val trackCloseButtonClick: Boolean = false)
