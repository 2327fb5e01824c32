/*
 * Wraps a call to the share dialog's shareTemplate with a fixed channel as a no-argument function.
 */
package com.evernote.ui.templates.gallery

import app.share.ShareChannel

internal class ShareChannelsFunction(
    private val dialog: TemplateGalleryShareDialog,
    private val shareChannels: ShareChannel
) : () -> Unit {
    override fun invoke() {
        dialog.shareTemplate(shareChannels);
    }
}
