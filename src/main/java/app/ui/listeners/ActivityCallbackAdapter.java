/*
 * Adapter that one object can register both as a SKU-selection listener and as a back-press
 * listener. Each callback forwards the event to a static handler on the class it expects the
 * target to be.
 */
package app.ui.listeners;

import com.cmic.gen.sdk.view.GenBackPressedListener;
import com.evernote.paymentNew.PayTab.base.BasePaymentFragment;
import com.evernote.paymentNew.SkuListAdapter;
import com.evernote.ui.new_tier.ServiceLevelSkuData;
import com.evernote.ui.new_tier.ServicePeriodSkuData;
import com.obnevio.cmicsso.QuickLoginActivity;

/**
 * Forwards SKU selections to a {@link BasePaymentFragment} and back presses to a
 * {@link QuickLoginActivity}, depending on the wrapped target.
 */
public final class ActivityCallbackAdapter implements SkuListAdapter.OnSkuSelectListener, GenBackPressedListener {
    /**
     * Must be a BasePaymentFragment for SKU events and a QuickLoginActivity for back presses.
     * Otherwise the matching cast throws.
     */
    public final Object target;

    public ActivityCallbackAdapter(Object target) {
        this.target = target;
    }

    @Override
    public void onSkuSelected(final int tierId,
                              final boolean isBusiness,
                              final boolean showIntlPricing,
                              final ServiceLevelSkuData skuData,
                              final ServicePeriodSkuData selectedSku) {
        // All five selection values are passed through unchanged.
        BasePaymentFragment.applySkuSelection((BasePaymentFragment) target, tierId, isBusiness, showIntlPricing, skuData, selectedSku);
    }

    @Override
    public void onBackPressed() {
        QuickLoginActivity.handleBackPressed((QuickLoginActivity) target);
    }
}
