/*
 * Builds the feature lists that the tier and upsell screens show for the basic, plus, premium and
 * pro service levels, and answers lookups against them. A static initializer fills every list and
 * the three per-level key maps once, at class load, from the current account's region flag and
 * several ConfigManager values, so later changes to those inputs are not picked up. Getters hand
 * out lists passed through CollectionUtil.copyList, and moveFeatureToFront reorders whatever list
 * it receives in place. Many TierFeature instances are added to several lists, so a change to one
 * entry's fields shows up in every tier that holds it.
 */
package com.evernote.tiers;

import android.text.TextUtils;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.config2.ConfigManager;
import app.image.ServiceLevel;
import com.evernote.Evernote;
import com.evernote.client.gtm.tests.TiersNoPlusTest;
import com.evernote.util.AccountUtils;
import com.evernote.util.CollectionUtil;
import com.obnevio.R;
import com.obnevio.home.constants.SuperVipConfig;
import com.obnevio.home.constants.VipType;
import com.obnevio.utils.GsonUtils;

import logging2.Logger2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import static app.image.ServiceLevel.BASIC;
import static app.image.ServiceLevel.PLUS;
import static app.image.ServiceLevel.PREMIUM;

public class TierFeatures {
    /**
     * Used only for warnings when a lookup gets a null level, an empty key, or ends with an empty
     * list.
     */
    protected static final Logger2 LOG = Logger2.forTag(TierFeatures.class.getSimpleName());

    /**
     * Ordered display list for the basic level, filled only in the static block; its order is the
     * on-screen order, and moveFeatureToFront changes only the one entry that matches.
     */
    private static List<TierFeature> basicFeatures = new ArrayList<>();

    private static List<TierFeature> plusFeatures = new ArrayList<>();

    private static List<TierFeature> premiumFeatures = new ArrayList<>();

    private static List<TierFeature> proFeatures = new ArrayList<>();

    /**
     * Key-to-feature map for basic and for any level without its own map (see getFeatureByKey);
     * the three maps hold the same nine keys with the same ServiceLevel values and differ only in
     * some string resources.
     */
    private static Map<String, TierFeature> basicFeatureByKey = new HashMap<>();

    private static Map<String, TierFeature> plusFeatureByKey = new HashMap<>();

    private static Map<String, TierFeature> premiumFeatureByKey = new HashMap<>();

    /**
     * Read once at class load: when TiersNoPlusTest.disablePlusTier() is true the array has two
     * entries, otherwise four, so index 1 is the plus blue in one layout and the premium green in
     * the other, and callers must not assume fixed positions.
     */
    public static final int[] tierColorResIds = !TiersNoPlusTest.disablePlusTier()
            ? new int[]{R.color.basic_tier_gray, R.color.plus_tier_blue, R.color.premium_tier_green, R.color.pro_tier_ship_gray} :
             new int[]{R.color.basic_tier_gray, R.color.premium_tier_green};

    /**
     * Ten fixed upsell entries wrapped as unmodifiable; they pass -1 where other entries pass a
     * description and a puck_ resource. Because the wrapper rejects changes, getUpsellFeatures
     * copies it into a new ArrayList before reordering.
     */
    public static final List<TierFeature> upsellFeatures = Collections.unmodifiableList(new ArrayList<TierFeature>() {{
        add(new TierFeature("DEVICE_COUNT", R.string.unlimited_device_count_upsell, -1, -1, BASIC));
        add(new TierFeature("QUOTA_LEVEL", R.string.basic_quota_upsell, -1, -1, BASIC));
        add(new TierFeature("OFFLINE", R.string.offline_access_upsell, -1, -1, PLUS));
        add(new TierFeature("EMAIL", R.string.save_email, -1, -1, PLUS));
        add(new TierFeature("SEARCH", R.string.search_feature_upsell, -1, -1, PREMIUM));
        add(new TierFeature("PRESENTATION", R.string.presentation_feature_upsell, -1, -1, PREMIUM));
        add(new TierFeature("ANNOTATE_PDFS", R.string.annotation_feature, -1, -1, PREMIUM));
        add(new TierFeature("SCAN_BIZ_CARDS", R.string.scan_biz_cards_feature, -1, -1, PREMIUM));
        add(new TierFeature("NOTE_VERSIONING", R.string.note_versioning_feature, -1, -1, PREMIUM));
        add(new TierFeature("CONTEXT", R.string.context_feature, -1, -1, PREMIUM));
    }});

    /**
     * Basic's DEVICE_COUNT entry; it shares that key with plusDeviceFeature and
     * premiumDeviceFeature, so a lookup or a moveFeatureToFront on "DEVICE_COUNT" finds whichever
     * variant is in the list being searched.
     */
    private static TierFeature syncFeature = new TierFeature("DEVICE_COUNT", R.string.sync_feature,
            R.string.sync_description, R.string.puck_laptop_mobile);

    private static TierFeature plusDeviceFeature = new TierFeature("DEVICE_COUNT", R.string.unlimited_device_count,
            R.string.unlimited_device_count_description, R.string.puck_laptop_mobile_plus);

    /**
     * Built from the same arguments as plusDeviceFeature but a separate object; it is added to
     * both the premium and the pro lists.
     */
    private static TierFeature premiumDeviceFeature = new TierFeature("DEVICE_COUNT", R.string.unlimited_device_count,
            R.string.unlimited_device_count_description, R.string.puck_laptop_mobile_plus);

