package com.evernote.util;

import com.evernote.client.gtm.tests.GtmTestManager;

/**
 * Assigns the camera service's injected test manager (its field is package-private, so the
 * component sets it from here, as a generated members injector does).
 */
public final class MultiShotCameraServiceMembersInjector {

    private MultiShotCameraServiceMembersInjector() {
    }

    public static void injectGtmTests(MultiShotCameraService instance, GtmTestManager gtmTests) {
        instance.gtmTests = gtmTests;
    }
}
