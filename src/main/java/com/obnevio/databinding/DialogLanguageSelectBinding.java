/*
 * Base binding for the language-selection dialog, exposing the RecyclerView to callers and
 * creating the implementation through inflate with the default component. The drag button passed
 * to the constructor is not kept.
 */
package com.obnevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.obnevio.R;

public abstract class DialogLanguageSelectBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView recyclerView;

  /**
   * btnDrag is received so that parameters line up with the implementation's mapped slots, but
   * only recyclerView becomes a field.
   */
  protected DialogLanguageSelectBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView btnDrag, RecyclerView recyclerView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.recyclerView = recyclerView;
  }

  @NonNull
  public static DialogLanguageSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Inflates the language-selection layout under root, attached only when attachToRoot is true,
    // and casts the resulting binding.
    return ViewDataBinding.<DialogLanguageSelectBinding>inflateInternal(inflater, R.layout.dialog_language_select, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
