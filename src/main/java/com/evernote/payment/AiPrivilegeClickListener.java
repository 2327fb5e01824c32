/*
 * Click listener that shows the AI privilege list dialog. It passes AIPrivilegeListDialog's
 * companion the held fragment's mActivity and its getServiceLevel() value, both read at click
 * time.
 */
package com.evernote.payment;

import android.view.View;

import com.evernote.ui.dialog.AIPrivilegeListDialog;

class AiPrivilegeClickListener implements View.OnClickListener {

    final NewPaymentFragment fragment;

    AiPrivilegeClickListener(NewPaymentFragment fragment1){
        fragment = fragment1;
    }

    @Override
    public void onClick(View v){
        AIPrivilegeListDialog.Companion companion = AIPrivilegeListDialog.Companion;
        NewPaymentFragment fragment1 = fragment;
        companion.show(fragment1.mActivity, fragment1.getServiceLevel());
    }
}
