/*
 * Loads the promotion list for PromotionListActivity and reports through what codes sent to the
 * activity's handler. Code 2 covers a missing account, a null or empty list and any exception.
 * Code 3 comes from the refresh callback for a non-empty list, and code 1 is sent once the list is
 * non-null after the refresh call returns. When the account qualifies and the remote config
 * enables it, a banner built from config is put at the head of the list.
 */
package com.evernote.ui;

import android.os.Message;

import com.evernote.client.Account2;
import com.evernote.client.tracker.Tracker;

import app.config2.ConfigManager;
import app.marketing.PromotionManager;
import app.library.ui.MimeUtils;
import promotion.PromotionItem;

import org.json.JSONObject;

class PromotionFetchTask implements Runnable {

    final PromotionListActivity activity;

    PromotionFetchTask(PromotionListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            Account2 currentAccount = activity.getAccount();
            final Message failMessage = Message.obtain(activity.handler, 2);
            if (currentAccount != null) {

                // Both the callback and the code after this call inspect activity.promotionList,
                // so one fetch can send two messages, for example 3 from the callback and then 1.
                activity.promotionList = PromotionManager.refreshAndSavePromotionList(currentAccount, new PromotionManager.RefreshCallback() {
                    @Override
                    public void onFinished() {
                        if (activity.promotionList == null) {
                            // fetch error
                            BetterFragmentActivity.LOGGER.error("Promotions is empty or fetching error", null);
                            activity.handler.sendMessage(failMessage);
                        } else if (activity.promotionList.size() == 0) {
                            // no promotion list
                            activity.handler.sendMessage(failMessage);
                        } else {
                            final Message updateMessage = Message.obtain(activity.handler, 3);
                            activity.handler.sendMessage(updateMessage);
                        }
                    }
                });


                // All four checks must pass: promotions supported, the account neither opted out
                // nor ineligible, and promotions enabled in preferences. Otherwise the list is
                // left as fetched.
                if (MimeUtils.isPromotionSupported() &&
                        !this.activity.getAccount().getAccountInfo().isPromotionOptedOut() &&
                        this.activity.getAccount().getAccountInfo().isEligibleForPromotion() &&
                        PromotionPreferenceFragment.isPromotionEnabled()) {

                    PromotionItem banner = new PromotionItem();
                    String topbanner = ConfigManager.getInstance().getValue(
                            "promotion_top_activity", "");
                    // The config value must parse as a JSON object, or the catch sends code 2. A
                    // banner is added only when its enable flag is true, and index 0 puts it
                    // first.
                    JSONObject activityJson = new JSONObject(topbanner);
                    if (activityJson.optBoolean("enable")) {
                        banner.setBackGroundColor(activityJson.optString("backGroundColor"));
                        banner.setDueDate(activityJson.optString("dueDate"));
                        banner.setPageBannerUrl(activityJson.optString("pageBannerUrl"));
                        banner.setPageBannerX2Url(activityJson.optString("pageBannerX2Url"));
                        banner.setUrl(activityJson.optString("url"));
                        banner.setEventLabel(activityJson.optString("event_label"));
                        activity.promotionList.add(0, banner);
                    }
                    // Both tracker events are recorded whenever the four checks pass, whether or
                    // not the banner was enabled.
                    Tracker.trackEvent("2020_double_11_promotion","click_home_lottery_4","",null);
                    Tracker.trackEvent("2020_double_11_promotion", "show_home_lottery_6", "", null);
                }
            } else {
                activity.handler.sendMessage(failMessage);
            }
            // A null list sends code 2 here; any non-null list, even an empty one, sends code 1.
            if (activity.promotionList == null) {
                // fetch error
                BetterFragmentActivity.LOGGER.error("Promotions is empty or fetching error", null);
                activity.handler.sendMessage(failMessage);
            } else {
                // normal
                Message message = Message.obtain(activity.handler, 1);
                BetterFragmentActivity.LOGGER.error("PROMOTION Message send", null);
                activity.handler.sendMessage(message);
            }
        } catch (Exception exp) {
            exp.printStackTrace();
            BetterFragmentActivity.LOGGER.error("Promotions fetch error", null);
            Message fetchErrorMessage = Message.obtain(activity.handler, 2);
            activity.handler.sendMessage(fetchErrorMessage);
        }
    }
}
