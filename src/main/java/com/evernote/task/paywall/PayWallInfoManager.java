/*
 * Fetches the task paywall limits from the task server for the active account and hands them to
 * that account's long preferences. A process-wide singleton owns one Gson instance.
 * fetchPayWallInfo sends userId and the given authorization and only logs on failure. On success
 * it parses the body into PayWallInfo and passes each field, with its matching preference, through
 * a chain of PaymentUtils.getAccountSession calls. Only the four default-tier limits go through
 * replaceUnlimited, so a -1 there becomes Long.MAX_VALUE while every other field is passed as
 * received.
 */
package com.evernote.task.paywall;

import com.evernote.AppPrefs;
import com.evernote.client.Account2;
import com.evernote.paymentNew.PaymentUtils;
import com.evernote.task.model.PayWallInfo;
import com.evernote.task.util.TaskUtil;
import com.evernote.util.AccountUtils;
import com.google.gson.Gson;
import logging2.Logger2;

import interceptor.AppEventBusHolder;
import httprequest.ApiRequest;
import app.net.callback.ResponseHandler;

public class PayWallInfoManager {
    /**
     * volatile makes the instance written inside the lock visible to threads that take the
     * unsynchronized fast path in getInstance.
     */
    private volatile static PayWallInfoManager instance;
    private static final Logger2 LOGGER = Logger2.forClass(PayWallInfoManager.class);
    private Gson gson = new Gson();

    private PayWallInfoManager() {
    }

