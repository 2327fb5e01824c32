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
 * Binding of layout activity_ever_headphone_setting, as the data binding compiler makes it: one field for each view with an id.
 */
public abstract class ActivityEverHeadphoneSettingBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.ImageView backBtn;

    @NonNull
    public final android.widget.TextView buyHeadphone;

    @NonNull
    public final android.widget.TextView checkUpdate;

    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout clSwitcher;

    @NonNull
    public final android.widget.TextView commonProblem;

    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout expiredDate;

    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout l1;

    @NonNull
    public final androidx.cardview.widget.CardView l2;

    @NonNull
    public final androidx.cardview.widget.CardView l3;

    @NonNull
    public final androidx.cardview.widget.CardView l4;

    @NonNull
    public final androidx.cardview.widget.CardView l5;

    @NonNull
    public final androidx.cardview.widget.CardView l6;

    @NonNull
    public final android.view.View shade;

    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout softwareVersion;

    @NonNull
    public final androidx.appcompat.widget.SwitchCompat speakerSwitcher;

    @NonNull
    public final android.widget.TextView switchHeadphone;

    @NonNull
    public final androidx.appcompat.widget.SwitchCompat switcher;

    @NonNull
    public final android.widget.TextView touchIntroduce;

    @NonNull
    public final android.widget.TextView tv1;

    @NonNull
    public final android.widget.TextView tv2;

    @NonNull
    public final android.widget.TextView tvExpiredDate;

    @NonNull
    public final android.widget.TextView tvSpeaker;

    @NonNull
    public final android.widget.TextView unbindHeadphone;

    @NonNull
    public final android.widget.TextView userGuide;

    @NonNull
    public final android.widget.TextView version;

    protected ActivityEverHeadphoneSettingBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.ImageView backBtn, android.widget.TextView buyHeadphone, android.widget.TextView checkUpdate, androidx.constraintlayout.widget.ConstraintLayout clSwitcher, android.widget.TextView commonProblem, androidx.constraintlayout.widget.ConstraintLayout expiredDate, androidx.constraintlayout.widget.ConstraintLayout l1, androidx.cardview.widget.CardView l2, androidx.cardview.widget.CardView l3, androidx.cardview.widget.CardView l4, androidx.cardview.widget.CardView l5, androidx.cardview.widget.CardView l6, android.view.View shade, androidx.constraintlayout.widget.ConstraintLayout softwareVersion, androidx.appcompat.widget.SwitchCompat speakerSwitcher, android.widget.TextView switchHeadphone, androidx.appcompat.widget.SwitchCompat switcher, android.widget.TextView touchIntroduce, android.widget.TextView tv1, android.widget.TextView tv2, android.widget.TextView tvExpiredDate, android.widget.TextView tvSpeaker, android.widget.TextView unbindHeadphone, android.widget.TextView userGuide, android.widget.TextView version) {
        super(_bindingComponent, _root, _localFieldCount);
        this.backBtn = backBtn;
        this.buyHeadphone = buyHeadphone;
        this.checkUpdate = checkUpdate;
        this.clSwitcher = clSwitcher;
        this.commonProblem = commonProblem;
        this.expiredDate = expiredDate;
        this.l1 = l1;
        this.l2 = l2;
        this.l3 = l3;
        this.l4 = l4;
        this.l5 = l5;
        this.l6 = l6;
        this.shade = shade;
        this.softwareVersion = softwareVersion;
        this.speakerSwitcher = speakerSwitcher;
        this.switchHeadphone = switchHeadphone;
        this.switcher = switcher;
        this.touchIntroduce = touchIntroduce;
        this.tv1 = tv1;
        this.tv2 = tv2;
        this.tvExpiredDate = tvExpiredDate;
        this.tvSpeaker = tvSpeaker;
        this.unbindHeadphone = unbindHeadphone;
        this.userGuide = userGuide;
        this.version = version;
    }

    @NonNull
    public static ActivityEverHeadphoneSettingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.<ActivityEverHeadphoneSettingBinding>inflateInternal(inflater, R.layout.activity_ever_headphone_setting, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityEverHeadphoneSettingBinding inflate(@NonNull LayoutInflater inflater) {
        return ViewDataBinding.<ActivityEverHeadphoneSettingBinding>inflateInternal(inflater, R.layout.activity_ever_headphone_setting, null, false, DataBindingUtil.getDefaultComponent());
    }

    public static ActivityEverHeadphoneSettingBinding bind(@NonNull View view) {
        return (ActivityEverHeadphoneSettingBinding) ViewDataBinding.bind(DataBindingUtil.getDefaultComponent(), view, R.layout.activity_ever_headphone_setting);
    }
}
