/*
 * Click action that opens the feature dialog for the PEANUT channel on the template detail
 * activity's fragment manager, reached through the paywall configurer, and returns null.
 */
package com.obnevio.discoveryinxiang;

import app.functional.NullaryFunction;

import com.obnevio.paywall.dialog.FeatureDialog;
import com.obnevio.paywall.model.FeatureInfo;

class PeanutFeatureAction implements kotlin.jvm.functions.Function0 {
    final PayWallConfigurer config;

    PeanutFeatureAction(PayWallConfigurer configurer) {
        config = configurer;
    }

    @Override
    public Object invoke() {
        FeatureDialog.show(config.activity.getSupportFragmentManager(), FeatureInfo.FeatureChannel.PEANUT);
        return null;
    }
}
