package com.obnevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.evernote.ui.avatar.AvatarImageView;
import com.obnevio.R;

/**
 * Binding of layout item_everhub_search_author, as the data binding compiler makes it: one author
 * found by a discovery search (avatar, name, notes published, followers).
 */
public abstract class ItemEverhubSearchAuthorBinding extends ViewDataBinding {
    @NonNull
    public final AvatarImageView avatar;

    @NonNull
    public final TextView name;

    @NonNull
    public final TextView publishCounter;

    @NonNull
    public final TextView followedCounter;

    protected ItemEverhubSearchAuthorBinding(Object _bindingComponent, View _root, int _localFieldCount, AvatarImageView avatar, TextView name, TextView publishCounter, TextView followedCounter) {
        super(_bindingComponent, _root, _localFieldCount);
        this.avatar = avatar;
        this.name = name;
        this.publishCounter = publishCounter;
        this.followedCounter = followedCounter;
    }

    @NonNull
    public static ItemEverhubSearchAuthorBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<ItemEverhubSearchAuthorBinding>inflateInternal(inflater, R.layout.item_everhub_search_author, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static ItemEverhubSearchAuthorBinding bind(@NonNull View view) {
        return (ItemEverhubSearchAuthorBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.item_everhub_search_author);
    }
}
