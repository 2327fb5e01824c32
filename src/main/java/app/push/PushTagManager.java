/*
 * Keeps the device's push tags in line with the account, using three tag groups: service level,
 * business type and pay method. The pay-method and service-level updates delete every other tag of
 * their group and then set the chosen one, so one tag per group is left afterward. The business
 * update deletes the other business tag and sets the chosen one, which has the same effect with
 * only two tags. clearPushTags deletes all three groups outright. Every call goes through
 * XGPushManager with the application context.
 */
package app.push;

import com.evernote.Evernote;
import com.evernote.client.Account2;
import com.evernote.util.StringUtils2;
import com.tencent.android.tpush.XGPushManager;

import app.image.ServiceLevel;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * 推送tags调用的方法
 */

public class PushTagManager {

    /**
     * Tag groups used for deletion; a tag value that is missing from its array would never be
     * removed when the group switches to another value.
     */
    private static final String[] SERVICE_LEVELS = {"BASIC", "PLUS", "PREMIUM", "OTHERS"};
    private static final String[] BUSINESS_TYPES = {"BUSINESS_COMPANY", "BUSINESS_PERSONAL"};

    private static final String[] PAY_METHODS = {"ALIPAY_R", "ALIPAY", "ALIPAY_P", "ALIPAY_D", "WXPAY_R", "WXPAY", "ITUNES", "ITUNES_X"};

    public static void clearPushTags() {
        // 删除之前所有的tag
        final Set<String> serviceLevelSet = new HashSet<>(Arrays.asList(SERVICE_LEVELS));
        // The string argument is an operation name sent along with the deletion, with one fixed
        // name per group.
        XGPushManager.deleteTags(Evernote.getAppContext(), "deleteServiceLevel", serviceLevelSet);

        final Set<String> businessTypeSet = new HashSet<>(Arrays.asList(BUSINESS_TYPES));
        XGPushManager.deleteTags(Evernote.getAppContext(), "deleteBusinessAccount", businessTypeSet);

        final Set<String> payMethodTypeSet = new HashSet<>(Arrays.asList(PAY_METHODS));
        XGPushManager.deleteTags(Evernote.getAppContext(), "deletePayMethod", payMethodTypeSet);
    }

    /**
     * Acts only for business users, so other accounts keep whatever business tag they already had.
     * An expired account gets BUSINESS_COMPANY and an active one gets BUSINESS_PERSONAL, and each
     * choice deletes the other tag first.
     */
    public static void updateBusinessTag(Account2 account) {
        if (account.getAccountInfo().isBusinessUser()) {
            if (account.isExpired()) {
                final String businessTag = "BUSINESS_PERSONAL";
                XGPushManager.deleteTag(Evernote.getAppContext(), businessTag);

                final String business = "BUSINESS_COMPANY";
                XGPushManager.setTag(Evernote.getAppContext(), business);
            } else {
                final String businessTag = "BUSINESS_COMPANY";
                XGPushManager.deleteTag(Evernote.getAppContext(), businessTag);

                final String business = "BUSINESS_PERSONAL";
                XGPushManager.setTag(Evernote.getAppContext(), business);
            }
        }
    }

    /**
     * A null or empty pay method leaves the pay tags untouched. For example, WXPAY_R maps to
     * itself, so the other seven PAY_METHODS tags are deleted and WXPAY_R is set; an unlisted
     * value such as CARD ends up as ITUNES_X.
     */
    public static void updatePayMethodTag(Account2 account) {
        final String payMethodUpdate = "ALIPAY";
        String tagWillAdd = "";
        final String payMethod = account.getAccountInfo().getPayMethod();
        if (StringUtils2.isEmpty(payMethod)) {
            return;
        }

        switch (payMethod) {
            case "ALIPAY_R":
                tagWillAdd = "ALIPAY_R";
                break;
            case "ALIPAY":
                tagWillAdd = payMethodUpdate;
                break;
            case "ALIPAY_P":
                tagWillAdd = "ALIPAY_P";
                break;
            case "ALIPAY_D":
                tagWillAdd = "ALIPAY_D";
                break;
            case "WXPAY":
                tagWillAdd = "WXPAY";
                break;
            case "WXPAY_R":
                tagWillAdd = "WXPAY_R";
                break;
            case "ITUNES":
                tagWillAdd = "ITUNES";
                break;
            case "OTHERS":
            // OTHERS and any unlisted value get "ITUNES_X", the pay group's tag for them ("OTHERS"
            // is a service-level tag), so tagWillAdd is never empty below.
            default:
                tagWillAdd = "ITUNES_X";
                break;
        }

        if (!StringUtils2.isEmpty(tagWillAdd)) {
            // The group is copied into a HashSet and the chosen tag is dropped from the copy, so
            // the deletion call cannot remove the tag that is set right after it.
            final Set<String> payMethodTypeSet = new HashSet<>(Arrays.asList(PAY_METHODS));
            payMethodTypeSet.remove(tagWillAdd);
            XGPushManager.deleteTags(Evernote.getAppContext(), "deletePayMethod", payMethodTypeSet);
            XGPushManager.setTag(Evernote.getAppContext(), tagWillAdd);
        }
    }

    /**
     * A null level leaves the tags untouched; every enum value other than BASIC, PLUS and PREMIUM
     * is tagged as OTHERS.
     */
    public static void updateServiceLevelTag(ServiceLevel serviceLevel) {
        if (serviceLevel == null) {
            return;
        }
        String tagWillAdd = "";
        switch (serviceLevel) {
            case BASIC:
                tagWillAdd = "BASIC";
                break;
            case PLUS:
                tagWillAdd = "PLUS";
                break;
            case PREMIUM:
                tagWillAdd = "PREMIUM";
                break;
            default:
                tagWillAdd = "OTHERS";
                break;
        }
        if (!StringUtils2.isEmpty(tagWillAdd)) {
            final Set<String> serviceLevelSet = new HashSet<>(Arrays.asList(SERVICE_LEVELS));
            serviceLevelSet.remove(tagWillAdd);
            XGPushManager.deleteTags(Evernote.getAppContext(), "deleteServiceLevel", serviceLevelSet);

            XGPushManager.setTag(Evernote.getAppContext(), tagWillAdd);
        }
    }
}
