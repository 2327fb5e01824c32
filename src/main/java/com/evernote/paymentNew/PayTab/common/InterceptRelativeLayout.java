/*
 * A view that, once marked selected, pushes its stored SKU code into the attached ToolCashierVM.
 * Both setters must have run before selection for the push to happen.
 */
package com.evernote.paymentNew.PayTab.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.obnevio.coupon.viewmodel.ToolCashierVM;

public class InterceptRelativeLayout  extends View {

    private ToolCashierVM viewModel;
    private String selectedSkuCode;

    public InterceptRelativeLayout(Context context) {
        super(context);
    }

    public InterceptRelativeLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptRelativeLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Deselection, or selection before setViewModel, only updates the base selected state and
        // leaves the view model untouched.
        if (selected && viewModel != null) {
            viewModel.setSelectedSkuCode(selectedSkuCode);
        }
    }

    public void setSelectedSkuCode(String selectedSkuCode) {
        this.selectedSkuCode = selectedSkuCode;
    }

    public void setViewModel(ToolCashierVM viewModel) {
        this.viewModel = viewModel;
    }
}
