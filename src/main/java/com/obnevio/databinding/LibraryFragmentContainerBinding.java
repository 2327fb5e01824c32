/*
 * Declares the library container screen's binding: two tab buttons kept as fields and a bindable
 * fragment variable whose setter the subclass supplies. inflate builds it from
 * library_fragment_container with no parent, so the caller attaches the returned root view itself.
 */
package com.obnevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.obnevio.R;
import com.obnevio.library.LibraryContainerFragment;

public abstract class LibraryFragmentContainerBinding extends ViewDataBinding {
  @NonNull
  public final Button myTabButton;

  @NonNull
  public final Button secondTabButton;

  /**
   * Read by the subclass when it rebinds; assign it through setFragment so the change is marked
   * dirty and a rebind is scheduled.
   */
  @Bindable
  protected LibraryContainerFragment fragment;

  protected LibraryFragmentContainerBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Button myTabButton, Button secondTabButton,
      FrameLayout libraryFragmentContainer, Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.myTabButton = myTabButton;
    this.secondTabButton = secondTabButton;
  }

  public abstract void setFragment(@Nullable LibraryContainerFragment fragment);

  @NonNull
  public static LibraryFragmentContainerBinding inflate(@NonNull LayoutInflater inflater) {
    return ViewDataBinding.<LibraryFragmentContainerBinding>inflateInternal(inflater, R.layout.library_fragment_container, null, false, DataBindingUtil.getDefaultComponent());
  }
}