    /**
     * One of the gift entries; it joins a tier's list only when showSuperVip is true and the
     * matching SuperVipConfig gift check for that tier's VipType returns true.
     */
    private static TierFeature lightNoteFeature = new TierFeature("LIGHT_NOTE",
            R.string.tier_feature_light_note_title, R.string.tier_feature_light_note_description,
            R.string.puck_light_note, ServiceLevel.PLUS,true, R.string.tier_feature_light_note_subtitle);
    /**
     * Gift entry gated the same way as lightNoteFeature, through isKollectorGift.
     */
    private static TierFeature kollectorFeature = new TierFeature("KOLLECTOR",
            R.string.tier_feature_kollector_title, R.string.tier_feature_kollector_description,
            R.string.puck_kollector, ServiceLevel.PREMIUM,true, R.string.tier_feature_light_note_subtitle);
    /**
     * Gift entry gated through isEverTimeGift for each tier.
     */
    private static TierFeature everTimeFeature = new TierFeature("EVER_TIME",
            R.string.tier_feature_ever_time_title, R.string.tier_feature_ever_time_description,
            R.string.puck_ever_time, ServiceLevel.PRO,true, R.string.tier_feature_light_note_subtitle);
    /**
     * Gift entry gated through isEverMindGift for each tier.
     */
    private static TierFeature everMindFeature = new TierFeature("EVER_MIND",
            R.string.tier_feature_ever_mind_title, R.string.tier_feature_ever_mind_description,
            R.string.puck_ever_mind, ServiceLevel.PRO,true, R.string.tier_feature_light_note_subtitle);

    /**
     * Gift entry that is only checked for VipType.PRO, so it can appear in the pro list alone.
     */
    private static TierFeature verseFeature = new TierFeature("VERSE",
            R.string.tier_feature_verse_title, R.string.tier_feature_verse_description,
            R.string.puck_verse, ServiceLevel.PRO,true, R.string.tier_feature_light_note_subtitle);
    /**
     * Added only to the pro list, and only when showSuperVip is true.
     */
    private static TierFeature longPictureFeature = new TierFeature("LONG_PICTURE",
            R.string.tier_feature_long_picture,R.string.tier_feature_long_picture_desc,
            R.string.puck_long_image,true);
    /**
     * Added to the premium and pro lists when showSuperVip is true.
     */
    private static TierFeature recommendMaterialFeature = new TierFeature("RECOMMEND_MATERIAL",
            R.string.tier_feature_recommend_material, R.string.tier_feature_recommend_material_desc,
            R.string.puck_library,true);
    /**
     * One instance shared by up to four lists: basic adds it when isEnTier is true, and plus,
     * premium and pro add it when showSuperVip is true.
     */
    private static TierFeature customFontFeature = new TierFeature("CUSTOM_FONT_TABLE", R.string.tier_feature_custom_font,
            R.string.tier_feature_custom_font_desc,R.string.puck_custom_color, true);

    /**
     * Shared across tiers under the same conditions as customFontFeature.
     */
    private static TierFeature customBackgroundFeature = new TierFeature("CUSTOM_BACKGROUND", R.string.tier_feature_img_bg,
            R.string.tier_feature_img_bg_desc,R.string.puck_custom_background, true);

    /**
     * Config key for the flag that trims the basic list; the static block passes true as its
     * default.
     */
    private static String simplifyTierPrivilegeKey = "simplify_basic_plus_tier_privilege";
    private static String aiLimitCountKey = "ai_limit_count_show";
    /**
     * JSON default for the aiLimitCountKey config value, with one boolean per tier name; the
     * static block parses whichever string it gets into a HashMap.
     */
    private static String defaultVipConfigJson = "{" +
            "\"basic\":false," +
            "\"plus\":false," +
            "\"premium\":true," +
            "\"pro\":true," +
            "\"svip\":true" +
            "}";

