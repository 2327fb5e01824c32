package com.obnevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import com.obnevio.R;

/**
 * Binding of layout dialog_expunge_user_confirm_balance, the page listing what the account still holds (balance,
 * purchases, service level, AI membership) before it is closed. DialogExpungeUserConfirmBalanceBindingImpl passes its
 * views in the order of their ids; the fields carry the names ConfirmBalancePage reads them by.
 */
public abstract class DialogExpungeUserConfirmBalanceBinding extends ViewDataBinding {
    @NonNull
    public final Group groupAiMember;

    @NonNull
    public final Group groupBalance;

    @NonNull
    public final Group groupServiceLevel;

    @NonNull
    public final Group groupTransTime;

    @NonNull
    public final TextView aiMemberText;

    @NonNull
    public final TextView tvAutoRenewalDesc;

    @NonNull
    public final TextView balanceText;

    @NonNull
    public final TextView navButton;

    @NonNull
    public final TextView nextButton;

    @NonNull
    public final ImageView serviceLevelIcon;

    @NonNull
    public final TextView tvServiceLevel;

    @NonNull
    public final TextView renewalText;

    @NonNull
    public final TextView transTimeText;

    protected DialogExpungeUserConfirmBalanceBinding(Object _bindingComponent, View _root, int _localFieldCount,
            Group groupAiMember, Group groupBalance, Group groupServiceLevel, Group groupTransTime, ImageView ivAiMember,
            ImageView ivBalance, ImageView ivServiceLevel, ImageView ivTransTime, TextView tvAiMember, TextView tvAiMemberDesc,
            TextView tvAutoRenewalDesc, TextView tvBalance, TextView tvBalanceDesc, TextView tvExpungeUserConfirmBalanceCancel,
            TextView tvExpungeUserConfirmBalanceConfirm, TextView tvExpungeUserConfirmBalanceTitle, TextView tvServiceLevel,
            TextView tvServiceLevelDesc, TextView tvTransTime, TextView tvTransTimeDesc) {
        super(_bindingComponent, _root, _localFieldCount);
        this.groupAiMember = groupAiMember;
        this.groupBalance = groupBalance;
        this.groupServiceLevel = groupServiceLevel;
        this.groupTransTime = groupTransTime;
        this.aiMemberText = tvAiMemberDesc;
        this.tvAutoRenewalDesc = tvAutoRenewalDesc;
        this.balanceText = tvBalanceDesc;
        this.navButton = tvExpungeUserConfirmBalanceCancel;
        this.nextButton = tvExpungeUserConfirmBalanceConfirm;
        this.serviceLevelIcon = ivServiceLevel;
        this.tvServiceLevel = tvServiceLevel;
        this.renewalText = tvServiceLevelDesc;
        this.transTimeText = tvTransTimeDesc;
    }

    @NonNull
    public static DialogExpungeUserConfirmBalanceBinding inflate(@NonNull LayoutInflater inflater) {
        return ViewDataBinding.<DialogExpungeUserConfirmBalanceBinding>inflateInternal(inflater, R.layout.dialog_expunge_user_confirm_balance, null, false, DataBindingUtil.getDefaultComponent());
    }
}
