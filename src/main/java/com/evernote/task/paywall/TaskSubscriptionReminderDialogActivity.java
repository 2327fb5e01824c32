/*
 * Shows an upsell for one task limit, chosen by the pay_wall_type_extra intent value, then closes
 * itself. onCreate reads that type and the concern_close flag and hides the base layout. Accounts
 * at the highest level or with pro privilege get a short alert or an immediate finish; other
 * accounts get an ABTestPayWallDialog filled by ABTestDialogConfigurer. The static helpers map
 * payWallType to that dialog's texts, icons and plan, so they must run after onCreate sets the
 * type. Types 0, 1, 2, 4, 5 and 6 have their own branches; any other value, 3 included, falls to
 * the linked-note resources and the my_task_linking source.
 */
package com.evernote.task.paywall;

import android.os.Bundle;
import android.view.View;

import com.evernote.client.AccountInfo2;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.obnevio.R;
import com.obnevio.abtest.PlanType;
import com.obnevio.paywall.dialog.ABTestPayWallDialog;
import com.obnevio.paywall.dialog.FeatureDetail;

import app.image.ServiceLevel;
import kotlin.Pair;
import paywall.PayWallDiscountHelper;

import java.util.ArrayList;

public class TaskSubscriptionReminderDialogActivity extends BetterFragmentActivity implements View.OnClickListener {
    /**
     * Intent default for the type; 0 selects the list-count texts and the my_tasks_tasklist
     * source.
     */
    public static final int DEFAULT_TYPE = 0;
    /**
     * Package-private so the configurer, its callbacks and the static helpers can read it; set
     * once in onCreate before any of them run.
     */
    int payWallType = DEFAULT_TYPE;
    /**
     * Private and never changed in this class, so a positive-button click always starts the
     * upgrade before finishing.
     */
    private boolean autoUpgrade = true;
    /**
     * From the concern_close extra; when true, closing the dialog also posts a ClosePayWallEvent.
     */
    boolean concernClose = false;

    /**
     * Returns five of six feature rows in a fixed order, leaving out the one for the current type.
     * For type 1 the result is list count, linked note, linked reminder, repeat task and repeat
     * schedule.
     */
    static ArrayList<FeatureDetail> createPayWallItems(TaskSubscriptionReminderDialogActivity activity) {
        ArrayList<FeatureDetail> items = new ArrayList<>();
        FeatureDetail listCount = new FeatureDetail(R.drawable.ic_paywall_list_count,
                R.string.ab_test_paywall_list_count);
        FeatureDetail taskCount = new FeatureDetail(R.drawable.ic_paywall_task_count,
                R.string.ab_test_paywall_task_count);
        FeatureDetail linkedNote = new FeatureDetail(R.drawable.ic_paywall_linked_note,
                R.string.ab_test_paywall_linked_note);
        FeatureDetail linkedReminder = new FeatureDetail(R.drawable.ic_paywall_linked_reminder,
                R.string.ab_test_paywall_linked_reminder);
        FeatureDetail repeatTask = new FeatureDetail(R.drawable.ic_paywall_repeat_task,
                R.string.ab_test_paywall_repeat_task);
        FeatureDetail repeatSchedule = new FeatureDetail(R.drawable.ic_paywall_repeat_schedule,
                R.string.ab_test_paywall_repeat_schedule);
        items.add(listCount);
        items.add(taskCount);
        items.add(linkedNote);
        items.add(linkedReminder);
        items.add(repeatTask);
        items.add(repeatSchedule);
        // One item is left out depending on the pay wall type
        int payWallType = activity.payWallType;
        // Types 5 and 6 both drop the repeat-schedule row; type 3 and any unknown type drop the
        // linked-note row.
        if (payWallType == 0) {
            items.remove(listCount);
        } else if (payWallType == 1) {
            items.remove(taskCount);
        } else if (payWallType == 2) {
            items.remove(linkedReminder);
        } else if (payWallType == 4) {
            items.remove(repeatTask);
        } else if (payWallType == 5) {
            items.remove(repeatSchedule);
        } else if (payWallType == 6) {
            items.remove(repeatSchedule);
        } else {
            items.remove(linkedNote);
        }
        return items;
    }