    static {

        // Features created here exist only inside the lists; several (passcode, share, email,
        // clipper, multi-platform, offline) are the same object in several tiers.
        TierFeature passcodeFeature = new TierFeature("PASSCODE", R.string.passcode,
                R.string.passcode_description, R.string.puck_skittles_lock);
        TierFeature shareFeature = new TierFeature("SHARE", R.string.sharing_feature,
                R.string.sharing_description, R.string.puck_shared);
        TierFeature emailFeature = new TierFeature("EMAIL", R.string.save_email,
                R.string.save_email_description, R.string.puck_forward_email);
        TierFeature clipperFeature = new TierFeature("CLIPPER", R.string.clipper_feature,
                R.string.clipper_description, R.string.puck_clipper);
        TierFeature templateFeature = new TierFeature("TEMPLATE", R.string.custom_templates,
                R.string.custom_templates_description, R.string.puck_custom_template, true);
        TierFeature multiPlatformFeature = new TierFeature("MULTI_PLATFORM", R.string.platforms, R.string.platforms_description, R.string.puck_evernote_logo);
        TierFeature ralveRixFeature = new TierFeature("EVER_PEN", R.string.ever_pen, R.string.ever_pen_description, R.string.puck_ever_pen, false);
        TierFeature everScanFeature = new TierFeature("EVER_SCAN", R.string.ever_scan, R.string.ever_scan_description, R.string.puck_ever_scan, false);
        
        TierFeature noAdsFeature = new TierFeature("NO_ADS", R.string.no_ads, R.string.no_ads_description, R.string.puck_ads);

        TierFeature offlineFeature = new TierFeature("OFFLINE", R.string.offline_access,
                R.string.offline_description, R.string.puck_offline_notebook);
        TierFeature cooperationSpaceFeature = new TierFeature("COOPERATION_SPACE",
                R.string.cooperation_space_feature, R.string.cooperation_space_description, R.string.puck_cooperation_space, false);
        TierFeature moreCooperationSpaceSizeFeature = new TierFeature("MORE_COOPERATION_SPACE_SIZE",
                R.string.cooperation_space_size_feature, R.string.cooperation_space_size_description, R.string.puck_cooperation_space, false);
        TierFeature proTaskFeature = new TierFeature("PRO_TASK",
                R.string.pro_task_feature, R.string.pro_task_feature_description, R.string.puck_task_pro, true);
        // Three SUPER_NOTE variants share one key; the plus list reuses this basic variant while
        // premium and pro each get their own.
        TierFeature pelteLioBasicFeature = new TierFeature("SUPER_NOTE",
                R.string.peltelio_basic, R.string.peltelio_basic_description, R.string.puck_super_note, true);
        TierFeature pelteLioPremiumFeature = new TierFeature("SUPER_NOTE",
                R.string.peltelio_premium, R.string.peltelio_premium_description, R.string.puck_super_note, true);
        TierFeature pelteLioProFeature = new TierFeature("SUPER_NOTE",
                R.string.peltelio_pro, R.string.peltelio_pro_description, R.string.puck_super_note, true);
        // Created with false, but its visible field is overwritten at the assignment below before
        // anything reads it.
        TierFeature pelteLioTemplateBasicFeature = new TierFeature("SUPER_NOTE_TEMPLATE",
                R.string.peltelio_template_basic, R.string.peltelio_template_basic_description, R.string.puck_super_note_template, false);
        TierFeature pelteLioTemplatePlusFeature = new TierFeature("SUPER_NOTE_TEMPLATE",
                R.string.peltelio_template_plus, R.string.peltelio_template_plus_description, R.string.puck_super_note_template, true);
        TierFeature pelteLioTemplatePremiumFeature = new TierFeature("SUPER_NOTE_TEMPLATE",
                R.string.peltelio_template_premium, R.string.peltelio_template_premium_description, R.string.puck_super_note_template, true);
        TierFeature pelteLioTemplateProFeature = new TierFeature("SUPER_NOTE_TEMPLATE",
                R.string.peltelio_template_pro, R.string.peltelio_template_pro_description, R.string.puck_super_note_template, true);
        TierFeature privateLockFeature = new TierFeature("PRIVATE_LOCK", R.string.private_lock_paywall_pro,
                R.string.private_lock_paywall_pro_description, R.string.puck_private_lock, true);

        // Everything below runs on first use of the class; it needs an account from AccountUtils
        // at that moment, and any exception thrown here surfaces as ExceptionInInitializerError,
        // leaving the class unusable for the rest of the process.
        Map aiLimitCountMap;
        // Read through getAccountInfo(); it gates the gift entries and every region-specific block
        // for plus, premium and pro.
        boolean showSuperVip = com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().isChinaAccount();
        boolean simplifyTierPrivilege = ConfigManager.getInstance().getValue(simplifyTierPrivilegeKey, true);
        String aiLimitCountJson = ConfigManager.getInstance().getValue(aiLimitCountKey, defaultVipConfigJson);
        aiLimitCountMap = GsonUtils.fromJson(aiLimitCountJson, HashMap.class);

        basicFeatures.add(syncFeature);

        TierFeature basicQuotaFeature = new TierFeature("QUOTA_LEVEL", R.string.basic_quota,
                R.string.basic_quota_description, R.string.puck_super_size_uploads);
        basicFeatures.add(basicQuotaFeature);

        // With the simplify flag off, basic also shows the basic SUPER_NOTE entry and, further
        // down, OCR_IMAGE, multi-platform, clipper, share and passcode.
        if(!simplifyTierPrivilege){
            basicFeatures.add(pelteLioBasicFeature);
        }

        // The entry is always in the basic list and only its visible flag follows the simplify
        // setting; containsFeatureKey matches on key alone, so serviceLevelContainsFeature(BASIC,
        // "SUPER_NOTE_TEMPLATE") is true even when it is hidden.
        pelteLioTemplateBasicFeature.visible = simplifyTierPrivilege ? false:true;

        basicFeatures.add(pelteLioTemplateBasicFeature);

        // Read through getInfo(), separately from showSuperVip, and used only for the basic OCR,
        // font and background entries.
        boolean isEnTier = !AccountUtils.accountManager().getAccount().getInfo().isChinaAccount();
        if (isEnTier) {
            TierFeature basicOcrFeature = new TierFeature("OCR", R.string.basic_ocr,
                    R.string.basic_ocr_description, R.string.puck_ocr);
            basicFeatures.add(basicOcrFeature);
            basicFeatures.add(customFontFeature);
            basicFeatures.add(customBackgroundFeature);
        }

        if(!simplifyTierPrivilege){
            TierFeature ocrImageFeature = new TierFeature("OCR_IMAGE", R.string.text_in_images,
                    R.string.text_in_images_description, R.string.puck_image_search);
            basicFeatures.add(ocrImageFeature);
            basicFeatures.add(multiPlatformFeature);
            basicFeatures.add(clipperFeature);
            basicFeatures.add(shareFeature);
            basicFeatures.add(passcodeFeature);
        }

        // The gift checks run before anything else is added, so any gift entries that pass lead
        // the plus list in this order: light note, kollector, ever time, ever mind.
        if (showSuperVip && SuperVipConfig.INSTANCE.isNoteItGift(VipType.PLUS)) {
            plusFeatures.add(lightNoteFeature);
        }

        if (showSuperVip && SuperVipConfig.INSTANCE.isKollectorGift(VipType.PLUS)) {
            plusFeatures.add(kollectorFeature);
        }

        if (showSuperVip && SuperVipConfig.INSTANCE.isEverTimeGift(VipType.PLUS)) {
            plusFeatures.add(everTimeFeature);
        }

        if (showSuperVip && SuperVipConfig.INSTANCE.isEverMindGift(VipType.PLUS)) {
            plusFeatures.add(everMindFeature);
        }

        // Unconditional core of the plus list: device, quota, the basic SUPER_NOTE variant and the
        // plus template variant, in that order.
        plusFeatures.add(plusDeviceFeature);
        TierFeature plusQuotaFeature = new TierFeature("QUOTA_LEVEL", R.string.plus_quota,
                R.string.plus_quota_description, R.string.puck_super_size_uploads);
        plusFeatures.add(plusQuotaFeature);
        plusFeatures.add(pelteLioBasicFeature);
        plusFeatures.add(pelteLioTemplatePlusFeature);

        // OCR_IMAGES_PDF is added only here, so it belongs to the plus list but never to premium;
        // getRequiredServiceLevel depends on that difference.
        if (showSuperVip) {
            TierFeature plusOcrFeature = new TierFeature("OCR", R.string.plus_ocr,
                    R.string.plus_ocr_description, R.string.puck_ocr);
            plusFeatures.add(plusOcrFeature);
            plusFeatures.add(customFontFeature);
            plusFeatures.add(customBackgroundFeature);

            TierFeature ocrImagesPdfFeature = new TierFeature("OCR_IMAGES_PDF", R.string.plus_ocr_letter,
                    R.string.plus_ocr_letter_description, R.string.puck_image_search);
            plusFeatures.add(ocrImagesPdfFeature);
        }

        plusFeatures.add(multiPlatformFeature);
        
        // Placed between multi-platform and offline, so the display order shifts depending on
        // showSuperVip.
        if (showSuperVip) {
            plusFeatures.add(ralveRixFeature);
            plusFeatures.add(everScanFeature);
        }
            
        plusFeatures.add(offlineFeature);
        plusFeatures.add(clipperFeature);
        plusFeatures.add(emailFeature);

        TierFeature emailCsFeature = new TierFeature("EMAIL_CS", R.string.email_cs,
                R.string.email_cs_description, R.string.puck_premium_support);
        plusFeatures.add(emailCsFeature);
        plusFeatures.add(shareFeature);
        plusFeatures.add(passcodeFeature);

        // Read once per tier (here, and again for premium and pro), each time with false as the
        // default.
        if (ConfigManager.getInstance().getValue("showAdsInPricingTier", false)) {
            plusFeatures.add(noAdsFeature);
        }

        // Premium gift checks use VipType.PRE and, as for plus, run first so any passing gifts
        // head the list.
        if (showSuperVip && SuperVipConfig.INSTANCE.isNoteItGift(VipType.PRE)) {
            premiumFeatures.add(lightNoteFeature);
        }

        if (showSuperVip && SuperVipConfig.INSTANCE.isKollectorGift(VipType.PRE)) {
            premiumFeatures.add(kollectorFeature);
        }

        if (showSuperVip && SuperVipConfig.INSTANCE.isEverTimeGift(VipType.PRE)) {
            premiumFeatures.add(everTimeFeature);
        }

        if (showSuperVip && SuperVipConfig.INSTANCE.isEverMindGift(VipType.PRE)) {
            premiumFeatures.add(everMindFeature);
        }

        premiumFeatures.add(premiumDeviceFeature);
        TierFeature premiumQuotaFeature = new TierFeature("QUOTA_LEVEL", R.string.premium_quota,
                R.string.premium_quota_description, R.string.puck_super_size_uploads);
        premiumFeatures.add(premiumQuotaFeature);
        premiumFeatures.add(pelteLioPremiumFeature);
        premiumFeatures.add(pelteLioTemplatePremiumFeature);
        // Task, OCR, recommended material, font and background entries for premium appear only
        // when showSuperVip is true.
        if (showSuperVip) {
            TierFeature premiumTaskListFeature = new TierFeature("TASK_LIST_COUNT", R.string.premium_task_list,
                    R.string.premium_task_list_description, R.string.puck_task_list, true);
            premiumFeatures.add(premiumTaskListFeature);
            TierFeature premiumTaskFeature = new TierFeature("TASK_COUNT", R.string.premium_task,
                    R.string.premium_task_description, R.string.puck_task, true);
            premiumFeatures.add(premiumTaskFeature);
            TierFeature premiumOcrFeature = new TierFeature("OCR", R.string.premium_ocr,
                    R.string.premium_ocr_description, R.string.puck_ocr, false);
            premiumFeatures.add(premiumOcrFeature);

            premiumFeatures.add(recommendMaterialFeature);
            premiumFeatures.add(customFontFeature);
            premiumFeatures.add(customBackgroundFeature);
        }

        // Built inline, so premium and pro each hold a separate SEARCH object with the same
        // arguments.
        premiumFeatures.add(new TierFeature("SEARCH", R.string.search_feature,
                R.string.search_feature_description, R.string.puck_document_search));
        premiumFeatures.add(templateFeature);
        // Cooperation space is premium-only; pro gets the larger-size entry instead, and only when
        // showSuperVip is true.
        premiumFeatures.add(cooperationSpaceFeature);
        premiumFeatures.add(multiPlatformFeature);
        
        if (showSuperVip) {
            premiumFeatures.add(ralveRixFeature);
            premiumFeatures.add(everScanFeature);
        }
        premiumFeatures.add(offlineFeature);
        premiumFeatures.add(clipperFeature);
        premiumFeatures.add(emailFeature);

        TierFeature premiumEmailCsFeature = new TierFeature("EMAIL_CS", R.string.premium_email_cs,
                R.string.premium_email_cs_description, R.string.puck_premium_support);
        premiumFeatures.add(premiumEmailCsFeature);
        TierFeature premiumAnnotateFeature = new TierFeature("ANNOTATE_PDFS", R.string.annotation_feature,
                R.string.annotation_description, R.string.puck_annotate);
        premiumFeatures.add(premiumAnnotateFeature);
        TierFeature premiumScanBizCardsFeature = new TierFeature("SCAN_BIZ_CARDS", R.string.scan_biz_cards_feature,
                R.string.scan_biz_cards_description, R.string.puck_skittles_biz_cam);
        premiumFeatures.add(premiumScanBizCardsFeature);
        TierFeature premiumPresentationFeature = new TierFeature("PRESENTATION", R.string.presentation_feature,
                R.string.presentation_description, R.string.puck_presentation_mode);
        premiumFeatures.add(premiumPresentationFeature);
        TierFeature premiumNoteVersioningFeature = new TierFeature("NOTE_VERSIONING", R.string.note_versioning_feature,
                R.string.note_versioning_description, R.string.puck_clip_again);
        premiumFeatures.add(premiumNoteVersioningFeature);
        TierFeature premiumContextFeature = new TierFeature("CONTEXT", R.string.context_feature,
                R.string.context_description, R.string.puck_context);
        premiumFeatures.add(premiumContextFeature);
        premiumFeatures.add(shareFeature);
        premiumFeatures.add(passcodeFeature);
        if (ConfigManager.getInstance().getValue("showAdsInPricingTier", false)) {
            premiumFeatures.add(noAdsFeature);
        }

        // Pro runs all five gift checks, including isVerseGift, before its core entries.
        if (showSuperVip && SuperVipConfig.INSTANCE.isNoteItGift(VipType.PRO)) {
            proFeatures.add(lightNoteFeature);
        }

        if (showSuperVip && SuperVipConfig.INSTANCE.isKollectorGift(VipType.PRO)) {
            proFeatures.add(kollectorFeature);
        }

        if (showSuperVip && SuperVipConfig.INSTANCE.isEverTimeGift(VipType.PRO)) {
            proFeatures.add(everTimeFeature);
        }

        if (showSuperVip && SuperVipConfig.INSTANCE.isEverMindGift(VipType.PRO)) {
            proFeatures.add(everMindFeature);
        }

        if (showSuperVip && SuperVipConfig.INSTANCE.isVerseGift(VipType.PRO)) {
            proFeatures.add(verseFeature);
        }

        proFeatures.add(premiumDeviceFeature);
        TierFeature proQuotaFeature = new TierFeature("QUOTA_LEVEL", R.string.pro_quota,
                R.string.pro_quota_description, R.string.puck_super_size_uploads);
        proFeatures.add(proQuotaFeature);
        proFeatures.add(pelteLioProFeature);
        proFeatures.add(pelteLioTemplateProFeature);

        // For pro this block also adds the shared PRO_TASK entry and the long picture entry, which
        // no other tier gets.
        if (showSuperVip) {

            TierFeature proTaskListFeature = new TierFeature("TASK_LIST_COUNT", R.string.pro_task_list,
                    R.string.pro_task_list_description, R.string.puck_task_list, true);
            proFeatures.add(proTaskListFeature);

            TierFeature proTaskCountFeature = new TierFeature("TASK_COUNT", R.string.pro_task,
                    R.string.pro_task_description, R.string.puck_task, true);
            proFeatures.add(proTaskCountFeature);
            proFeatures.add(proTaskFeature);

            TierFeature proOcrFeature = new TierFeature("OCR", R.string.pro_ocr,
                    R.string.pro_ocr_description, R.string.puck_ocr, false);
            proFeatures.add(proOcrFeature);

            proFeatures.add(longPictureFeature);
            proFeatures.add(recommendMaterialFeature);
            proFeatures.add(customFontFeature);
            proFeatures.add(customBackgroundFeature);
        }
        proFeatures.add(new TierFeature("SEARCH", R.string.search_feature,
                R.string.search_feature_description, R.string.puck_document_search));
        proFeatures.add(templateFeature);

        if (showSuperVip) {
            proFeatures.add(moreCooperationSpaceSizeFeature);
        }

        // Private lock is added to the pro list only and does not depend on showSuperVip.
        proFeatures.add(privateLockFeature);
        proFeatures.add(multiPlatformFeature);
        
        if (showSuperVip) {
            proFeatures.add(ralveRixFeature);
            proFeatures.add(everScanFeature);
        }
        proFeatures.add(offlineFeature);
        proFeatures.add(clipperFeature);
        proFeatures.add(emailFeature);

        // Pro uses the premium support strings, but in a separate object, not the premium
        // instance.
        TierFeature proEmailCsFeature = new TierFeature("EMAIL_CS", R.string.premium_email_cs,
                R.string.premium_email_cs_description, R.string.puck_premium_support);
        proFeatures.add(proEmailCsFeature);
        TierFeature proAnnotateFeature = new TierFeature("ANNOTATE_PDFS", R.string.annotation_feature,
                R.string.annotation_description, R.string.puck_annotate);
        proFeatures.add(proAnnotateFeature);
        TierFeature proScanBizCardsFeature = new TierFeature("SCAN_BIZ_CARDS", R.string.scan_biz_cards_feature,
                R.string.scan_biz_cards_description, R.string.puck_skittles_biz_cam);
        proFeatures.add(proScanBizCardsFeature);
        TierFeature proPresentationFeature = new TierFeature("PRESENTATION", R.string.presentation_feature,
                R.string.presentation_description, R.string.puck_presentation_mode);
        proFeatures.add(proPresentationFeature);
        TierFeature proNoteVersioningFeature = new TierFeature("NOTE_VERSIONING", R.string.note_versioning_feature,
                R.string.note_versioning_description, R.string.puck_clip_again);
        proFeatures.add(proNoteVersioningFeature);
        TierFeature proContextFeature = new TierFeature("CONTEXT", R.string.context_feature,
                R.string.context_description, R.string.puck_context);
        proFeatures.add(proContextFeature);
        proFeatures.add(shareFeature);
        proFeatures.add(passcodeFeature);
        if (ConfigManager.getInstance().getValue("showAdsInPricingTier", false)) {
            proFeatures.add(noAdsFeature);
        }
        

        // Fills the basic key map with nine fixed entries; CONTEXT, though present in
        // upsellFeatures, has no map entry, so getFeatureByKey returns null for it.
        basicFeatureByKey.put("DEVICE_COUNT", new TierFeature("DEVICE_COUNT",
                R.string.up_to_2_devices, R.string.up_to_2_devices_desc, R.string.puck_desktop, BASIC));
        basicFeatureByKey.put("QUOTA_LEVEL", new TierFeature("QUOTA_LEVEL", R.string.monthly_quota,
                R.string.monthly_quota_desc, R.string.puck_super_size_uploads, BASIC));
        basicFeatureByKey.put("OFFLINE", new TierFeature("OFFLINE", R.string.access_offline_basic,
                R.string.access_offline_desc, R.string.puck_offline_notebook, PLUS));
        basicFeatureByKey.put("EMAIL", new TierFeature("EMAIL", R.string.forward_email_basic,
                R.string.forward_email_desc, R.string.puck_email, PLUS));
        basicFeatureByKey.put("SEARCH", new TierFeature("SEARCH", R.string.search_in_docs,
                R.string.search_in_docs_desc, R.string.puck_search_note, PREMIUM));
        basicFeatureByKey.put("PRESENTATION", new TierFeature("PRESENTATION", R.string.present_notes,
                R.string.present_notes_desc, R.string.puck_presentation_mode, PREMIUM));
        basicFeatureByKey.put("ANNOTATE_PDFS", new TierFeature("ANNOTATE_PDFS", R.string.annotate_pdf,
                R.string.annotate_pdf_desc, R.string.puck_annotate, PREMIUM));
        basicFeatureByKey.put("SCAN_BIZ_CARDS", new TierFeature("SCAN_BIZ_CARDS", R.string.scan_business_cards,
                R.string.scan_business_cards_desc, R.string.puck_skittles_biz_cam, PREMIUM));
        basicFeatureByKey.put("NOTE_VERSIONING", new TierFeature("NOTE_VERSIONING", R.string.note_history,
                R.string.note_history_desc, R.string.puck_note_history, PREMIUM));

        // Plus map: same keys and ServiceLevel values as basic, but with the unlimited-device and
        // non-basic offline and email strings.
        plusFeatureByKey.put("DEVICE_COUNT", new TierFeature("DEVICE_COUNT",
                R.string.unlimited_devices, R.string.unlimited_devices_desc, R.string.puck_desktop, BASIC));
        plusFeatureByKey.put("QUOTA_LEVEL", new TierFeature("QUOTA_LEVEL", R.string.monthly_quota,
                R.string.monthly_quota_desc, R.string.puck_super_size_uploads, BASIC));
        plusFeatureByKey.put("OFFLINE", new TierFeature("OFFLINE", R.string.access_offline,
                R.string.access_offline_desc, R.string.puck_offline_notebook, PLUS));
        plusFeatureByKey.put("EMAIL", new TierFeature("EMAIL", R.string.forward_email,
                R.string.forward_email_desc, R.string.puck_email, PLUS));
        plusFeatureByKey.put("SEARCH", new TierFeature("SEARCH", R.string.search_in_docs,
                R.string.search_in_docs_desc, R.string.puck_search_note, PREMIUM));
        plusFeatureByKey.put("PRESENTATION", new TierFeature("PRESENTATION", R.string.present_notes,
                R.string.present_notes_desc, R.string.puck_presentation_mode, PREMIUM));
        plusFeatureByKey.put("ANNOTATE_PDFS", new TierFeature("ANNOTATE_PDFS", R.string.annotate_pdf,
                R.string.annotate_pdf_desc, R.string.puck_annotate, PREMIUM));
        plusFeatureByKey.put("SCAN_BIZ_CARDS", new TierFeature("SCAN_BIZ_CARDS", R.string.scan_business_cards,
                R.string.scan_business_cards_desc, R.string.puck_skittles_biz_cam, PREMIUM));
        plusFeatureByKey.put("NOTE_VERSIONING", new TierFeature("NOTE_VERSIONING", R.string.note_history,
                R.string.note_history_desc, R.string.puck_note_history, PREMIUM));

        // Premium map: same as plus except SEARCH, PRESENTATION, ANNOTATE_PDFS, SCAN_BIZ_CARDS and
        // NOTE_VERSIONING use their _premium title strings.
        premiumFeatureByKey.put("DEVICE_COUNT", new TierFeature("DEVICE_COUNT",
                R.string.unlimited_devices, R.string.unlimited_devices_desc, R.string.puck_desktop, BASIC));
        premiumFeatureByKey.put("QUOTA_LEVEL", new TierFeature("QUOTA_LEVEL", R.string.monthly_quota,
                R.string.monthly_quota_desc, R.string.puck_super_size_uploads, BASIC));
        premiumFeatureByKey.put("OFFLINE", new TierFeature("OFFLINE", R.string.access_offline,
                R.string.access_offline_desc, R.string.puck_offline_notebook, PLUS));
        premiumFeatureByKey.put("EMAIL", new TierFeature("EMAIL", R.string.forward_email,
                R.string.forward_email_desc, R.string.puck_email, PLUS));
        premiumFeatureByKey.put("SEARCH", new TierFeature("SEARCH", R.string.search_in_docs_premium,
                R.string.search_in_docs_desc, R.string.puck_search_note, PREMIUM));
        premiumFeatureByKey.put("PRESENTATION", new TierFeature("PRESENTATION", R.string.present_notes_premium,
                R.string.present_notes_desc, R.string.puck_presentation_mode, PREMIUM));
        premiumFeatureByKey.put("ANNOTATE_PDFS", new TierFeature("ANNOTATE_PDFS", R.string.annotate_pdf_premium,
                R.string.annotate_pdf_desc, R.string.puck_annotate, PREMIUM));
        premiumFeatureByKey.put("SCAN_BIZ_CARDS", new TierFeature("SCAN_BIZ_CARDS", R.string.scan_business_cards_premium,
                R.string.scan_business_cards_desc, R.string.puck_skittles_biz_cam, PREMIUM));
        premiumFeatureByKey.put("NOTE_VERSIONING", new TierFeature("NOTE_VERSIONING", R.string.note_history_premium,
                R.string.note_history_desc, R.string.puck_note_history, PREMIUM));
    }

