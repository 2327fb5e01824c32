package com.evernote.util

import featuremodule.FeatureModule

/**
 * The feature module the application hands out: the app's own features, with no optional module
 * added.
 */
class DefaultFeatureModule : FeatureModule
