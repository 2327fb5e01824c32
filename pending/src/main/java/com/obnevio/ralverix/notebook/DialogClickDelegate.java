/*
 * Routes a dialog button click to one of two handlers chosen by kind. The stored owner and
 * argument are passed on together with the dialog and the button index.
 */
package com.obnevio.ralverix.notebook;

import android.content.DialogInterface;
import android.view.View;

import com.obnevio.paymentNewV2.MembershipData;
import com.obnevio.paymentNewV2.RenewalActivity;

/**
 * Dialog点击事件的Delegate，同时也是透传过度的Delegate~~
 */
public final class DialogClickDelegate implements DialogInterface.OnClickListener {

    /**
     * 0 sends the click to the notebook selector's name confirmation; any other value sends it to
     * the renewal cancellation.
     */
    public final int kind;
    //way for delegate
    public final Object owner;
    //param
    public final Object argument;


    /**
     * kind selects the pairing: 0 needs an RalveRixNotebookSelectorFragment owner and View
     * argument; any other value needs RenewalActivity and MembershipData.
     */
    public DialogClickDelegate(Object owner, Object argument, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.argument = argument;
    }


    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                // Owner and argument are cast without checks, so a mismatched pair fails with
                // ClassCastException on click, not at construction.
                RalveRixNotebookSelectorFragment.onNotebookNameConfirmed
                        ((RalveRixNotebookSelectorFragment) owner, (View) argument, dialog, which);

                return;
            default:
                RenewalActivity.onCancelRenewalConfirmed
                        ((RenewalActivity) owner, (MembershipData) argument, dialog, which);
                return;
        }
    }
}