    /**
     * Returns the basic list through CollectionUtil.copyList; getFeaturesForServiceLevel reorders
     * the result in place.
     */
    public static List<TierFeature> getBasicFeatures() {
        return CollectionUtil.copyList(basicFeatures);
    }

    /**
     * Reorders only when the key is non-empty and found in the given level's tier list, not in
     * upsellFeatures itself. Example: (PREMIUM, "SEARCH") yields a new list that starts SEARCH,
     * DEVICE_COUNT, QUOTA_LEVEL, OFFLINE, EMAIL, PRESENTATION. For PRO, or for a key absent from
     * upsellFeatures, the order stays the same. On the no-match path the shared unmodifiable list
     * is returned, so callers must not add or remove from it.
     */
    public static List<TierFeature> getUpsellFeatures(ServiceLevel serviceLevel, @Nullable String featureKey) {
        if (!TextUtils.isEmpty(featureKey) && serviceLevelContainsFeature(serviceLevel, featureKey)) {
            List<TierFeature> upsellFeaturesCopy = new ArrayList<>(upsellFeatures);
            moveFeatureToFront(upsellFeaturesCopy, featureKey);
            return upsellFeaturesCopy;
        }
        return upsellFeatures;
    }

    /**
     * PRO goes through the same copy call as getProFeatures; any other enum value reaches default
     * and ends in the empty-list branch, and a null serviceLevel makes the switch throw
     * NullPointerException.
     */
    public static List<TierFeature> getFeaturesForServiceLevel(ServiceLevel serviceLevel, String featureName) {
        List<TierFeature> featureList = null;
        switch (serviceLevel) {
            case BASIC:
                featureList = getBasicFeatures();
                moveFeatureToFront(featureList, featureName);
                break;
            case PLUS:
                featureList = getPlusFeatures();
                moveFeatureToFront(featureList, featureName);
                break;
            case PREMIUM:
                featureList = getPremiumFeatures();
                moveFeatureToFront(featureList, featureName);
                break;
            case PRO:
                featureList = CollectionUtil.copyList(proFeatures);
                moveFeatureToFront(featureList, featureName);
                break;
            default:
                break;
        }

        // Callers always get a non-null list, even when the level is unhandled or its list was
        // left empty at class load.
        if (featureList == null || featureList.isEmpty()) {
            LOG.warn("getAllFeaturesListForServiceLevel - featureList is empty or null; returning empty list", null);
            featureList = new ArrayList<>();
        }

        return featureList;
    }

