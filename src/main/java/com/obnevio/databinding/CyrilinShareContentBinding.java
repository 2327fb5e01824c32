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
 * Binding of layout cyrilin_share_content, as the data binding compiler makes it: one field for each view with an id (cyrilin_title, cyrilin_content, cyrilin_comment_group, cyrilin_comment).
 */
public abstract class CyrilinShareContentBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.TextView cyrilinTitle;

    @NonNull
    public final android.widget.TextView cyrilinContent;

    @NonNull
    public final androidx.constraintlayout.widget.Group cyrilinCommentGroup;

    @NonNull
    public final android.widget.TextView cyrilinComment;

    protected CyrilinShareContentBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.TextView cyrilinTitle, android.widget.TextView cyrilinContent, androidx.constraintlayout.widget.Group cyrilinCommentGroup, android.widget.TextView cyrilinComment) {
        super(_bindingComponent, _root, _localFieldCount);
        this.cyrilinTitle = cyrilinTitle;
        this.cyrilinContent = cyrilinContent;
        this.cyrilinCommentGroup = cyrilinCommentGroup;
        this.cyrilinComment = cyrilinComment;
    }

    @NonNull
    public static CyrilinShareContentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<CyrilinShareContentBinding>inflateInternal(inflater, R.layout.cyrilin_share_content, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static CyrilinShareContentBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static CyrilinShareContentBinding bind(@NonNull View view) {
        return (CyrilinShareContentBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.cyrilin_share_content);
    }
}
