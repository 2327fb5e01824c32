/*
 * Fills a paywall dialog builder for a template detail screen. Text, colours, icons and price come
 * from the paywall info. Four click actions are attached, and each holds this configurer so it can
 * reach the activity, template and carousel source. The builder arrives as an untyped argument and
 * is cast, so callers must pass a PayWallDialog.PayWallBuilder. invoke returns null because only
 * its side effects on the builder matter.
 */
package com.obnevio.discoveryinxiang;

import app.functional.UnaryFunction;
import app.image.ServiceLevel;

import com.obnevio.R;
import com.obnevio.discoveryinxiang.model.TemplatePaywallInfo;
import com.obnevio.everhub.bean.Template;
import com.obnevio.paywall.dialog.PayWallDialog;

class PayWallConfigurer implements UnaryFunction {
    final EverHubNoteDetailWebActivity activity;
    final TemplatePaywallInfo info;
    final Template template;
    final ServiceLevel carouselSource;

    PayWallConfigurer(EverHubNoteDetailWebActivity activity, TemplatePaywallInfo info,
            Template template, ServiceLevel carouselSource) {
        this.activity = activity;
        this.info = info;
        this.template = template;
        this.carouselSource = carouselSource;
    }

    @Override
    public Object invoke(Object o) {
        PayWallDialog.PayWallBuilder builder = (PayWallDialog.PayWallBuilder) o;
        builder.setIconRes(R.drawable.ic_paywall_template_logo);
        builder.setTitleRes(info.getTitle());
        builder.setSubTitleRes(info.getDesc());
        builder.setTitleDescRes(info.getCheckAllText());
        builder.setOperateTitleRes(info.getUnlockTitle());
        builder.setOperateSubTitleRes(info.getUnLockDesc());
        builder.setBackgroundColor(info.getUnLockBg());
        builder.setOperateLogoRes(info.getUnLockIcon());
        builder.setExtraTextRes(info.getExtra());
        builder.setCoinText(info.getEverCoinText());
        builder.setPrice(info.getPrice());
        // Coin unlock is set to true exactly when the coin text is non-empty; an empty string
        // gives false, and a null text would throw here.
        builder.setCoinUnlock(!info.getEverCoinText().isEmpty());
        builder.setPrimaryClick(new NullSupplier(this));
        builder.setUnlockClick(new TemplatePurchaseAction(this));

        builder.setOperateClick(new TemplateUnlockAction(this));
        builder.setTitleDescClick(new PeanutFeatureAction(this));
        return null;
    }
}
