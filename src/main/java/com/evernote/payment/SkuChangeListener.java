/*
 * Receives SKU selections from a BaseSkuListAdapter and forwards them to NewPaymentFragment. It
 * logs the chosen skuCode, shows the selected-SKU views, then calls handleSkuChanged with that
 * code.
 */
package com.evernote.payment;

import android.view.View;

import androidx.annotation.Nullable;

import com.evernote.paymentNew.BaseSkuListAdapter;
import com.evernote.ui.new_tier.ServicePeriodSkuData;

import logging2.Logger2;

/**
 * 监听sku发生变化
 */
class SkuChangeListener implements BaseSkuListAdapter.SelectionListener{

    final NewPaymentFragment fragment;

    SkuChangeListener(NewPaymentFragment fragment1){
        fragment = fragment1;

    }

    @Override
    public void onSkuSelected(@Nullable ServicePeriodSkuData result){
        // A null selection is ignored, leaving the views and the fragment's state as they were.
        if (result == null) {
            return;
        }
        Logger2 logger = Logger2.forClass(NewPaymentFragment.class);
        logger.info("onSkuChanged " + result.skuCode, null);
        fragment.selectedSkuView.setVisibility(View.VISIBLE);
        fragment.selectedSkuActionView.setVisibility(View.VISIBLE);
        NewPaymentFragment.handleSkuChanged(fragment, result.skuCode);
    }
}
