/*
 * Opens the crop screen for the image URI at the position the user selected in the cover list.
 */
package com.obnevio.everhub

internal class CoverSelectListener(private val activity: EverHubCoverListActivity) : (Int) -> Unit {
    override fun invoke(pos: Int) {
        EverHubCoverListActivity.startCrop(activity, EverHubCoverListActivity.getUris(activity)[pos])
    }
}
