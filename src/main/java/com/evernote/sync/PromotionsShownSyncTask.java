/*
 * A sync task that carries a list of promotion ids and an account's user id through its JSON form.
 * When run, it refreshes the stored marketing, regular and top cards and the coupon promotion,
 * then sends the shown ids. constructJSON writes the two keys onto the JSON the base class has
 * already seeded with its retry count, and initArgsFromJSONInternal reads them back and turns the
 * user id into an account.
 */
package com.evernote.sync;

import com.evernote.client.Account2;
import com.evernote.util.AccountUtils;
import com.obnevio.coupon.controller.CouponPromotionController;

import app.marketing.PromotionManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PromotionsShownSyncTask extends SyncTask {
    private static final String KEY_PROMOTION_IDS = "KEY_PROMOTION_IDS";
    private static final String KEY_USER_ID = "KEY_USER_ID";

    private Account2 mAccount;
    private List<String> mPromotionIds;

    /**
     * Static so a caller can build the JSON for a new task before creating it. An exception here,
     * such as from a null id list, is swallowed and leaves json with whatever keys were already
     * written.
     */
    public static JSONObject constructJSON(JSONObject json, List<String> promotionIds, Account2 account) {
        try {
            JSONArray jsonArray = new JSONArray();
            for (String s : promotionIds) {
                jsonArray.put(s);
            }
            json.put(KEY_PROMOTION_IDS, jsonArray);
            json.put(KEY_USER_ID, account.getUserId());
        } catch (Exception e) {
        }
        return json;
    }

    /**
     * The base constructor calls initArgsFromJSONInternal, and because the two fields have no
     * initializers, the values set during super(json) are kept.
     */
    public PromotionsShownSyncTask(JSONObject json) {
        super(json);
    }

    @Override
    public JSONObject convertArgsToJSONInternal(JSONObject json) {
        return constructJSON(json, mPromotionIds, mAccount);
    }

    @Override
    public void initArgsFromJSONInternal(JSONObject json) {
        try {
            JSONArray jsonArray = json.getJSONArray(KEY_PROMOTION_IDS);
            // If either key is missing, the exception is swallowed and both fields stay null.
            int userId = json.getInt(KEY_USER_ID);
            mAccount = AccountUtils.accountManager().getAccountById(userId);
            mPromotionIds = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); ++i) {
                mPromotionIds.add(jsonArray.getString(i));
            }
        } catch (Exception e) {
        }
    }

    @Override
    public boolean runTaskInternal() {
        PromotionManager.refreshAndSaveMarketingCard(mAccount);
        PromotionManager.refreshAndSaveCard(mAccount);
        PromotionManager.refreshAndSaveTopCard(mAccount);
        CouponPromotionController.INSTANCE.refreshAndSavePromotion();
        // Success depends only on the shown-promotions call returning non-null, and the four
        // refreshes before it do not affect the result.
        return PromotionManager.promotionsShownSync(mAccount, mPromotionIds) != null;
    }
}
