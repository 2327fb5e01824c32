package com.obnevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.obnevio.R;

/**
 * Binding of layout item_voice_offline_model, as the data binding compiler makes it: one field a view with an id the callers use.
 */
public abstract class ItemVoiceOfflineModelBinding extends ViewDataBinding {
    @NonNull
    public final ImageView cancelButton;

    @NonNull
    public final ImageView doneIcon;

    @NonNull
    public final TextView downloadButton;

    @NonNull
    public final TextView nameText;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final LinearLayout progressGroup;

    @NonNull
    public final TextView progressText;

    @NonNull
    public final TextView sizeText;

    @NonNull
    public final TextView statusText;

    protected ItemVoiceOfflineModelBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView cancelButton, ImageView doneIcon, TextView downloadButton, TextView nameText, ProgressBar progressBar, LinearLayout progressGroup, TextView progressText, TextView sizeText, TextView statusText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.cancelButton = cancelButton;
        this.doneIcon = doneIcon;
        this.downloadButton = downloadButton;
        this.nameText = nameText;
        this.progressBar = progressBar;
        this.progressGroup = progressGroup;
        this.progressText = progressText;
        this.sizeText = sizeText;
        this.statusText = statusText;
    }

    @NonNull
    public static ItemVoiceOfflineModelBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<ItemVoiceOfflineModelBinding>inflateInternal(inflater, R.layout.item_voice_offline_model, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static ItemVoiceOfflineModelBinding bind(@NonNull View view) {
        return (ItemVoiceOfflineModelBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.item_voice_offline_model);
    }
}
