package com.obnevio.ai.chat.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.obnevio.R;

/**
 * Binding of layout talkai_activity_chat (written from its callers, the shape the data binding compiler makes):
 * one field a view with an id the callers read.
 */
public abstract class TalkaiActivityChatBinding extends ViewDataBinding {

  @NonNull
  public final android.view.View accountBanner;

  @NonNull
  public final android.widget.ImageView actionButton;

  @NonNull
  public final android.widget.FrameLayout containerPlugin;

  @NonNull
  public final android.widget.TextView currentTargetText;

  @NonNull
  public final androidx.drawerlayout.widget.DrawerLayout drawerLayout;

  @NonNull
  public final android.widget.EditText etInput;

  @NonNull
  public final android.widget.GridView gridMenu;

  @NonNull
  public final android.widget.ImageView inputMenu;

  @NonNull
  public final android.widget.ImageView ivAccountLogin;

  @NonNull
  public final android.widget.ImageView ivNewSession;

  @NonNull
  public final android.widget.ImageView ivSend;

  @NonNull
  public final android.widget.ImageView ivSwitch;

  @NonNull
  public final android.widget.ImageView ivTarget;

  @NonNull
  public final android.widget.LinearLayout llDeepThink;

  @NonNull
  public final android.widget.LinearLayout llSwitch;

  @NonNull
  public final android.widget.LinearLayout llTarget;

  @NonNull
  public final android.widget.ImageView navMenu;

  @NonNull
  public final android.widget.ProgressBar progressBar;

  @NonNull
  public final androidx.recyclerview.widget.RecyclerView rvChat;

  @NonNull
  public final android.widget.TextView tipText;

  @NonNull
  public final android.widget.TextView tvTarget;

  @NonNull
  public final com.obnevio.ai.talk.widget.WatermarkLinearLayout watermarkLayout;

  protected TalkaiActivityChatBinding(Object _bindingComponent, View _root, int _localFieldCount,
      android.view.View accountBanner,
      android.widget.ImageView actionButton,
      android.widget.FrameLayout containerPlugin,
      android.widget.TextView currentTargetText,
      androidx.drawerlayout.widget.DrawerLayout drawerLayout,
      android.widget.EditText etInput,
      android.widget.GridView gridMenu,
      android.widget.ImageView inputMenu,
      android.widget.ImageView ivAccountLogin,
      android.widget.ImageView ivNewSession,
      android.widget.ImageView ivSend,
      android.widget.ImageView ivSwitch,
      android.widget.ImageView ivTarget,
      android.widget.LinearLayout llDeepThink,
      android.widget.LinearLayout llSwitch,
      android.widget.LinearLayout llTarget,
      android.widget.ImageView navMenu,
      android.widget.ProgressBar progressBar,
      androidx.recyclerview.widget.RecyclerView rvChat,
      android.widget.TextView tipText,
      android.widget.TextView tvTarget,
      com.obnevio.ai.talk.widget.WatermarkLinearLayout watermarkLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.accountBanner = accountBanner;
    this.actionButton = actionButton;
    this.containerPlugin = containerPlugin;
    this.currentTargetText = currentTargetText;
    this.drawerLayout = drawerLayout;
    this.etInput = etInput;
    this.gridMenu = gridMenu;
    this.inputMenu = inputMenu;
    this.ivAccountLogin = ivAccountLogin;
    this.ivNewSession = ivNewSession;
    this.ivSend = ivSend;
    this.ivSwitch = ivSwitch;
    this.ivTarget = ivTarget;
    this.llDeepThink = llDeepThink;
    this.llSwitch = llSwitch;
    this.llTarget = llTarget;
    this.navMenu = navMenu;
    this.progressBar = progressBar;
    this.rvChat = rvChat;
    this.tipText = tipText;
    this.tvTarget = tvTarget;
    this.watermarkLayout = watermarkLayout;
  }

  @NonNull
  public static TalkaiActivityChatBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return ViewDataBinding.<TalkaiActivityChatBinding>inflateInternal(inflater, R.layout.talkai_activity_chat, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static TalkaiActivityChatBinding inflate(@NonNull LayoutInflater inflater) {
    return ViewDataBinding.<TalkaiActivityChatBinding>inflateInternal(inflater, R.layout.talkai_activity_chat, null, false,
        DataBindingUtil.getDefaultComponent());
  }

  public static TalkaiActivityChatBinding bind(@NonNull View view) {
    return (TalkaiActivityChatBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.talkai_activity_chat);
  }
}
