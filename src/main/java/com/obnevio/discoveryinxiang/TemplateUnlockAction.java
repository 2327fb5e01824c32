/*
 * Unlock click action for a template paywall that chooses the upgrade path from the template's
 * purchase type. Material templates, of type MATERIAL_VIP or MATERIAL_VIP_AND_PRICE, open a
 * two-tab payment screen and log a resource event. Every other type opens the tier carousel with
 * the configurer's carousel source and logs an upgrade event. It returns null.
 */
package com.obnevio.discoveryinxiang;

import app.functional.NullaryFunction;
import app.payment3.PaymentArgs;
import offer.OfferType;
import purchase.PurchaseType;
import app.image.ServiceLevel;

import com.evernote.paymentNew.MultiTabPaymentActivity;
import com.evernote.ui.NewTierCarouselActivity;
import com.evernote.ui.EvernoteActivity;
import com.evernote.util.AccountUtils;
import com.obnevio.everhub.bean.Template;

class TemplateUnlockAction implements kotlin.jvm.functions.Function0 {
    final PayWallConfigurer config;

    TemplateUnlockAction(PayWallConfigurer configurer) {
        config = configurer;
    }

    @Override
    public Object invoke() {
        EvernoteActivity activity = config.activity;
        ServiceLevel carouselSource = config.carouselSource;
        Template template = config.template;
        // Purchase types are compared by their integer type. The tracking branch below repeats the
        // same test, so changing one test without the other would log an event that does not match
        // the screen opened.
        int type = template.getPurchaseType().getType();
        if (type != PurchaseType.MATERIAL_VIP_AND_PRICE.getType()
                && template.getPurchaseType().getType() != PurchaseType.MATERIAL_VIP.getType()) {
            activity.startActivity(NewTierCarouselActivity.createIntent(AccountUtils.accountManager().getAccount(),
                    activity, true, carouselSource, "", "", null));
        } else {
            // material templates open the payment page with resource pack and super VIP tabs
            PaymentArgs[] entries = new PaymentArgs[2];
            // Tabs follow array order: resource pack at index 0 and super VIP at index 1, each
            // with an empty offer code.
            PaymentArgs.PaymentArgsBuilder resPackBuilder = new PaymentArgs.PaymentArgsBuilder();
            resPackBuilder.withPayTabType(OfferType.RES_PACK);
            resPackBuilder.withOfferCode("");
            entries[0] = resPackBuilder.build();
            PaymentArgs.PaymentArgsBuilder superVipBuilder = new PaymentArgs.PaymentArgsBuilder();
            superVipBuilder.withPayTabType(OfferType.SUPER_VIP);
            superVipBuilder.withOfferCode("");
            entries[1] = superVipBuilder.build();
            MultiTabPaymentActivity.startPayment(activity, entries);
        }

        // Tracking runs after the screen is started and reads the purchase type again with the
        // same test as above.
        if(config.template.getPurchaseType().getType()==PurchaseType.MATERIAL_VIP_AND_PRICE.getType()||
                config.template.getPurchaseType().getType()==PurchaseType.MATERIAL_VIP.getType()){
            config.activity.trackTemplateEvent("click_public_templates_detail_resorce_everhub", config.template.getTemplateId());
        }else{
            config.activity.trackTemplateEvent("click_public_templates_detail_upgrade_everhub", config.template.getTemplateId());
        }
        return null;
    }
}