    public static PayWallInfoManager getInstance() {
        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner check stops two threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (PayWallInfoManager.class) {
                if (instance == null) {
                    instance = new PayWallInfoManager();
                }
            }
        }
        return instance;
    }

    /**
     * 拉取付费墙配置
     *
     * @param authorization authorization
     */
    public void fetchPayWallInfo(String authorization) {
        ApiRequest request = AppEventBusHolder.getInstance().newRequest();

        request.setUrl(TaskUtil.getBaseUrl() + "/third/tasks/sync/taskNewSyncPayWallInfo");
        // userId is the id of the account active when the request is built; this chain expects an
        // active account with account info.
        request.addParam("userId", String.valueOf(AccountUtils.accountManager().getActiveAccount().getAccountInfo().getAccountId()));
        request.addParam("authorization", authorization);

        request.execute(new ResponseHandler() {
            // Failures are only logged; nothing is handed to the preferences on this path.
            @Override
            public void onFailure(int statusCode, String errorMessage) {
                LOGGER.debug("Get pay wall info failed, statusCode: " + statusCode
                        + ", error message: " + errorMessage, null);
            }

            @Override
            public void onSuccess(int statusCode, String response) {
                LOGGER.debug("Get pay wall info success = " + response, null);
                // A malformed body makes Gson throw here. A body that parses to null, such as an
                // empty one, skips every step below.
                PayWallInfo payWallInfo = gson.fromJson(response, PayWallInfo.class);
                if (payWallInfo != null) {
                    // The account is looked up again when the response arrives, so the values go
                    // with whichever account is active then. This can differ from the account
                    // whose userId was sent.
                    Account2 account = AccountUtils.accountManager().getActiveAccount();
                    AppPrefs.LongPref collectFleCardDismissed = account.getStatsTracker().currentTaskAvailable;
                    // Each step hands one server value, plus the preference of the matching name,
                    // to getAccountSession and reads the next preference off its result. A
                    // Professional value goes with the Pro preference, for example
                    // taskPayWallProfessional with taskPayWallPro. The steps depend on each other
                    // in order, so moving or removing one shifts which preference the next value
                    // is paired with.
                    AppPrefs.LongPref showWorkChat = PaymentUtils.getAccountSession(payWallInfo.currentTaskAvailable,
                            collectFleCardDismissed, account).currentTaskListAvailable;
                    AppPrefs.LongPref gpsAndOrNetworkUseEnabled = PaymentUtils.getAccountSession(
                            payWallInfo.currentTaskListAvailable, showWorkChat, account).taskPayWallDefaultBasic;
                    // Default-tier values go through replaceUnlimited: a server
                    // taskPayWallDefaultBasic of -1 is passed on as Long.MAX_VALUE, while 30 stays
                    // 30.
                    AppPrefs.LongPref offlineNotebooksUpsellNotificationsReminderSet = PaymentUtils.getAccountSession(
                            replaceUnlimited(payWallInfo.taskPayWallDefaultBasic), gpsAndOrNetworkUseEnabled,
                            account).taskPayWallDefaultPlus;
                    AppPrefs.LongPref freeTrialInterstitialShown = PaymentUtils.getAccountSession(
                            replaceUnlimited(payWallInfo.taskPayWallDefaultPlus),
                            offlineNotebooksUpsellNotificationsReminderSet, account).taskPayWallDefaultPremium;
                    AppPrefs.LongPref xgClickAllowNotificationDialog = PaymentUtils.getAccountSession(
                            replaceUnlimited(payWallInfo.taskPayWallDefaultPremium), freeTrialInterstitialShown,
                            account).taskPayWallDefaultPro;
                    AppPrefs.LongPref openidShowAssociateSuccess = PaymentUtils.getAccountSession(
                            replaceUnlimited(payWallInfo.taskPayWallDefaultProfessional),
                            xgClickAllowNotificationDialog, account).taskPayWallBasic;
                    // From here on, values are passed unchanged, so a -1 for a per-tier limit
                    // stays -1.
                    AppPrefs.LongPref sendCrashesOnStartup = PaymentUtils.getAccountSession(payWallInfo.taskPayWallBasic,
                            openidShowAssociateSuccess, account).taskPayWallPlus;
                    AppPrefs.LongPref notifiedUserForciblySignedOut = PaymentUtils.getAccountSession(
                            payWallInfo.taskPayWallPlus, sendCrashesOnStartup, account).taskPayWallPremium;
                    AppPrefs.LongPref offlineNbUpsellOnNbOpenShown = PaymentUtils.getAccountSession(
                            payWallInfo.taskPayWallPremium, notifiedUserForciblySignedOut,
                            account).taskPayWallPro;
                    AppPrefs.LongPref xgMessageNotificationEnabled = PaymentUtils.getAccountSession(
                            payWallInfo.taskPayWallProfessional, offlineNbUpsellOnNbOpenShown,
                            account).taskListPayWallBasic;
                    AppPrefs.LongPref remindClipperEnabled = PaymentUtils.getAccountSession(
                            payWallInfo.taskListPayWallBasic, xgMessageNotificationEnabled, account).taskListPayWallPlus;
                    AppPrefs.LongPref xgBindAccount = PaymentUtils.getAccountSession(payWallInfo.taskListPayWallPlus,
                            remindClipperEnabled, account).taskListPayWallPremium;
                    AppPrefs.LongPref offlineNotebooksUpsellActivatedFor3rdNb = PaymentUtils.getAccountSession(
                            payWallInfo.taskListPayWallPremium, xgBindAccount,
                            account).taskListPayWallPro;
                    AppPrefs.LongPref offlineNotebooksUpsellSeen = PaymentUtils.getAccountSession(
                            payWallInfo.taskListPayWallProfessional, offlineNotebooksUpsellActivatedFor3rdNb,
                            account).taskRepeatPayWallBasic;
                    AppPrefs.LongPref richTextToolbarEnabled = PaymentUtils.getAccountSession(
                            payWallInfo.repeatTaskPayWallBasic, offlineNotebooksUpsellSeen, account).taskRepeatPayWallPlus;
                    AppPrefs.LongPref widgetDialogShown = PaymentUtils.getAccountSession(payWallInfo.repeatTaskPayWallPlus,
                            richTextToolbarEnabled, account).taskRepeatPayWallPremium;
                    AppPrefs.LongPref widgetHintShown = PaymentUtils.getAccountSession(
                            payWallInfo.repeatTaskPayWallPremium, widgetDialogShown, account).taskRepeatPayWallPro;
                    AppPrefs.LongPref pronunciationCreated = PaymentUtils.getAccountSession(
                            payWallInfo.repeatTaskPayWallProfessional, widgetHintShown, account).scheduleRepeatPayWallBasic;
                    AppPrefs.LongPref huaweiPenkitEnable = PaymentUtils.getAccountSession(
                            payWallInfo.repeatSchedulePayWallBasic, pronunciationCreated, account).scheduleRepeatPayWallPlus;
                    AppPrefs.LongPref handwritingFirstShow = PaymentUtils.getAccountSession(
                            payWallInfo.repeatSchedulePayWallPlus, huaweiPenkitEnable, account).scheduleRepeatPayWallPremium;
                    // The last value, repeatSchedulePayWallProfessional, is set directly on the
                    // scheduleRepeatPayWallPro preference returned by the final step.
                    PaymentUtils.getAccountSession(payWallInfo.repeatSchedulePayWallPremium, handwritingFirstShow,
                            account).scheduleRepeatPayWallPro
                            .set(payWallInfo.repeatSchedulePayWallProfessional);
                }
            }
        });
    }

    /**
     * 处理返回的不限额。
     *
     * @param num long
     * @return 会把-1返回成 Long.MAX_VALUE,其它正常返回。
     */
    long replaceUnlimited(long num) {
        // Only exactly -1 is mapped; other negatives such as -2, and zero, pass through unchanged.
        return num == -1 ? Long.MAX_VALUE : num;
    }

}
