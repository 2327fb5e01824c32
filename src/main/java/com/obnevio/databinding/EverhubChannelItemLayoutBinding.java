package com.obnevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.obnevio.R;

/**
 * Binding of layout everhub_channel_item_layout, as the data binding compiler makes it: one channel of the all-channels page (name, reminder dot, and the remove or add control), with the variable telling whether the list adds channels.
 */
public abstract class EverhubChannelItemLayoutBinding extends ViewDataBinding {
    @NonNull
    public final TextView titleText;

    @NonNull
    public final ImageView removeAdd;

    @NonNull
    public final View ivDot;

    /** Whether the row belongs to the list of channels to add (an add control) rather than the user's own (a remove control). */
    @Bindable
    protected Boolean mVisible;

    public abstract void setVisible(@Nullable Boolean visible);

    @Nullable
    public Boolean getVisible() {
        return mVisible;
    }

    protected EverhubChannelItemLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount, TextView titleText, ImageView removeAdd, View ivDot) {
        super(_bindingComponent, _root, _localFieldCount);
        this.titleText = titleText;
        this.removeAdd = removeAdd;
        this.ivDot = ivDot;
    }

    @NonNull
    public static EverhubChannelItemLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static EverhubChannelItemLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<EverhubChannelItemLayoutBinding>inflateInternal(inflater, R.layout.everhub_channel_item_layout, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static EverhubChannelItemLayoutBinding bind(@NonNull View view) {
        return (EverhubChannelItemLayoutBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.everhub_channel_item_layout);
    }
}