    /**
     * Mutates the list it is given and returns the same list, so it needs a modifiable list. Only
     * the first entry whose key equals featureName moves; later duplicates keep their places.
     * Example: keys [A, B, C] with "C" become [C, A, B], and with "D" stay [A, B, C].
     */
    private static List<TierFeature> moveFeatureToFront(List<TierFeature> featureList, String featureName) {
        if (featureName == null) {
            return featureList;
        }

        TierFeature f = null;
        // Removing through the iterator avoids the ConcurrentModificationException that
        // list.remove would cause during iteration; the break stops after the first match.
        Iterator<TierFeature> it = featureList.iterator();
        while (it.hasNext()) {
            TierFeature feature = it.next();
            if (feature.key.equals(featureName)) {
                it.remove();
                f = feature;
                break;
            }
        }

        if (f != null) {
            featureList.add(0, f);
        }

        return featureList;
    }

    /**
     * Plus counterpart of getBasicFeatures; isPlusFeature also calls it, so every plus-membership
     * check goes through a fresh copyList call.
     */
    public static List<TierFeature> getPlusFeatures() {
        return CollectionUtil.copyList(plusFeatures);
    }

    public static List<TierFeature> getPremiumFeatures() {
        return CollectionUtil.copyList(premiumFeatures);
    }

