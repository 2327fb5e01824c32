/*
 * Shows the upgrade dialogs for mind-map and outline features and, when the user accepts, opens
 * the subscription carousel through startTierCarousel. Each public method maps the caller's `from`
 * string, and sometimes the outline flag, to a tracking container and an upsell id, then logs
 * "saw_upsell". It builds either a MindMapPayWallDialog or an ABTestPayWallDialog and attaches
 * callbacks that log "accepted_upsell", open the carousel and dismiss the dialog. Finally it shows
 * the dialog on the given FragmentManager. The only shared state is the PlanType fixed at
 * construction, which the three ABTestPayWallDialog paths copy into their builder.
 */
package com.obnevio.mindmap.paywall

import app.image.ServiceLevel
import android.content.Context
import androidx.annotation.StringRes
import androidx.fragment.app.FragmentManager
import com.evernote.Evernote
import com.evernote.client.tracker.Tracker
import com.evernote.ui.NewTierCarouselActivity
import com.evernote.util.AccountUtils
import com.obnevio.R
import com.obnevio.abtest.PlanType
import com.obnevio.paywall.dialog.ABTestPayWallDialog
import com.obnevio.paywall.dialog.MindMapPayWallDialog
import com.obnevio.paywall.model.FeatureInfo

/**
 * 收费墙帮助类
 */