    /**
     * Builds the dialog's title and subtitle for the current type. For types 0 and 1 the subtitle
     * depends on service level. BASIC and PLUS get a fixed text, PREMIUM gets a text formatted
     * with the stored Pro limit, and any other level keeps the empty starting value. Example: a
     * PREMIUM account on type 0 with taskListPayWallPro at 100 gets desc2 formatted with 100.
     */
    static Pair<String, String> getPayWallTitleAndDesc(TaskSubscriptionReminderDialogActivity activity) {
        ServiceLevel serviceLevel = activity.getAccount().getAccountInfo().getServiceLevel();
        // Read for every type, but only types 0 and 1 use them, and only for PREMIUM accounts.
        long listLimit = activity.getAccount().getStatsTracker().taskListPayWallPro.getValue();
        long taskLimit = activity.getAccount().getStatsTracker().taskPayWallPro.getValue();
        int payWallType = activity.payWallType;
        String desc = "";
        String title;
        if (payWallType == 0) {
            title = activity.getString(R.string.ab_test_paywall_list_count_title);
            switch (serviceLevel) {
                case BASIC:
                case PLUS:
                    desc = activity.getString(R.string.ab_test_paywall_list_count_title_desc1);
                    break;
                case PREMIUM:
                    desc = activity.getString(R.string.ab_test_paywall_list_count_title_desc2, listLimit);
                    break;
                default:
                    break;
            }
        } else if (payWallType == 1) {
            title = activity.getString(R.string.ab_test_paywall_task_count_title);
            switch (serviceLevel) {
                case BASIC:
                case PLUS:
                    desc = activity.getString(R.string.ab_test_paywall_task_count_title_desc1);
                    break;
                case PREMIUM:
                    desc = activity.getString(R.string.ab_test_paywall_task_count_title_desc2, taskLimit);
                    break;
                default:
                    break;
            }
        } else if (payWallType == 2) {
            title = activity.getString(R.string.ab_test_paywall_linked_reminder_title);
            desc = activity.getString(R.string.ab_test_paywall_linked_reminder_desc);
        } else if (payWallType == 4) {
            title = activity.getString(R.string.ab_test_paywall_repeat_task_title);
            desc = activity.getString(R.string.ab_test_paywall_repeat_task_desc);
        } else if (payWallType == 5) {
            title = activity.getString(R.string.ab_test_paywall_repeat_schedule_title);
            desc = activity.getString(R.string.ab_test_paywall_repeat_schedule_desc);
        } else if (payWallType == 6) {
            title = activity.getString(R.string.ab_test_paywall_month_view_title);
            desc = activity.getString(R.string.ab_test_paywall_month_view_desc);
        } else {
            title = activity.getString(R.string.ab_test_paywall_linked_note_title);
            desc = activity.getString(R.string.ab_test_paywall_linked_note_desc);
        }
        return new Pair<>(title, desc);
    }

    /**
     * Same type-to-branch mapping as getPayWallTitleAndDesc: types 0, 1, 2, 4, 5 and 6 have their
     * own logo, and anything else gets the linked-note logo.
     */
    static int getPayWallLogo(TaskSubscriptionReminderDialogActivity activity) {
        int payWallType = activity.payWallType;
        return payWallType == 0 ? R.drawable.ic_paywall_list_count_logo
                : payWallType == 1 ? R.drawable.ic_paywall_task_count_logo
                : payWallType == 2 ? R.drawable.ic_paywall_linked_reminder_logo
                : payWallType == 4 ? R.drawable.ic_paywall_repeat_task_logo
                : payWallType == 5 ? R.drawable.ic_paywall_repeat_schedule_logo
                : payWallType == 6 ? R.drawable.ic_paywall_month_view_logo : R.drawable.ic_paywall_linked_note_logo;
    }

    /**
     * Unlock title for the operate area, following the same mapping and fallback as the logo.
     */
    static String getUnlockTitle(TaskSubscriptionReminderDialogActivity activity) {
        int payWallType = activity.payWallType;
        return payWallType == 0 ? activity.getString(R.string.ab_test_paywall_list_count_unlock_title)
                : payWallType == 1 ? activity.getString(R.string.ab_test_paywall_task_count_unlock_title)
                : payWallType == 2 ? activity.getString(R.string.ab_test_paywall_linked_reminder_unlock_title)
                : payWallType == 4 ? activity.getString(R.string.ab_test_paywall_repeat_task_unlock_title)
                : payWallType == 5 ? activity.getString(R.string.ab_test_paywall_repeat_schedule_unlock_title)
                : payWallType == 6 ? activity.getString(R.string.ab_test_paywall_month_view_unlock_title)
                : activity.getString(R.string.ab_test_paywall_linked_note_unlock_title);
    }

    /**
     * Type 6 is the only type with its own operate text, plan, feature-link text and
     * feature-detail text. Every other type shares the default resource in each of these four
     * helpers.
     */
    static int getOperateDescId(TaskSubscriptionReminderDialogActivity activity) {
        return activity.payWallType == 6 ? R.string.ab_test_paywall_task_count_operate_desc_new
                : R.string.ab_test_paywall_task_count_operate_desc;
    }

