/*
 * A ViewPager2 adapter with one page per PaymentArgs. It builds each page's fragment on demand and
 * keeps it in an array, so the activity can reach it by position.
 */
package com.evernote.paymentNew;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.payment3.PaymentArgs;
import app.payment3.PaymentFlowUtils;

import com.evernote.paymentNew.PayTab.common.CommonPaymentFragment;

import java.util.List;

public class PaymentPagerAdapter extends FragmentStateAdapter {

    /**
     * A slot fills only when createFragment runs for its position, so it stays null until then,
     * and a recreated page replaces the old entry.
     */
    private CommonPaymentFragment[] fragments;
    private List<PaymentArgs> payTabs;

    public PaymentPagerAdapter(@NonNull FragmentActivity fragmentActivity, List<PaymentArgs> payTabs) {
        super(fragmentActivity);
        this.payTabs = payTabs;
        this.fragments = new CommonPaymentFragment[payTabs.size()];
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        logging3.Timber.log(android.util.Log.DEBUG, "newPaymentX", null, "createFragment " + position);
        this.fragments[position] = PaymentFlowUtils.createPaymentFragment(payTabs.get(position));
        return this.fragments[position];
    }
    public CommonPaymentFragment getFragment(int position){
        return this.fragments[position];
    }

    @Override
    public int getItemCount() {
        // The item count is fixed by the list size given at construction.
        return fragments.length;
    }


}
