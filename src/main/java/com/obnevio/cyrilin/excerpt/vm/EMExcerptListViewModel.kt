/*
 * Excerpt list view model that only forwards the marker command API to EMExcerptBaseViewModel.
 */
package com.obnevio.cyrilin.excerpt.vm

import com.obnevio.cyrilin.ble.MarkerCommandApi

class EMExcerptListViewModel(markerCommand: MarkerCommandApi) : EMExcerptBaseViewModel(markerCommand)
