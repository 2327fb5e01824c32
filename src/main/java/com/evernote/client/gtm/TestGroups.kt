package com.evernote.client.gtm

import app.collect.availability.CollectGroup
import com.evernote.client.gtm.tests.CollectTest

/** The test groups the Collect availability rules read. */
class TestGroups {

    /** The Collect group of this device. */
    val group: CollectGroup
        get() = CollectTest.getCollectTestGroup().getCollectGroup()
}