    public static List<TierFeature> getProFeatures() {
        return CollectionUtil.copyList(proFeatures);
    }


    /**
     * Only PREMIUM and PLUS have their own maps; BASIC, PRO and every other level read the basic
     * map. A key missing from the map returns null, and a null serviceLevel throws
     * NullPointerException in the switch.
     */
    public static TierFeature getFeatureByKey(ServiceLevel serviceLevel, String featureKey) {
        switch (serviceLevel){
            case PREMIUM:
                return premiumFeatureByKey.get(featureKey);
            case PLUS:
                return plusFeatureByKey.get(featureKey);
            default:
                return basicFeatureByKey.get(featureKey);
        }
    }

    /**
     * Only a BASIC caller with a key in the plus list but not the premium list gets PLUS; every
     * other path returns EvernoteUtils.getDefaultTier(). Example: on an account where showSuperVip
     * is true, "OCR_IMAGES_PDF" is in the plus list only and yields PLUS, while "OFFLINE" is in
     * both lists and yields the default tier.
     */
    public static ServiceLevel getRequiredServiceLevel(ServiceLevel serviceLevel, String feature) {
        if (serviceLevel != BASIC) {
            return com.clj.fastble.utils.EvernoteUtils.getDefaultTier();
        }

        List<TierFeature> premiumFeatureList = getPremiumFeatures();
        // The premium check comes first, so a key shared by plus and premium never returns PLUS.
        boolean containsFeature = containsFeatureKey(premiumFeatureList, feature);

        if (containsFeature) {
            return com.clj.fastble.utils.EvernoteUtils.getDefaultTier();
        } else if (isPlusFeature(feature)) {
            return ServiceLevel.PLUS;
        } else {
            return com.clj.fastble.utils.EvernoteUtils.getDefaultTier();
        }
    }

