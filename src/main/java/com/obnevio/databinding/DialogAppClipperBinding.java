/*
 * Declares the dialog_app_clipper views that other code reads: the cancel, confirm and paste
 * buttons, the input box, and five ConstraintLayout guide containers. The constructor receives
 * every id'd view of the layout, including the icons, titles and subtitles, in a fixed order that
 * DialogAppClipperBindingImpl follows. It keeps the first nine as fields. inflate builds the
 * layout with the default binding component.
 */
package com.obnevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.obnevio.R;

public abstract class DialogAppClipperBinding extends ViewDataBinding {
  @NonNull
  public final TextView appClipperCancel;

  @NonNull
  public final TextView appClipperConfirm;

  @NonNull
  public final EditText appClipperInput;

  @NonNull
  public final TextView appClipperPaste;

  @NonNull
  public final ConstraintLayout guideBrowserPlugin;

  @NonNull
  public final ConstraintLayout guideSystemShare;

  @NonNull
  public final ConstraintLayout guideWechatAccount;

  @NonNull
  public final ConstraintLayout guideWechatAssistant;

  @NonNull
  public final ConstraintLayout guideWeibo;

  /**
   * The parameters are positional, grouped by kind (controls, guides, icons, subtitles, titles)
   * and sorted by name within each group. This differs from the layout's slot order, so any
   * subclass must map its slots to this exact order.
   */
  protected DialogAppClipperBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView appClipperCancel, TextView appClipperConfirm,
      EditText appClipperInput, TextView appClipperPaste,
      ConstraintLayout guideBrowserPlugin, ConstraintLayout guideSystemShare,
      ConstraintLayout guideWechatAccount, ConstraintLayout guideWechatAssistant,
      ConstraintLayout guideWeibo, ImageView iconBrowserPlugin, ImageView iconSystemShare,
      ImageView iconWechatAccount, ImageView iconWechatAssistant, ImageView iconWeibo,
      TextView subtitleBrowserPlugin, TextView subtitleSystemShare,
      TextView subtitleWechatAccount, TextView subtitleWechatAssistant,
      TextView subtitleWeibo, TextView titleBrowserPlugin, TextView titleSystemShare,
      TextView titleWechatAccount, TextView titleWechatAssistant, TextView titleWeibo) {
    // _localFieldCount is 0 from DialogAppClipperBindingImpl, since nothing is observed.
    super(_bindingComponent, _root, _localFieldCount);
    this.appClipperCancel = appClipperCancel;
    this.appClipperConfirm = appClipperConfirm;
    this.appClipperInput = appClipperInput;
    this.appClipperPaste = appClipperPaste;
    this.guideBrowserPlugin = guideBrowserPlugin;
    this.guideSystemShare = guideSystemShare;
    this.guideWechatAccount = guideWechatAccount;
    this.guideWechatAssistant = guideWechatAssistant;
    this.guideWeibo = guideWeibo;
  }

  @NonNull
  public static DialogAppClipperBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // When attachToRoot is true the new root is added to root; when it is false root only supplies
    // layout params. The cast is checked only at run time.
    return (DialogAppClipperBinding) ViewDataBinding.inflateInternal(inflater, R.layout.dialog_app_clipper, root,
        attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
