/*
 * Exposes the text view of a simple list item layout and inflates that layout through data
 * binding. inflate passes the parent and attachToRoot flag straight to inflateInternal with the
 * default binding component, so a non-null parent supplies layout params and the view is added to
 * it only when attachToRoot is true.
 */
package com.obnevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.obnevio.R;

public abstract class LayoutSimpleTextItemViewBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatTextView itemContent;

  protected LayoutSimpleTextItemViewBinding(Object _bindingComponent, View _root,
      int _localFieldCount, AppCompatTextView itemContent) {
    super(_bindingComponent, _root, _localFieldCount);
    this.itemContent = itemContent;
  }

  @NonNull
  public static LayoutSimpleTextItemViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return ViewDataBinding.<LayoutSimpleTextItemViewBinding>inflateInternal(inflater, R.layout.layout_simple_text_item_view, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
