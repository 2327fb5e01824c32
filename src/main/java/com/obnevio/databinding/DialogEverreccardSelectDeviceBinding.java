package com.obnevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.obnevio.R;

/**
 * Binding of layout dialog_everreccard_select_device. DialogEverreccardSelectDeviceBindingImpl passes its nine views in this
 * order; the two options the callers use are kept as fields.
 */
public abstract class DialogEverreccardSelectDeviceBinding extends ViewDataBinding {
    @NonNull
    public final ConstraintLayout optionCard;

    @NonNull
    public final ConstraintLayout optionPhone;

    protected DialogEverreccardSelectDeviceBinding(Object _bindingComponent, View _root, int _localFieldCount,
            ImageView ivCardArrow, ImageView ivCardIcon, ImageView ivPhoneArrow, ImageView ivPhoneIcon, ConstraintLayout optionCard,
            ConstraintLayout optionPhone, TextView tvCardText, TextView tvPhoneText, TextView tvTitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.optionCard = optionCard;
        this.optionPhone = optionPhone;
    }

    @NonNull
    public static DialogEverreccardSelectDeviceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<DialogEverreccardSelectDeviceBinding>inflateInternal(inflater, R.layout.dialog_everreccard_select_device, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static DialogEverreccardSelectDeviceBinding bind(@NonNull View view) {
        return (DialogEverreccardSelectDeviceBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.dialog_everreccard_select_device);
    }
}
