/*
 * Coin purchase click action for a template paywall. It logs the click with the template id, opens
 * the wallet payment screen for the template's product code and title with an empty last argument,
 * and returns null.
 */
package com.obnevio.discoveryinxiang;

import android.content.Intent;

import app.functional.NullaryFunction;

import com.obnevio.wallet.WalletPaymentActivity;

class TemplatePurchaseAction implements kotlin.jvm.functions.Function0 {
    final PayWallConfigurer config;

    TemplatePurchaseAction(PayWallConfigurer configurer) {
        config = configurer;
    }

    @Override
    public Object invoke() {
        config.activity.trackTemplateEvent(
                "click_public_templates_detail_evercoin_everhub", config.template.getTemplateId());
        Intent intent = WalletPaymentActivity.createIntent(config.activity, config.template.getProductCode(), config.template.getTitle(), "");
        config.activity.startActivity(intent);
        return null;
    }
}
