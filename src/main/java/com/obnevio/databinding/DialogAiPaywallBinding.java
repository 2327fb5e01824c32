package com.obnevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.obnevio.R;

/**
 * Binding of layout dialog_ai_paywall, as the data binding compiler makes it: one field for each view with an id.
 */
public abstract class DialogAiPaywallBinding extends ViewDataBinding {
    @NonNull
    public final com.evernote.ui.widget.RoundedFrameLayout buy;

    @NonNull
    public final android.widget.ImageView close;

    @NonNull
    public final android.widget.TextView desc;

    @NonNull
    public final android.widget.TextView detail;

    @NonNull
    public final android.widget.ImageView ivActionLogo;

    @NonNull
    public final android.widget.ImageView logo;

    @NonNull
    public final android.widget.TextView otherBuy;

    @NonNull
    public final android.widget.TextView title;

    @NonNull
    public final android.widget.TextView tvActionDesc;

    @NonNull
    public final android.widget.TextView tvActionTitle;

    protected DialogAiPaywallBinding(Object _bindingComponent, View _root, int _localFieldCount, com.evernote.ui.widget.RoundedFrameLayout buy, android.widget.ImageView close, android.widget.TextView desc, android.widget.TextView detail, android.widget.ImageView ivActionLogo, android.widget.ImageView logo, android.widget.TextView otherBuy, android.widget.TextView title, android.widget.TextView tvActionDesc, android.widget.TextView tvActionTitle) {
        super(_bindingComponent, _root, _localFieldCount);
        this.buy = buy;
        this.close = close;
        this.desc = desc;
        this.detail = detail;
        this.ivActionLogo = ivActionLogo;
        this.logo = logo;
        this.otherBuy = otherBuy;
        this.title = title;
        this.tvActionDesc = tvActionDesc;
        this.tvActionTitle = tvActionTitle;
    }

    @NonNull
    public static DialogAiPaywallBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<DialogAiPaywallBinding>inflateInternal(inflater, R.layout.dialog_ai_paywall, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static DialogAiPaywallBinding inflate(@NonNull LayoutInflater inflater) {
        return ViewDataBinding.<DialogAiPaywallBinding>inflateInternal(inflater, R.layout.dialog_ai_paywall, null, false, DataBindingUtil.getDefaultComponent());
    }

    public static DialogAiPaywallBinding bind(@NonNull View view) {
        return (DialogAiPaywallBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.dialog_ai_paywall);
    }
}
