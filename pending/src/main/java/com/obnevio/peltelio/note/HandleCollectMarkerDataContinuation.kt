/*
 * Resumes marker-data collection by calling handleCollectMarkerData with false and null.
 */
package com.obnevio.peltelio.note

private suspend fun PelteLioFragment.handleCollectMarkerDataContinuation() {
    handleCollectMarkerData(false, null)
}
