package com.evernote.client.gtm.tests

import com.evernote.util.MultiShotCameraService

/**
 * Fills the camera service's test manager; the service asks for it when it is bound.
 */
interface GtmTestComponent {
    fun inject(service: MultiShotCameraService)
}