    /**
     * BUSINESS shares the premium green, and BASIC along with any unlisted level falls to the
     * basic gray. Each call resolves the color through the application context, without using
     * tierColorResIds.
     */
    @ColorInt
    public static int getTierColor(@NonNull ServiceLevel serviceLevel) {
        switch (serviceLevel) {
            case PLUS:
                return ContextCompat.getColor(Evernote.getAppContext(), R.color.plus_tier_blue);
            case BUSINESS:
            case PREMIUM:
                return ContextCompat.getColor(Evernote.getAppContext(), R.color.premium_tier_green);
            case PRO:
                return ContextCompat.getColor(Evernote.getAppContext(), R.color.pro_tier_ship_gray);
            default:
                return ContextCompat.getColor(Evernote.getAppContext(), R.color.basic_tier_gray);
        }
    }

    /**
     * Linear scan that compares keys only and ignores each entry's visible flag; an empty or null
     * key logs a warning and returns false before the list is touched.
     */
    private static boolean containsFeatureKey(List<TierFeature> featureList, String featureKey) {
        if (TextUtils.isEmpty(featureKey)) {
            LOG.warn("isFeatureInFeatureListForServiceLevel - featureClass is empty; returning false", null);
            return false;
        }

        boolean res = false;

        for (TierFeature feature : featureList) {
            if (feature.key.equals(featureKey)) {
                res = true;
                break;
            }
        }

        return res;
    }

    /**
     * True when any entry in the plus list, including gift and region-specific entries added at
     * class load, has this key.
     */
    public static boolean isPlusFeature(String featureName) {
        return containsFeatureKey(getPlusFeatures(), featureName);
    }

    /**
     * Only BASIC, PLUS and PREMIUM are checked; PRO and every other level return false without a
     * warning, even though a pro list exists. getUpsellFeatures relies on this, so a PRO caller
     * never gets a reordered upsell list.
     */
    public static boolean serviceLevelContainsFeature(ServiceLevel serviceLevel, String featureKey) {
        if (serviceLevel == null) {
            LOG.warn("serviceLevelContainsFeature - serviceLevel is null; returning false", null);
            return false;
        } else if (TextUtils.isEmpty(featureKey)) {
            LOG.warn("serviceLevelContainsFeature - featureClass is emptying; returning false", null);
            return false;
        }

        if (serviceLevel == BASIC) {
            return containsFeatureKey(getBasicFeatures(), featureKey);
        } else if (serviceLevel == PLUS) {
            return isPlusFeature(featureKey);
        } else if (serviceLevel == PREMIUM) {
            return containsFeatureKey(getPremiumFeatures(), featureKey);
        } else {
            return false;
        }
    }
}
