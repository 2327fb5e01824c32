/*
 * Holds typed references to the views of a header that shows a name, a connection state with a
 * reconnect action, three color marks, and remaining battery and storage texts. Unlike the guide
 * bindings, it offers no inflate method, so instances come only from the concrete subclass, which
 * passes every view to the protected constructor. The public fields cover twelve of those views.
 */
package com.obnevio.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class LayoutHeaderCyriLinBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatImageView ivConnecting;

  @NonNull
  public final AppCompatImageView ivMarkerSetting;

  @NonNull
  public final AppCompatImageView ivMarkerSwitch;

  @NonNull
  public final LinearLayoutCompat layoutActionReconnect;

  @NonNull
  public final AppCompatTextView tvActionReconnect;

  @NonNull
  public final AppCompatTextView tvBatteryRemain;

  @NonNull
  public final AppCompatTextView tvNameCyriLin;

  @NonNull
  public final AppCompatTextView tvStatusConnected;

  @NonNull
  public final AppCompatTextView tvStorageRemain;

  /**
   * The three color-mark views are plain Views, so callers can set backgrounds or visibility on
   * them without a cast.
   */
  @NonNull
  public final View vColorMarkOne;

  @NonNull
  public final View vColorMarkThree;

  @NonNull
  public final View vColorMarkTwo;

  /**
   * The constructor takes seventeen views after _localFieldCount and keeps twelve of them as
   * fields. Many parameters share the types AppCompatTextView or View, so correctness depends on
   * the subclass passing them in exactly this order. For example, vColorMarkThree comes before
   * vColorMarkTwo here.
   */
  protected LayoutHeaderCyriLinBinding(Object _bindingComponent, View _root,
      int _localFieldCount, AppCompatImageView ivConnecting, AppCompatImageView ivMarkerSetting,
      AppCompatImageView ivMarkerSwitch, LinearLayoutCompat layoutActionReconnect,
      ConstraintLayout layoutNameCyriLin, FrameLayout layoutStateConnect,
      AppCompatTextView tvActionReconnect, AppCompatTextView tvBatteryRemain,
      AppCompatTextView tvLabelBatteryRemainMarker, AppCompatTextView tvLabelColorMarker,
      AppCompatTextView tvLabelStorageRemainMarker, AppCompatTextView tvNameCyriLin,
      AppCompatTextView tvStatusConnected, AppCompatTextView tvStorageRemain, View vColorMarkOne,
      View vColorMarkThree, View vColorMarkTwo) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivConnecting = ivConnecting;
    this.ivMarkerSetting = ivMarkerSetting;
    this.ivMarkerSwitch = ivMarkerSwitch;
    this.layoutActionReconnect = layoutActionReconnect;
    this.tvActionReconnect = tvActionReconnect;
    this.tvBatteryRemain = tvBatteryRemain;
    this.tvNameCyriLin = tvNameCyriLin;
    this.tvStatusConnected = tvStatusConnected;
    this.tvStorageRemain = tvStorageRemain;
    this.vColorMarkOne = vColorMarkOne;
    this.vColorMarkThree = vColorMarkThree;
    this.vColorMarkTwo = vColorMarkTwo;
  }
}
