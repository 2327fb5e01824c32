/*
 * Fills an ABTestPayWallDialog.Builder for the reminder activity. It wires the dialog's dismiss,
 * close, show and secondary-click hooks to small action objects, which hold this configurer and
 * reach the activity through it. It then sets texts, icons, plan and feature lists chosen by the
 * activity's static helpers from its payWallType. The activity creates one configurer, calls
 * invoke with a fresh builder, then builds and shows the dialog. So payWallType and concernClose
 * must already be read from the intent before invoke runs.
 */
package com.evernote.task.paywall;

import android.text.TextUtils;

import app.functional.UnaryFunction;
import kotlin.Pair;
import com.obnevio.R;
import com.obnevio.paywall.dialog.ABTestPayWallDialog;
import com.obnevio.paywall.model.FeatureInfo;
import paywall.PayWallDiscountHelper;

import java.util.ArrayList;

class ABTestDialogConfigurer
        implements UnaryFunction {

    /**
     * Shared by all four callback objects; they read payWallType and concernClose from it and call
     * finish or startUpgrade on it.
     */
    final TaskSubscriptionReminderDialogActivity activity;

    ABTestDialogConfigurer(TaskSubscriptionReminderDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public Object invoke(Object arg) {
        // The argument must be a builder; anything else fails with ClassCastException. The builder
        // is changed in place and null is returned.
        ABTestPayWallDialog.Builder builder = (ABTestPayWallDialog.Builder) arg;

        builder.setOnDismiss(new FinishActivityAction(this));
        builder.setOnCloseClick(new FinishAndPostAction(this));
        builder.setOnDialogShow(new UpgradeClickAction(this));
        builder.setOnSecondaryClick(new CheckPrivilegeTracker(this));

        Pair<String, String> titleAndDesc = TaskSubscriptionReminderDialogActivity.getPayWallTitleAndDesc(activity);
        builder.setIconRes(TaskSubscriptionReminderDialogActivity.getPayWallLogo(activity));
        builder.setTitle(titleAndDesc.getFirst());
        builder.setSubTitle(titleAndDesc.getSecond());
        builder.setOperateTitle(TaskSubscriptionReminderDialogActivity.getUnlockTitle(activity));
        builder.setOperateSubTitle(activity.getString(TaskSubscriptionReminderDialogActivity.getOperateDescId(activity)));
        builder.setPlan(TaskSubscriptionReminderDialogActivity.getPlan(activity));
        builder.setOperateLogo(R.drawable.ic_paywall_list_upgrade);
        builder.setFeatureLinkText(activity.getString(TaskSubscriptionReminderDialogActivity.getCheckFeatureId(activity)));
        builder.setFeatureDetailDesc(activity.getString(TaskSubscriptionReminderDialogActivity.getFeatureDetailDescId(activity)));
        builder.setFeatureDialogIconRes(R.drawable.ic_feature_list_pro);
        builder.setFeatureDialogBody(activity.getString(R.string.ab_test_feature_dialog_title));
        builder.setFeatureDialogFooter(activity.getString(R.string.ab_test_feature_dialog_desc));

        // This secondary list holds the same six entries for every payWallType. The main list from
        // createPayWallItems differs: it drops one entry per type and so holds five.
        ArrayList<FeatureInfo> features = new ArrayList<>();
        features.add(new FeatureInfo(R.drawable.ic_feature_task_count,
                activity.getString(R.string.ab_test_feature_task_count),
                activity.getString(R.string.ab_test_feature_task_count_desc)));
        features.add(new FeatureInfo(R.drawable.ic_feature_list_count,
                activity.getString(R.string.ab_test_feature_list_count),
                activity.getString(R.string.ab_test_feature_list_count_desc)));
        features.add(new FeatureInfo(R.drawable.ic_feature_linked_note,
                activity.getString(R.string.ab_test_feature_linked_note),
                activity.getString(R.string.ab_test_feature_linked_note_desc)));
        features.add(new FeatureInfo(R.drawable.ic_feature_linked_reminder,
                activity.getString(R.string.ab_test_feature_linked_reminder),
                activity.getString(R.string.ab_test_feature_linked_reminder_desc)));
        features.add(new FeatureInfo(R.drawable.ic_feature_repeat_task,
                activity.getString(R.string.ab_test_feature_repeat_task),
                activity.getString(R.string.ab_test_feature_repeat_task_desc)));
        features.add(new FeatureInfo(R.drawable.ic_feature_repeat_schedule,
                activity.getString(R.string.ab_test_feature_repeat_schedule),
                activity.getString(R.string.ab_test_feature_repeat_schedule_desc)));
        builder.setSecondaryFeatures(features);
        builder.setFeatures(TaskSubscriptionReminderDialogActivity.createPayWallItems(activity));

        // The same discount key is read again in startUpgrade. A non-empty code here only adds the
        // discount label; the code itself is passed on when the upgrade starts.
        String promotionCode = PayWallDiscountHelper.getPromotionCode("paywall_discount_task");
        if (!TextUtils.isEmpty(promotionCode)) {
            builder.setDiscountText(activity.getString(R.string.ab_test_paywall_discount));
        }

        return null;
    }
}