internal class MindMapPayWallHelper(
    private val currentPlanType: PlanType
) : PayWallLauncher {

    /**
     * 启动订阅页
     */
    private fun startTierCarousel(
        context: Context?,
        upsellTier: Int,
        upsellId: String?,
        serviceLevel: ServiceLevel? = null
    ) {
        // 未指定等级时：1、2 对应 PRO，其余对应 PREMIUM
        val level = serviceLevel ?: if (upsellTier == 1 || upsellTier == 2) {
            // Tiers 1 and 2 land here. For example, showMindMapPaywall passes 1, which gives PRO.
            ServiceLevel.PRO
        } else {
            // Every other tier lands here, such as 7 from showBlockPaywall or 6 from
            // showPremiumPaywall, unless the caller passes serviceLevel. The export paths pass
            // tier 4 or 5 together with an explicit PRO, which skips this choice.
            ServiceLevel.PREMIUM
        }
        // With a null context nothing is started and no error is raised.
        context?.startActivity(
            // The opaque carousel with every commerce extra (this version's carousel reads no extra for the
            // export-paywall flag, upsellTier == 4).
            NewTierCarouselActivity.createTierIntentFull(
                AccountUtils.accountManager().getAccount(),
                context,
                NewTierCarouselActivity.TierCarouselOpaqueActivity::class.java,
                true,
                level,
                upsellId,
                null,
                null,
                false,
                AccountUtils.accountManager().getAccount().info().isNewTierCarouselEnabled,
                null
            )
        )
    }

    /**
     * Strings come from the application-wide instance, not from the nullable context parameter, so
     * the dialogs can be filled in even when the caller's context is null.
     */
    private fun getResString(@StringRes resId: Int): String {
        return Evernote.getInstance().getString(resId)
    }

    /**
     * Mutates the builder in place and returns Unit, so callers invoke it as a separate statement
     * after their apply chain and before build(). It sets no icon, title or button text, so it
     * never overwrites what the caller's chain set. showExportPaywall and showNotebookPaywall
     * share it.
     */
    private fun ABTestPayWallDialog.Builder.applyUpgradeStyle(planType: PlanType) {
        // The constructor's PlanType is passed in as planType, so the dialog reflects the plan
        // fixed for this helper instance.
        this.plan = planType
        operateLogo = R.drawable.ic_paywall_upgrade
        bgColor = R.color.payment_normal_premium_title_color
        compactOperateTitleColor = R.color.yxcommon_day_ffffff
        compactOperateSubTitleColor = R.color.yxcommon_day_ffffff
        featureLinkText = getResString(R.string.mind_map_paywall_node_over_feature)
        featureTextColor = R.color.payment_normal_premium_title_color
        featureDialogIconRes = R.drawable.ic_list_feature_premium
        featureDialogBody = getResString(R.string.mind_map_paywall_premium_rights_top_title)
        featureDialogFooter = getResString(R.string.mind_map_paywall_premium_rights_top_desc)

        // The secondary list holds two entries, built from the "four" and "five" pro rights
        // strings with the premium drawables.
        secondaryFeatures = (
            arrayListOf(
                FeatureInfo(
                    R.drawable.ic_mind_map_paywall_premium_rights_item_one,
                    getResString(R.string.mind_map_paywall_pro_rights_item_title_four),
                    getResString(R.string.mind_map_paywall_pro_rights_item_desc_four)
                ),
                FeatureInfo(
                    R.drawable.ic_mind_map_paywall_premium_rights_item_two,
                    getResString(R.string.mind_map_paywall_pro_rights_item_title_five),
                    getResString(R.string.mind_map_paywall_pro_rights_item_desc_five)
                ),
            )
        )
        // Grid layout and mind-map mode are switched on for both of the paths that use this style.
        featureGridEnabled = true
        mindMapMode = true

        // The primary list also holds two entries: the "one" pro rights strings, and the premium
        // node title and description.
        primaryFeatures = (
            arrayListOf(
                FeatureInfo(
                    R.drawable.ic_mind_map_paywall_premium_rights_item_three,
                    getResString(R.string.mind_map_paywall_pro_rights_item_title_one),
                    getResString(R.string.mind_map_paywall_pro_rights_item_desc_one)
                ),
                FeatureInfo(
                    R.drawable.ic_mind_map_paywall_premium_rights_item_four,
                    getResString(R.string.mind_map_paywall_premium_rights_item_title_node),
                    getResString(R.string.mind_map_paywall_premium_rights_item_desc_node)
                ),
            )
        )
        // The title, subtitle and body strings of the feature dialog each come from a separate
        // resource, so changing one does not affect the others.
        featureDialogSubtitle = getResString(R.string.mind_map_paywall_pro_exclusive_features)
        subOperationEnabled = true
        featureDialogTitle = getResString(R.string.mind_map_paywall_list_rights_upgrade_pro)
        featureDialogPosition = R.color.payment_normal_premium_title_color
    }

    /**
     * 思维导图/大纲 节点超出上限
     */
    override fun showMindMapPaywall(
        manager: FragmentManager,
        context: Context?,
        productLine: String?,
        from: String,
        isOutline: Boolean
    ) {
        // One literal serves two jobs: it is compared against `from`, and it becomes the container
        // name for the non-outline mind-map case.
        val mindMapEditorContainer = "mindmap_editor"
        // Any `from` other than "mindmap_editor" or "peltelio" yields an empty id. The dialog is
        // still tracked and shown in that case.
        val mindMapEditorId: String = if (from == mindMapEditorContainer) {
            if (isOutline) "ctxt_mindmap_outline_nodelimit"
            else "ctxt_mindmap_node_limit"
        } else if (from == "peltelio") {
            if (isOutline) "ctxt_peltelio_outline_nodelimit"
            else "ctxt_peltelio_mindmap_node_limit"
        } else {
            ""
        }
        // The outline editor reports under its own container, "mindmap_outline". Peltelio uses
        // one container for both modes and tells them apart only by the id.
        val container = if (from == mindMapEditorContainer) {
            if (isOutline) "mindmap_outline" else mindMapEditorContainer
        } else if (from == "peltelio") {
            "peltelio"
        } else {
            ""
        }
        // Logged before the dialog is built, so the "saw_upsell" event is recorded even if showing
        // the dialog later fails.
        Tracker.trackEvent(container, "saw_upsell", mindMapEditorId, null)
        // Both branches differ only in their resources. The icon, title, subtitle and button title
        // switch between outline and mind-map strings, while the button subtitle is the same
        // "upgrade to pro" string.
        val dialog = if (isOutline) {
            val builder = MindMapPayWallDialog.Builder()
                .apply { iconRes = R.drawable.outline_paywall_node_over }
                .apply { title = getResString(R.string.outline_paywall_node_over_title) }
                .apply { subTitle =
                    Evernote.getInstance().getString(
                        R.string.outline_paywall_node_over_desc,
                        when (AccountUtils.defaultAccount().info().serviceLevel()) {
                            // The format argument is 200 when the default account's service level
                            // is PREMIUM and 20 for any other level, including PRO.
                            ServiceLevel.PREMIUM -> 200
                            else -> 20
                        }
                    )
                }
                .apply { operateTitle = getResString(R.string.outline_paywall_node_over_btn_title) }
                .apply { operateSubTitle = getResString(R.string.mind_map_paywall_upgrade_to_pro_btn_dec) }

            builder.build()
        } else {
            // This is the mind-map counterpart of the outline builder above. It uses the same
            // 200/20 rule for its description argument.
            val builder = MindMapPayWallDialog.Builder()
                .apply { iconRes = R.drawable.mind_map_paywall_node_over }
                .apply { title = getResString(R.string.mind_map_paywall_node_over_title) }
                .apply { subTitle =
                    Evernote.getInstance().getString(
                        R.string.mind_map_paywall_node_over_desc,
                        when (AccountUtils.defaultAccount().info().serviceLevel()) {
                            ServiceLevel.PREMIUM -> 200
                            else -> 20
                        }
                    )
                }
                .apply { operateTitle = getResString(R.string.mind_map_paywall_node_over_btn_title) }
                .apply { operateSubTitle = getResString(R.string.mind_map_paywall_upgrade_to_pro_btn_dec) }

            builder.build()
        }
        // The action is attached after build() because the lambda calls dismiss() on the built
        // dialog and so needs that value to exist. Tier 1 sends the user to a PRO carousel.
        dialog.builder.action = {
            Tracker.trackEvent(container, "accepted_upsell", mindMapEditorId, null)
            startTierCarousel(context, 1, mindMapEditorId)
            dialog.dismiss()
        }
        // Every dialog in this class is shown under the same fragment tag, whichever dialog class
        // it is.
        dialog.show(manager, "ABTestPayWallDialog")
    }

    /**
     * 思维导图/大纲 插入图片
     */
    override fun showBlockPaywall(
        manager: FragmentManager,
        context: Context?,
        productLine: String?,
        from: String,
        isOutline: Boolean
    ) {
        // Follows the same mapping as showMindMapPaywall, with paste-picture ids. Unknown `from`
        // values give an empty id and an empty container.
        val vipId: String = if (from == "mindmap_editor") {
            if (isOutline) "ctxt_outline_paste_pic" else "ctxt_mindmap_paste_pic"
        } else if (from == "peltelio") {
            if (isOutline) "ctxt_peltelio_outline_paste_pic" else "ctxt_peltelio_mindmap_paste_pic"
        } else {
            ""
        }
        val container = if (from == "mindmap_editor") {
            if (isOutline) "mindmap_outline" else "mindmap_editor"
        } else if (from == "peltelio") {
            "peltelio"
        } else {
            ""
        }
        // The same container and id pair is reused in the accept callback, so "saw_upsell" and
        // "accepted_upsell" events for one dialog line up.
        Tracker.trackEvent(container, "saw_upsell", vipId, null)
        // The outline and mind-map variants set the same fields with different resources. Both use
        // the "upgrade to premium" button subtitle.
        val dialog = if (isOutline) {
            val builder = MindMapPayWallDialog.Builder()
                .apply { iconRes = R.drawable.outline_paywall_add_image }
                .apply { title = getResString(R.string.outline_paywall_add_image_title) }
                .apply { subTitle = Evernote.getInstance().getString(R.string.outline_paywall_add_image_desc) }
                .apply { operateTitle = getResString(R.string.outline_paywall_add_image_btn_title) }
                .apply { operateSubTitle = getResString(R.string.mind_map_paywall_upgrade_to_premium_btn_dec) }

            builder.build()
        } else {
            val builder = MindMapPayWallDialog.Builder()
                .apply { iconRes = R.drawable.mind_map_paywall_add_image }
                .apply { title = getResString(R.string.mindmap_paywall_add_image_title) }
                .apply { subTitle = Evernote.getInstance().getString(R.string.mindmap_paywall_add_image_desc) }
                .apply { operateTitle = getResString(R.string.mindmap_paywall_add_image_btn_title) }
                .apply { operateSubTitle = getResString(R.string.mind_map_paywall_upgrade_to_premium_btn_dec) }

            builder.build()
        }
        // These colours are written on the built dialog's builder, so they apply to whichever
        // variant was chosen above.
        dialog.builder.bgColor = R.color.yxcommon_day_00b548
        dialog.builder.operateTitleColor = R.color.yxcommon_day_ffffff
        dialog.builder.operateSubTitleColor = R.color.yxcommon_day_ffffff
        // Tier 7 falls outside 1 and 2, so the carousel opens at PREMIUM.
        dialog.builder.action = {
            Tracker.trackEvent(container, "accepted_upsell", vipId, null)
            startTierCarousel(context, 7, vipId)
            dialog.dismiss()
        }
        dialog.show(manager, "ABTestPayWallDialog")
    }

    /**
     * 思维导图 笔记本目录
     */
    override fun showExportPaywall(
        manager: FragmentManager,
        context: Context?,
        productLine: String?,
        from: String
    ) {
        // Only "mindmap_editor" gets an id. A peltelio caller gets an empty id.
        val vipId: String = if (from == "mindmap_editor") {
            "ctxt_mindmap_create_mindmap_table"
        }  else {
            ""
        }

        // Unlike the methods above, `from` is passed to the tracker unchanged as the container, so
        // there is no separate outline container here.
        Tracker.trackEvent(from, "saw_upsell", vipId, null)
        // onUnlockClick records a "check_privilege" event with the same container and id as the
        // other events of this dialog. mindMapType is set to the same number, 4, that the
        // callbacks below pass as the tier.
        val builder = ABTestPayWallDialog.Builder()
            .apply { onUnlockClick = { Tracker.trackEvent(from, "check_privilege", vipId, null) } }
            .apply { iconRes = R.drawable.ic_mind_map_paywall_notebook_dir }
            .apply { title = getResString(R.string.mind_map_paywall_notebook_dir_title) }
            .apply { subTitle = getResString(R.string.mind_map_paywall_notebook_dir_desc) }
            .apply { operateTitle = getResString(R.string.mind_map_paywall_notebook_dir_btn_title) }
            .apply { operateSubTitle = getResString(R.string.mind_map_paywall_upgrade_to_premium_btn_dec) }
            .apply { mindMapType = 4 }
        // Must run before build() so that the dialog is created from a builder that already
        // carries the plan, colours and feature lists.
        builder.applyUpgradeStyle(currentPlanType)

        // The callbacks are assigned only after this point because each one dismisses this dialog.
        val dialog = builder.build()
        // With tier 4 and no explicit level, this callback opens the carousel at PREMIUM.
        dialog.builder.onDialogShow = {
            Tracker.trackEvent(from, "accepted_upsell", vipId, null)
            startTierCarousel(context, 4, vipId)
            dialog.dismiss()
        }
        // Uses the same tier and id as onDialogShow, but forces PRO. Both callbacks log the same
        // "accepted_upsell" event, so the tracker cannot tell which one fired.
        dialog.builder.onSecondaryClick = {
            Tracker.trackEvent(from, "accepted_upsell", vipId, null)
            startTierCarousel(context, 4, vipId, ServiceLevel.PRO)
            dialog.dismiss()
        }
        dialog.show(manager, "ABTestPayWallDialog")
    }

    /**
     * 思维导图/大纲 添加图标
     */
    override fun showPremiumPaywall(
        manager: FragmentManager,
        context: Context?,
        productLine: String?,
        from: String,
        isOutline: Boolean
    ) {
        // Icon-upgrade ids follow the same from/outline mapping as the other editor paywalls.
        val vipId: String = if (from == "mindmap_editor") {
            if (isOutline) "ctxt_mindmap_outline_icon" else "ctxt_mindmap_editor_icon"
        } else if (from == "peltelio") {
            if (isOutline) "ctxt_peltelio_outline_icon" else "ctxt_peltelio_mindmap_icon"
        } else {
            ""
        }
        val container = if (from == "mindmap_editor") {
            if (isOutline) "mindmap_outline" else "mindmap_editor"
        } else if (from == "peltelio") {
            "peltelio"
        } else {
            ""
        }
        // Logged before any dialog is built, as in the other show methods.
        Tracker.trackEvent(container, "saw_upsell", vipId, null)
        // Here the green background and white button colours are set inside each builder chain
        // rather than after build(). The result is the same colours for both variants.
        val dialog = if (isOutline) {
            val builder = MindMapPayWallDialog.Builder()
                .apply { iconRes = R.drawable.outline_paywall_add_icon }
                .apply { title = getResString(R.string.outline_paywall_add_icon_title) }
                .apply { subTitle = Evernote.getInstance().getString(R.string.outline_paywall_add_icon_desc) }
                .apply { operateTitle = getResString(R.string.outline_paywall_add_icon_btn_title) }
                .apply { operateSubTitle = getResString(R.string.mind_map_paywall_upgrade_to_premium_btn_dec) }
                .apply { bgColor = R.color.yxcommon_day_00b548 }
                .apply { operateTitleColor = R.color.yxcommon_day_ffffff }
                .apply { operateSubTitleColor =  R.color.yxcommon_day_ffffff }

            builder.build()
        } else {
            val builder = MindMapPayWallDialog.Builder()
                .apply { iconRes = R.drawable.mind_map_paywall_add_icon }
                .apply { title = getResString(R.string.mindmap_paywall_add_icon_title) }
                .apply { subTitle = Evernote.getInstance().getString(R.string.mindmap_paywall_add_icon_desc) }
                .apply { operateTitle = getResString(R.string.mindmap_paywall_add_icon_btn_title) }
                .apply { operateSubTitle = getResString(R.string.mind_map_paywall_upgrade_to_premium_btn_dec) }
                .apply { bgColor = R.color.yxcommon_day_00b548 }
                .apply { operateTitleColor = R.color.yxcommon_day_ffffff }
                .apply { operateSubTitleColor =  R.color.yxcommon_day_ffffff }

            builder.build()
        }
        // Tier 6 falls outside 1 and 2, so the carousel opens at PREMIUM.
        dialog.builder.action = {
            Tracker.trackEvent(container, "accepted_upsell", vipId, null)
            startTierCarousel(context, 6, vipId)
            dialog.dismiss()
        }
        dialog.show(manager, "ABTestPayWallDialog")
    }

    /**
     * 思维导图 导出图片
     */
    override fun showNotebookPaywall(
        manager: FragmentManager,
        context: Context?,
        productLine: String?,
        from: String
    ) {
        // Only "mindmap_editor" gets an id; any other `from`, including "peltelio", gives an empty
        // id.
        val vipId: String = if (from == "mindmap_editor") {
            "ctxt_mindmap_png_export"
        } else {
            ""
        }
        // `from` doubles as the tracker container, as in showExportPaywall.
        Tracker.trackEvent(from, "saw_upsell", vipId, null)
        // Apart from its resources, the mindMapType of 5 and tier 5 in its callbacks, this builder
        // is set up the same way as the one in showExportPaywall.
        val builder = ABTestPayWallDialog.Builder()
            .apply { onUnlockClick = { Tracker.trackEvent(from, "check_privilege", vipId, null) } }
            .apply { iconRes = R.drawable.ic_mind_map_paywall_export_img }
            .apply { title = getResString(R.string.mind_map_paywall_export_img_title) }
            .apply { subTitle = getResString(R.string.mind_map_paywall_export_img_desc) }
            .apply { operateTitle = getResString(R.string.mind_map_paywall_export_img_btn_title) }
            .apply { operateSubTitle = getResString(R.string.mind_map_paywall_upgrade_to_premium_btn_dec) }
            .apply { mindMapType = 5 }
        // Applied before build(), for the same reason as in showExportPaywall.
        builder.applyUpgradeStyle(currentPlanType)

        val dialog = builder.build()
        // Tier 5 with no explicit level opens the carousel at PREMIUM.
        dialog.builder.onDialogShow = {
            Tracker.trackEvent(from, "accepted_upsell", vipId, null)
            startTierCarousel(context, 5, vipId)
            dialog.dismiss()
        }
        // This callback forces PRO for the same tier.
        dialog.builder.onSecondaryClick = {
            Tracker.trackEvent(from, "accepted_upsell", vipId, null)
            startTierCarousel(context, 5, vipId, ServiceLevel.PRO)
            dialog.dismiss()
        }
        dialog.show(manager, "ABTestPayWallDialog")
    }

    /**
     * 思维导图 导出到团队
     */
    override fun showNodeLimitPaywall(
        manager: FragmentManager,
        context: Context?,
        productLine: String?,
        from: String
    ) {
        // Only "mindmap_editor" gets an id; any other caller is tracked with an empty id.
        val vipId: String = if (from == "mindmap_editor") {
            "ctxt_mindmap_export_to_teams"
        } else {
            ""
        }
        Tracker.trackEvent(from, "saw_upsell", vipId, null)
        // This builder does not use applyUpgradeStyle. It sets the plan, logo, feature-dialog
        // texts and a four-item pro feature list inline, and it sets no mindMapType.
        val builder = ABTestPayWallDialog.Builder()
            .apply { onUnlockClick = { Tracker.trackEvent(from, "check_privilege", vipId, null) } }
            .apply { iconRes = R.drawable.mind_map_paywall_export_to_et }
            .apply { title = getResString(R.string.mind_map_paywall_export_to_et_title) }
            .apply { subTitle = getResString(R.string.mind_map_paywall_export_to_et_desc) }
            .apply { operateTitle = getResString(R.string.mind_map_paywall_export_to_et_btn_title) }
            .apply { operateSubTitle = getResString(R.string.mind_map_paywall_upgrade_to_pro_btn_dec) }
            .apply { plan = currentPlanType }
            .apply { operateLogo = R.drawable.ic_paywall_list_upgrade }
            .apply { featureLinkText = getResString(R.string.mind_map_paywall_node_over_feature) }
            .apply { featureDialogIconRes = R.drawable.ic_feature_list_pro }
            .apply { featureDialogBody = getResString(R.string.mind_map_paywall_pro_rights_top_title) }
            .apply { featureDialogFooter = getResString(R.string.mind_map_paywall_pro_rights_top_desc) }
            .apply { secondaryFeatures =
                arrayListOf(
                    FeatureInfo(
                        R.drawable.mind_map_paywall_pro_rights_item_one,
                        getResString(R.string.mind_map_paywall_pro_rights_item_title_one),
                        getResString(R.string.mind_map_paywall_pro_rights_item_desc_one)
                    ),
                    FeatureInfo(
                        R.drawable.mind_map_paywall_pro_rights_item_two,
                        getResString(R.string.mind_map_paywall_pro_rights_item_title_two),
                        getResString(R.string.mind_map_paywall_pro_rights_item_desc_two)
                    ),
                    FeatureInfo(
                        R.drawable.mind_map_paywall_pro_rights_item_four,
                        getResString(R.string.mind_map_paywall_pro_rights_item_title_four),
                        getResString(R.string.mind_map_paywall_pro_rights_item_desc_four)
                    ),
                    FeatureInfo(
                        R.drawable.mind_map_paywall_pro_rights_item_five,
                        getResString(R.string.mind_map_paywall_pro_rights_item_title_five),
                        getResString(R.string.mind_map_paywall_pro_rights_item_desc_five)
                    ),
                )
            }
            .apply { mindMapMode = true }
            .apply { featureLinkText = "" }
        // The dialog is built before the callback is attached, because that callback dismisses it.
        val dialog = builder.build()
        // This path sets only onDialogShow and no onSecondaryClick. Tier 2 opens the carousel at
        // PRO.
        dialog.builder.onDialogShow = {
            Tracker.trackEvent(from, "accepted_upsell", vipId, null)
            startTierCarousel(context, 2, vipId)
            dialog.dismiss()
        }
        // Shown under the same shared fragment tag as the other dialogs.
        dialog.show(manager, "ABTestPayWallDialog")
    }

}
