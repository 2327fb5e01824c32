/*
 * Click handler for the public row of a three-way permission choice. It shows only the public
 * row's check mark and hides the private and friend marks. It then sets the summary text to the
 * public label and stores 1 in the builder's permission field.
 */
package com.evernote.sharing.qzone;

import android.view.View;
import android.widget.TextView;

import com.obnevio.R;

class PublicPermissionClickListener implements View.OnClickListener {
    final /* synthetic */ View val$friendPermissionCheck;
    final /* synthetic */ View val$privatePermissionCheck;
    final /* synthetic */ View val$publicPermissionCheck;
    final /* synthetic */ TextView val$selectedView;
    final /* synthetic */ YXQzoneDialogBuilder this$0;

    /**
     * The views arrive in the order public, private, friend, which matches the two sibling
     * listeners; swapping arguments would put the mark on the wrong row.
     */
    PublicPermissionClickListener(YXQzoneDialogBuilder yxqzoneDialogBuilder, View view, View view1, View view2, TextView textView) {
        this.this$0 = yxqzoneDialogBuilder;
        this.val$publicPermissionCheck = view;
        this.val$privatePermissionCheck = view1;
        this.val$friendPermissionCheck = view2;
        this.val$selectedView = textView;
    }

    public void onClick(View view) {
        this.val$publicPermissionCheck.setVisibility(View.VISIBLE);
        this.val$privatePermissionCheck.setVisibility(View.INVISIBLE);
        this.val$friendPermissionCheck.setVisibility(View.INVISIBLE);
        this.val$selectedView.setText(R.string.qzone_permission_public);
        // ShareSelectClickListener later passes this value to shareWithPermission; the private and
        // friend rows store 4 and 2.
        this.this$0.permission = 1;
    }
}
