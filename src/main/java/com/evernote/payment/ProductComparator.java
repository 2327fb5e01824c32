/*
 * Orders products so those PaymentUtil.isAiVipProduct accepts come before all others. Two products
 * of the same kind compare as 0, so a stable sort keeps their relative order. One shared instance
 * is exposed as INSTANCE.
 */
package com.evernote.payment;

import com.evernote.ui.new_tier.Product;

import java.util.Comparator;

public final class ProductComparator implements Comparator<Product>{

    public static final ProductComparator INSTANCE = new ProductComparator();


    private ProductComparator(){
    }

    @Override
    public final int compare(Product o1, Product o2){
        PaymentUtil paymentUtil = PaymentUtil.INSTANCE;
        boolean isAiVip1 = PaymentUtil.isAiVipProduct(o1);
        boolean isAiVip2 = PaymentUtil.isAiVipProduct(o2);
        int i;
        if (isAiVip1 && !isAiVip2) {
            i = -1;
        } else if (isAiVip1 || !isAiVip2) {
            i = 0;
        } else {
            i = 1;
        }
        return i;
    }
}
