/*
 * Holds typed references to the views of the layout_guide_mobile_bind_ai_preview layout, so
 * callers reach them without findViewById. The concrete subclass finds the views and passes them
 * to the protected constructor in a fixed order. inflate is the usual entry point: it builds the
 * layout and returns the binding with these fields already filled.
 */
package com.obnevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.obnevio.R;

public abstract class LayoutGuideMobileBindAiPreviewBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatEditText etInputMobile;

  @NonNull
  public final AppCompatEditText etInputSmsCode;

  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final FrameLayout layoutProgress;

  @NonNull
  public final AppCompatTextView tvBindMobile;

  @NonNull
  public final AppCompatTextView tvStateSend;

  @NonNull
  public final AppCompatTextView tvTipError;

  /**
   * The subclass passes the views by position, and this constructor stores seven of them as
   * fields. The argument order must match the subclass call exactly, because a swapped argument of
   * the same type would still compile and point a field at the wrong view.
   */
  protected LayoutGuideMobileBindAiPreviewBinding(Object _bindingComponent, View _root,
      int _localFieldCount, AppCompatEditText etInputMobile, AppCompatEditText etInputSmsCode,
      ConstraintLayout root, FrameLayout layoutProgress, AppCompatTextView tvBindMobile,
      AppCompatTextView tvStateSend, AppCompatTextView tvTipError, AppCompatTextView tvTipMobileBind,
      AppCompatTextView tvTitleMobileBind, ProgressBar widgetProgress) {
    super(_bindingComponent, _root, _localFieldCount);
    this.etInputMobile = etInputMobile;
    this.etInputSmsCode = etInputSmsCode;
    this.root = root;
    this.layoutProgress = layoutProgress;
    this.tvBindMobile = tvBindMobile;
    this.tvStateSend = tvStateSend;
    this.tvTipError = tvTipError;
  }

  @NonNull
  public static LayoutGuideMobileBindAiPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Inflates through ViewDataBinding.inflateInternal with DataBindingUtil's default component.
    // When root is given, it supplies layout parameters, and attachToRoot decides whether the new
    // views are added to it.
    return ViewDataBinding.<LayoutGuideMobileBindAiPreviewBinding>inflateInternal(inflater, R.layout.layout_guide_mobile_bind_ai_preview, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