    static PlanType getPlan(TaskSubscriptionReminderDialogActivity activity) {
        // Type 6 gets PLAN_B; all others get PLAN_C.
        return activity.payWallType == 6 ? PlanType.PLAN_B : PlanType.PLAN_C;
    }

    static int getCheckFeatureId(TaskSubscriptionReminderDialogActivity activity) {
        return activity.payWallType == 6 ? R.string.ab_test_paywall_list_check_feature_new
                : R.string.ab_test_paywall_list_check_feature;
    }

    static int getFeatureDetailDescId(TaskSubscriptionReminderDialogActivity activity) {
        return activity.payWallType == 6 ? R.string.ab_test_paywall_task_count_feature_detail_desc_new
                : R.string.ab_test_paywall_task_count_feature_detail_desc;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView comes first so base_layout exists for the findViewById call below.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subscription_reminder_dialog);
        // Without an intent the defaults stay: type 0 and concernClose false.
        if (getIntent() != null) {
            payWallType = getIntent().getIntExtra("pay_wall_type_extra", DEFAULT_TYPE);
            concernClose = getIntent().getBooleanExtra("concern_close", false);
        }
        // The layout is hidden; what the user sees is the alert or the dialog fragment shown
        // below.
        findViewById(R.id.base_layout).setVisibility(View.GONE);
        AccountInfo2 accountInfo = getAccount().getAccountInfo();
        // Accounts that already have the top level or pro privilege get no sales dialog. Types 0
        // and 1 show a non-cancelable alert whose only button dismisses it and finishes; every
        // other type finishes at once.
        if (accountInfo.isHighestLevel() || accountInfo.hasProPrivilege()) {
            if (payWallType == 0) {
                new ENAlertDialogBuilder(this).setCancelable(false)
                        .setMessage(R.string.ab_test_paywall_list_count_out_of_rank)
                        .setPositiveButton(R.string.ab_test_paywall_get, new ListCountOutOfRankListener(this)).show();
            } else if (payWallType == 1) {
                new ENAlertDialogBuilder(this).setCancelable(false)
                        .setMessage(R.string.ab_test_paywall_task_count_out_of_rank)
                        .setPositiveButton(R.string.ab_test_paywall_get, new TaskCountOutOfRankListener(this)).show();
            } else {
                finish();
            }
        } else {
            // The configurer must run before build so the dialog is created with all callbacks and
            // texts set; the tag names the fragment in the support fragment manager.
            ABTestDialogConfigurer configurer = new ABTestDialogConfigurer(this);
            ABTestPayWallDialog.Builder builder = new ABTestPayWallDialog.Builder();
            configurer.invoke(builder);
            builder.build().show(getSupportFragmentManager(), "ABTestPayWallDialog");
        }

        // Logged in every branch, including the one that finishes without showing anything.
        Tracker.trackEvent("task", "saw_upsell", getSourceName(), null);
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    public void onClick(View v) {
        // The positive button starts the upgrade while autoUpgrade holds and then finishes. Any
        // other clicked view only finishes, and on type 5 also logs dismissed_upsell for
        // repeat_schedule.
        if (v.getId() == R.id.positive_button) {
            if (autoUpgrade) {
                startUpgrade();
            }
            finish();
        } else {
            finish();
            if (payWallType == 5) {
                Tracker.trackEvent("paywall", "dismissed_upsell", "repeat_schedule", null);
            }
        }
    }

    /**
     * Also called by UpgradeClickAction. Logs accepted_upsell with the source, then starts the
     * intent built for ServiceLevel.PRO with that source and the current promotion code. The code
     * comes from the same task discount key that decides the dialog's discount label.
     */
    protected void startUpgrade() {
        String source = getSourceName();
        Tracker.trackEvent("task", "accepted_upsell", source, null);

        String promotionCode = PayWallDiscountHelper.getPromotionCode("paywall_discount_task");
        startActivity(com.clj.fastble.utils.EvernoteUtils.buildTierCarouselIntentWithSku(getAccount(), this, ServiceLevel.PRO, source, promotionCode, false));
    }

    /**
     * Source label used by every tracker event of this paywall and by the upgrade intent. Example:
     * type 4 gives my_task_repeat; type 3 or 7 gives my_task_linking.
     */
    final String getSourceName() {
        int payWallType = this.payWallType;
        if (payWallType == 0) {
            return "my_tasks_tasklist";
        } else if (payWallType == 1) {
            return "my_tasks_task";
        } else if (payWallType == 2) {
            return "my_task_reminder";
        } else if (payWallType == 4) {
            return "my_task_repeat";
        } else if (payWallType == 5) {
            return "repeat_schedule";
        } else if (payWallType == 6) {
            return "month_view";
        } else {
            return "my_task_linking";
        }
    }
}
