/*
 * Holds a NewPaymentFragment reference; its static initializer only asks Logger2 for a tag logger
 * named after this class.
 */
package com.evernote.payment;

import logging2.Logger2;

public class NewPaymentFragmentHolder{

    NewPaymentFragment fragment;

    public NewPaymentFragmentHolder(NewPaymentFragment fragment1){
        fragment = fragment1;
    }


    static {
        Logger2.forTag(NewPaymentFragmentHolder.class.getSimpleName());
    }
}
