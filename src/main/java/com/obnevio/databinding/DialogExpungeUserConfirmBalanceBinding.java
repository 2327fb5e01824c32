package com.obnevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.obnevio.R;

/**
 * View binding of layout dialog_expunge_user_confirm_balance, as the view binding generator makes it. The page listing what the account still holds (balance, purchases, service level, AI membership) before it is closed.
 */
public final class DialogExpungeUserConfirmBalanceBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout groupBalance;

    @NonNull
    public final TextView balanceText;

    @NonNull
    public final LinearLayout groupTransTime;

    @NonNull
    public final TextView transTimeText;

    @NonNull
    public final LinearLayout groupServiceLevel;

    @NonNull
    public final ImageView serviceLevelIcon;

    @NonNull
    public final TextView tvServiceLevel;

    @NonNull
    public final TextView renewalText;

    @NonNull
    public final LinearLayout groupAiMember;

    @NonNull
    public final TextView aiMemberText;

    @NonNull
    public final TextView tvAutoRenewalDesc;

    @NonNull
    public final Button navButton;

    @NonNull
    public final Button nextButton;

    private DialogExpungeUserConfirmBalanceBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout groupBalance, @NonNull TextView balanceText, @NonNull LinearLayout groupTransTime, @NonNull TextView transTimeText, @NonNull LinearLayout groupServiceLevel, @NonNull ImageView serviceLevelIcon, @NonNull TextView tvServiceLevel, @NonNull TextView renewalText, @NonNull LinearLayout groupAiMember, @NonNull TextView aiMemberText, @NonNull TextView tvAutoRenewalDesc, @NonNull Button navButton, @NonNull Button nextButton) {
        this.rootView = rootView;
        this.groupBalance = groupBalance;
        this.balanceText = balanceText;
        this.groupTransTime = groupTransTime;
        this.transTimeText = transTimeText;
        this.groupServiceLevel = groupServiceLevel;
        this.serviceLevelIcon = serviceLevelIcon;
        this.tvServiceLevel = tvServiceLevel;
        this.renewalText = renewalText;
        this.groupAiMember = groupAiMember;
        this.aiMemberText = aiMemberText;
        this.tvAutoRenewalDesc = tvAutoRenewalDesc;
        this.navButton = navButton;
        this.nextButton = nextButton;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogExpungeUserConfirmBalanceBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogExpungeUserConfirmBalanceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.dialog_expunge_user_confirm_balance, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogExpungeUserConfirmBalanceBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
        id = R.id.group_balance;
        LinearLayout groupBalance = rootView.findViewById(id);
        if (groupBalance == null) {
            break missingId;
        }

        id = R.id.balance_text;
        TextView balanceText = rootView.findViewById(id);
        if (balanceText == null) {
            break missingId;
        }

        id = R.id.group_trans_time;
        LinearLayout groupTransTime = rootView.findViewById(id);
        if (groupTransTime == null) {
            break missingId;
        }

        id = R.id.trans_time_text;
        TextView transTimeText = rootView.findViewById(id);
        if (transTimeText == null) {
            break missingId;
        }

        id = R.id.group_service_level;
        LinearLayout groupServiceLevel = rootView.findViewById(id);
        if (groupServiceLevel == null) {
            break missingId;
        }

        id = R.id.service_level_icon;
        ImageView serviceLevelIcon = rootView.findViewById(id);
        if (serviceLevelIcon == null) {
            break missingId;
        }

        id = R.id.tv_service_level;
        TextView tvServiceLevel = rootView.findViewById(id);
        if (tvServiceLevel == null) {
            break missingId;
        }

        id = R.id.renewal_text;
        TextView renewalText = rootView.findViewById(id);
        if (renewalText == null) {
            break missingId;
        }

        id = R.id.group_ai_member;
        LinearLayout groupAiMember = rootView.findViewById(id);
        if (groupAiMember == null) {
            break missingId;
        }

        id = R.id.ai_member_text;
        TextView aiMemberText = rootView.findViewById(id);
        if (aiMemberText == null) {
            break missingId;
        }

        id = R.id.tv_auto_renewal_desc;
        TextView tvAutoRenewalDesc = rootView.findViewById(id);
        if (tvAutoRenewalDesc == null) {
            break missingId;
        }

        id = R.id.nav_button;
        Button navButton = rootView.findViewById(id);
        if (navButton == null) {
            break missingId;
        }

        id = R.id.next_button;
        Button nextButton = rootView.findViewById(id);
        if (nextButton == null) {
            break missingId;
        }

            return new DialogExpungeUserConfirmBalanceBinding((LinearLayout) rootView, groupBalance, balanceText, groupTransTime, transTimeText, groupServiceLevel, serviceLevelIcon, tvServiceLevel, renewalText, groupAiMember, aiMemberText, tvAutoRenewalDesc, navButton, nextButton);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
