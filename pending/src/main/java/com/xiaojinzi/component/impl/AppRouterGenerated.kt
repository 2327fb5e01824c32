package com.xiaojinzi.component.impl

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.LauncherApps
import android.net.Uri
import android.os.UserManager
import android.text.TextUtils

import androidx.annotation.Keep
import androidx.appcompat.view.menu.b_2

import app.config2.ConfigManager
import app.deeplink.TaskLinkIntents
import app.image.ServiceLevel
import broadcast.BroadcastActions
import deeplink.DeepLinkHelper
import deeplink.PurchaseDeepLinks
import feature.FeatureFlags
import offer.OfferType

import com.evernote.billing.TransparentBillingActivity
import com.evernote.clipper.ClipperEducationDialogActivity
import com.evernote.messages.ExploreEvernoteActivity
import com.evernote.paymentNew.MultiTabPaymentActivity
import com.evernote.task.ui.activity.TaskHomeActivity
import com.evernote.ui.HomePageActivity
import com.evernote.ui.WebActivity
import com.evernote.ui.landing.LandingActivityV7
import com.evernote.ui.skittles.Skittle
import com.evernote.ui.templates.gallery.TemplateGalleryActivity
import com.evernote.util.AccountUtils
import com.evernote.util.UrlUtils
import com.evernote.util.resolveContext
import com.xiaojinzi.component.anno.support.ComponentGeneratedAnno
import com.xiaojinzi.component.bean.RouterBean
import com.xiaojinzi.component.support.CustomerIntentCall
import com.obnevio.ai.preview.activity.StartAiPreviewActivity
import com.obnevio.discoveryinxiang.EverHubNoteDetailWebActivity
import com.obnevio.discoveryinxiang.EverHubRecommendModuleListActivity
import com.obnevio.discoveryinxiang.EverhubTopicListActivity
import com.obnevio.discoveryinxiang.college.EverHubCollegeActivity
import com.obnevio.cyrilin.scan.activity.CyriLinQuickConnectActivity
import com.obnevio.ralverix.RalveRixActivity
import com.obnevio.freetrial.FreeTrialActivity
import com.obnevio.freetrial.PeriodUnit
import com.obnevio.freetrial.PurchaseLevel
import com.obnevio.freetrial.TrialLevel
import com.obnevio.login.LoginHelper
import com.obnevio.main.activity.MainActivity
import com.obnevio.mine.activity.MineMessageActivity
import com.obnevio.noteReview.ui.NoteReviewActivity
import com.obnevio.promotion.AddCalendarEventActivity
import com.obnevio.space.VelviTraActivity
import com.obnevio.task.TaskActivity
import com.obnevio.utils.QuickNoteHelper
import com.obnevio.wallet.TranscriptionsPaymentActivity
import com.obnevio.wallet.WalletRechargeActivity

@Keep
@ComponentGeneratedAnno
class AppRouterGenerated : ModuleRouterImpl {

    public constructor() : super() {}

    override fun initMap() {
        super.initMap()
        // each b_2.e call stores the bean under its path and hands back the next bean
        var routerBean = RouterBean()
        routerBean.desc = ""
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent? {
                    val visible = ConfigManager.getInstance()
                            .getValue("discovery_homepage_visible", false)
                    if (!visible) {
                        return null
                    }
                    val bundle = request.bundle!!
                    var id = 0
                    try {
                        val userId = bundle.getString("userID")
                        if (userId != null) {
                            id = userId.toInt()
                        }
                    } catch (e: NumberFormatException) {
                        e.printStackTrace()
                    }
                    return HomePageActivity.createUserIntent(
                            request.resolveContext(), id)
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBean = b_2.e(routerBeanMap,
                    "obnevio:/openDiscoveryHomePage", routerBean,
                    "")
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent? {
                    return PurchaseDeepLinks.getPurchaseIntent(request, true, false)
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBean = b_2.e(routerBeanMap,
                    "evernote:/allNotes", routerBean, "")
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent? {
                    val bundle = request.bundle
                    val guid = bundle!!.getString("guid")
                    return EverhubTopicListActivity.createTopicIntent(
                            request.resolveContext(), guid)
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBean = b_2.e(routerBeanMap,
                    "obnevio:/discovery/subject", routerBean,
                    "")
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent? {
                    val bundle = request.bundle
                    var skittle: Skittle = Skittle.SUPER_NOTE
                    val options = Intent()
                    if (bundle!!.containsKey("type")) {
                        val type = bundle.getString("type")
                        if ("audio".equals(type, true)) {
                            skittle = Skittle.AUDIO
                        }
                        if ("fonts".equals(type, true)) {
                            options.putExtra("type", "fonts")
                        }
                    }
                    return QuickNoteHelper.buildQuickNoteIntent(
                            request.resolveContext(), options, skittle, false, "", "")
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBean = b_2.e(routerBeanMap,
                    "obnevio:/create_peltelio", routerBean,
                    "")
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent {
                    return Intent(request.resolveContext(),
                            RalveRixActivity::class.java)
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBean = b_2.e(routerBeanMap,
                    "evernote:/ralverix", routerBean, "")
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent? {
                    val bundle = request.bundle
                    val itemCode = bundle!!.getString("itemCode")
                    return if (itemCode != null) TransparentBillingActivity.createIntent(
                            request.resolveContext(), itemCode, null) else null
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBean = b_2.e(routerBeanMap,
                    "obnevio:/commeng/purchase", routerBean,
                    "")
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent? {
                    return PurchaseDeepLinks.getPurchaseIntentForLevel(request, ServiceLevel.PREMIUM)
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBean = b_2.e(routerBeanMap,
                    "obnevio:/upgradeToPremium", routerBean,
                    "")
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent {
                    return MineMessageActivity.newIntent(request.resolveContext())
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBean = b_2.e(routerBeanMap,
                    "evernote:/invite", routerBean, "")
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent? {
                    val guid = request.bundle!!.getString("noteGuid")
                    val clipperUrl = request.bundle!!.getString("widgetUrl")
                    val deepLinkUrl = request.bundle!!.getString("DEEP_LINK_URL")
                    return if (TextUtils.isEmpty(clipperUrl)) EverHubNoteDetailWebActivity.createDetailIntentWithOrigin(
                            request.resolveContext(), guid, 3,
                            deepLinkUrl) else EverHubNoteDetailWebActivity.createClipperIntent(
                            request.resolveContext(), guid, clipperUrl,
                            3)
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBean = b_2.e(routerBeanMap,
                    "obnevio:/openDiscoveryNoteDetail", routerBean, "")
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent? {
                    val bundle = request.bundle
                    val itemCode = bundle!!.getString("itemCode")
                    val offerCode = bundle!!.getString("offerCode")
                    return if (!TextUtils.isEmpty(itemCode) && !TextUtils.isEmpty(
                            offerCode)) WebActivity.createUpgradeIntentWithOffer(
                            AccountUtils.accountManager().currentAccount, request.resolveContext(), itemCode, 
                            offerCode) else if (!TextUtils.isEmpty(
                            offerCode)) WebActivity.createUpgradeIntent(
                            AccountUtils.accountManager().currentAccount, request.resolveContext(), 
                            offerCode) else WebActivity.createUpgradeIntent(
                            AccountUtils.accountManager().currentAccount, request.resolveContext(), null)
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBean = b_2.e(routerBeanMap,
                    "evernote:/upgradeViaWebActivity", routerBean, "")
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent? {
                    val bundle = request.bundle
                    val itemCode = bundle!!.getString("itemCode")
                    return if (itemCode != null) TransparentBillingActivity.createIntent(
                            request.resolveContext(), itemCode, null) else null
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBean = b_2.e(routerBeanMap,
                    "evernote:/commeng/purchase", routerBean, "")
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent? {
                    try {
                        val launcher = request.resolveContext().getSystemService(
                                Context.LAUNCHER_APPS_SERVICE) as LauncherApps
                        val userManager = request.resolveContext().getSystemService(
                                Context.USER_SERVICE) as UserManager
                        launcher.startMainActivity(
                                ComponentName(request.resolveContext().packageName,
                                        "com.evernote.ui.HomeActivity"),
                                userManager.userProfiles[0], null, null)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    return null
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBean = b_2.e(routerBeanMap, "obnevio:/openApp",
                    routerBean, "")
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent {
                    return Intent(request.resolveContext(),
                            RalveRixActivity::class.java)
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBean = b_2.e(routerBeanMap,
                    "obnevio:/ralverix", routerBean, "")
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent {
                    val bundle = request.bundle
                    val options = Intent(request.resolveContext(),
                            RalveRixActivity::class.java)
                    if (bundle!!.containsKey("choice")) {
                        options.putExtra("choice", bundle.getString("choice"))
                    }
                    return options
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBean = b_2.e(routerBeanMap,
                    "evernote:/library", routerBean, "")
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent? {
                    val bundle = request.bundle
                    var skittle: Skittle = Skittle.SUPER_NOTE
                    val options = Intent()
                    if (bundle!!.containsKey("type")) {
                        val type = bundle.getString("type")
                        if ("audio".equals(type, true)) {
                            skittle = Skittle.AUDIO
                        }
                        if ("fonts".equals(type, true)) {
                            options.putExtra("type", "fonts")
                        }
                    }
                    return QuickNoteHelper.buildQuickNoteIntent(
                            request.resolveContext(), options, skittle, false, "", "")
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBean = b_2.e(routerBeanMap,
                    "evernote:/create_peltelio", routerBean,
                    "")
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent {
                    return Intent(request.resolveContext(),
                            VelviTraActivity::class.java)
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBean = b_2.e(routerBeanMap,
                    "evernote:/space", routerBean, "")
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent? {
                    return PurchaseDeepLinks.getLevelIntent(request, ServiceLevel.PRO, true)
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBean = b_2.e(routerBeanMap,
                    "obnevio:/super/paywall", routerBean, "")
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent? {
                    val bundle = request.bundle
                    val itemCode = bundle!!.getString("itemCode")
                    val offerCode = bundle!!.getString("offerCode")
                    return if (!TextUtils.isEmpty(itemCode) && !TextUtils.isEmpty(
                            offerCode)) WebActivity.createUpgradeIntentWithOffer(
                            AccountUtils.accountManager().currentAccount, request.resolveContext(), itemCode, 
                            offerCode) else if (!TextUtils.isEmpty(
                            offerCode)) WebActivity.createUpgradeIntent(
                            AccountUtils.accountManager().currentAccount, request.resolveContext(), 
                            offerCode) else WebActivity.createUpgradeIntent(
                            AccountUtils.accountManager().currentAccount, request.resolveContext(), null)
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBean = b_2.e(routerBeanMap,
                    "obnevio:/upgradeViaWebActivity", routerBean, "")
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent {
                    return Intent("com.obnevio.action.CREATE_NEW_NOTE")
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBean = b_2.e(routerBeanMap, "evernote:/newNote",
                    routerBean, "")
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent {
                    val context = request.resolveContext()
                    val deepLinkUrl = if (request.bundle != null) request.bundle!!.getString(
                            "DEEP_LINK_URL") else ""
                    return DeepLinkHelper.getGnomeFreeTrialIntent(context, deepLinkUrl ?: "")
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBean = b_2.e(routerBeanMap,
                    "obnevio:/choice/freetrial", routerBean, "")
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent? {
                    PurchaseDeepLinks.getPurchaseIntentForLevel(request, ServiceLevel.PLUS)
                    return PurchaseDeepLinks.getPurchaseIntentForLevel(request, ServiceLevel.PLUS)
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBean = b_2.e(routerBeanMap,
                    "obnevio:/upgradeToPlus", routerBean, "")
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent? {
                    return PurchaseDeepLinks.getPurchaseIntentForLevel(request, ServiceLevel.PREMIUM)
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBean = b_2.e(routerBeanMap,
                    "evernote:/upgradeToPremium", routerBean,
                    "")
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent {
                    return Intent("com.obnevio.action.CREATE_NEW_NOTE")
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBean = b_2.e(routerBeanMap, "obnevio:/newNote",
                    routerBean, "")
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent {
                    val options = Intent()
                    options.setClass(request.resolveContext(),
                            NoteReviewActivity::class.java)
                    return options
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBean = b_2.e(routerBeanMap,
                    "obnevio:/note_review", routerBean,
                    "")
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent? {
                    return PurchaseDeepLinks.getCalendarIntent(request)
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBean = b_2.e(routerBeanMap,
                    "evernote:/choice/purchase", routerBean,
                    "")
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent? {
                    return PurchaseDeepLinks.getPurchaseIntent(request, false, false)
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBean = b_2.e(routerBeanMap,
                    "evernote:/notebooks", routerBean, "")
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent {
                    return Intent(request.resolveContext(),
                            VelviTraActivity::class.java)
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBean = b_2.e(routerBeanMap, "obnevio:/space",
                    routerBean, "")
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent {
                    return Intent(request.resolveContext(),
                            ExploreEvernoteActivity::class.java)
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBean = b_2.e(routerBeanMap,
                    "obnevio:/exploreEvernote", routerBean, "")
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent {
                    return FeatureFlags.getLaunchDiscoverPublicNotebookIntent(
                            request.resolveContext())
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBean = b_2.e(routerBeanMap,
                    "obnevio:/discoverPublicNotebook", routerBean, "")
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent {
                    val options = Intent("com.obnevio.action.NEW_MINDMAP_NOTE")
                    options.putExtra(
                            "CONTENT_CLASS",
                            BroadcastActions.MIND_MAP_CONTENT_CLASS)
                    return options
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBean = b_2.e(routerBeanMap,
                    "evernote:/mindmap", routerBean, "")
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent {
                    return WalletRechargeActivity.createIntent(request.resolveContext(),
                            request.bundle!!.getString("promoCode"), true)
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBean = b_2.e(routerBeanMap,
                    "obnevio:/wallet/recharge", routerBean,
                    "")
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent {
                    val options = Intent()
                    options.putExtra("FRAGMENT_ID",
                            6975)
                    options.setClass(request.resolveContext(),
                            MainActivity::class.java)
                    return options
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBean = b_2.e(routerBeanMap,
                    "obnevio:/discovery/index", routerBean,
                    "")
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent? {
                    try {
                        val bundle = request.bundle
                        if (TextUtils.equals(bundle!!.getString("page"),
                                "connectPage")) {
                            val options = Intent(
                                    request.resolveContext(),
                                    CyriLinQuickConnectActivity::class.java)
                            options.putExtra("evermaker_mac", bundle.getString("mac"))
                            return options
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    return null
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBean = b_2.e(routerBeanMap,
                    "obnevio:/cyrilin", routerBean,
                    "")
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent {
                    val options = Intent("com.obnevio.action.NEW_MINDMAP_NOTE")
                    options.putExtra(
                            "CONTENT_CLASS",
                            BroadcastActions.MIND_MAP_CONTENT_CLASS)
                    return options
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBean = b_2.e(routerBeanMap,
                    "obnevio:/mindmap", routerBean, "")
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent? {
                    val deepLinkUrl = request.bundle!!.getString("DEEP_LINK_URL")
                    val params = UrlUtils.getQueryParamsSafely(deepLinkUrl ?: "")
                    val levelStr = params["level"] ?: "plus"
                    val offerCode = params["offerCode"]
                    val periodUnit: PeriodUnit
                    periodUnit = try {
                        val periodUnitStr = params["periodUnit"]
                        val unit = periodUnitStr?.toInt() ?: 3 // 默认年
                        when (unit) {
                            1 -> // 1: 按天
                                PeriodUnit.DAILY
                            2 -> // 2: 按月
                                PeriodUnit.MONTHLY
                            3 -> // 3: 按年
                                PeriodUnit.YEARLY
                            else -> PeriodUnit.YEARLY
                        }
                    } catch (t: Throwable) {
                        PeriodUnit.YEARLY // 解析失败时默认年
                    }

                    // 构造 TrialLevel
                    val trialLevel = TrialLevel(PurchaseLevel.fromString(levelStr), periodUnit)
                    val trialVersionStr = params["trialVersion"]
                    val trialVersion = trialVersionStr?.toInt() ?: 0
                    return FreeTrialActivity.createIntent(request.resolveContext(),
                            trialLevel, offerCode, trialVersion)
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBean = b_2.e(routerBeanMap,
                    "obnevio:/threeDayFreeTrial", routerBean,
                    "")
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent? {
                    return MultiTabPaymentActivity.buildPaymentIntentWithTheme(
                            request.resolveContext(), request.bundle!!.getString("offerCode"),
                            request.bundle!!.getString("promoCode"),
                            request.bundle!!.getString("superPromoCode"),
                            OfferType.RES_PACK)
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBean = b_2.e(routerBeanMap,
                    "obnevio:/material/paywall", routerBean,
                    "")
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent? {
                    val deepLinkUrl = request.bundle!!.getString("DEEP_LINK_URL")
                    return TaskLinkIntents.buildDeepLinkIntent(request.resolveContext(), 
                            deepLinkUrl ?: "")
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBean = b_2.e(routerBeanMap,
                    "obnevio:/openTask", routerBean, "")
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent? {
                    return PurchaseDeepLinks.getTaskIntent(request)
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBean = b_2.e(routerBeanMap,
                    "evernote:/activityPaywall", routerBean,
                    "")
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent? {
                    return PurchaseDeepLinks.getActivityPaywallIntent(request)
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBean = b_2.e(routerBeanMap,
                    "obnevio:/blindbox/upgradeToPremium", routerBean,
                    "")
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent? {
                    val deepLinkUrl = request.bundle!!.getString("DEEP_LINK_URL")
                    return TaskLinkIntents.buildDeepLinkIntent(request.resolveContext(), 
                            deepLinkUrl ?: "")
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBean = b_2.e(routerBeanMap,
                    "obnevio:/openCalendar", routerBean,
                    "")
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent? {
                    return PurchaseDeepLinks.getCalendarIntent(request)
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBean = b_2.e(routerBeanMap,
                    "obnevio:/choice/purchase", routerBean,
                    "")
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent {
                    val bundle = request.bundle
                    val options = Intent(
                            "com.obnevio.action.NEW_PAGE_CAMERA_SNAPSHOT")
                    if (bundle!!.containsKey("type")) {
                        options.putExtra("CAMERA_OCR_KEY",
                                bundle.getString("type"))
                    }
                    return options
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBean = b_2.e(routerBeanMap, "evernote:/camera",
                    routerBean, "")
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent {
                    val bundle = request.bundle
                    val promo = bundle!!.getString("promo")
                    val isFromPromo = "true" == promo
                    return TemplateGalleryActivity.createIntent(request.resolveContext(), 
                            isFromPromo, bundle.getString("seriesId"), bundle.getString("subseriesId"),
                            bundle.getString("templateId"))
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBean = b_2.e(routerBeanMap,
                    "obnevio:/superTemplate", routerBean, "")
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent {
                    return Intent(request.resolveContext(),
                            ExploreEvernoteActivity::class.java)
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBean = b_2.e(routerBeanMap,
                    "evernote:/exploreEvernote", routerBean, "")
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent {
                    return Intent(request.resolveContext(),
                            StartAiPreviewActivity::class.java)
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBean = b_2.e(routerBeanMap,
                    "obnevio:/aiApply", routerBean, "")
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent {
                    val bundle = request.bundle
                    val options = Intent(
                            "com.obnevio.action.NEW_PAGE_CAMERA_SNAPSHOT")
                    if (bundle!!.containsKey("type")) {
                        options.putExtra("CAMERA_OCR_KEY",
                                bundle.getString("type"))
                    }
                    return options
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBean = b_2.e(routerBeanMap,
                    "obnevio:/camera", routerBean, "")
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent? {
                    val deepLinkUrl = request.bundle!!.getString("DEEP_LINK_URL")
                    return TaskLinkIntents.buildDeepLinkIntent(request.resolveContext(), 
                            deepLinkUrl ?: "")
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBean = b_2.e(routerBeanMap,
                    "obnevio:/openEvent", routerBean, "")
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent? {
                    return PurchaseDeepLinks.getPurchaseIntentForLevel(request, ServiceLevel.PRO)
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBean = b_2.e(routerBeanMap,
                    "obnevio:/upgradeToProfessional", routerBean, "")
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent {
                    val options = Intent()
                    options.putExtra("FRAGMENT_ID",
                            6975)
                    options.putExtra("extra_show_all_channel", true)
                    options.setClass(request.resolveContext(),
                            MainActivity::class.java)
                    return options
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBean = b_2.e(routerBeanMap,
                    "obnevio:/discovery/channels", routerBean,
                    "")
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent? {
                    return PurchaseDeepLinks.getChannelsIntent(request)
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBean = b_2.e(routerBeanMap,
                    "obnevio:/blindbox/upgradeToSuperVip", routerBean,
                    "")
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent {
                    val bundle = request.bundle
                    val deepLinkUrl = bundle!!.getString("DEEP_LINK_URL")
                    val deepLinkParams = UrlUtils.getQueryParamsSafely(deepLinkUrl)
                    if (deepLinkParams.isEmpty()) {
                        return Intent(request.resolveContext(), 
                                TaskHomeActivity::class.java)
                    } else {
                        val options = Intent()
                        options.setClass(request.resolveContext(), TaskActivity::class.java)
                        if (bundle.containsKey("create")) {
                            options.putExtra("create", bundle.getString("create"))
                        }
                        if (bundle.containsKey("choice")) {
                            options.putExtra("choice", bundle.getString("choice"))
                        }
                        return options
                    }
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBean = b_2.e(routerBeanMap,
                    "evernote:/todoLists", routerBean, "")
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent {
                    val bundle = request.bundle
                    val redirectUrl = UrlUtils.substringAfter(
                            bundle!!.getString("DEEP_LINK_URL"), "url=")
                    val from = if (request.bundle != null) request.bundle!!.getString(
                            "from") else ""
                    return if (TextUtils.isEmpty(redirectUrl)) EverHubCollegeActivity.Launcher.createIntent(
                            request.resolveContext(), from ?: "") else EverHubCollegeActivity.Launcher.createIntentWithUrl(
                            request.resolveContext(), redirectUrl, from ?: "")
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBean = b_2.e(routerBeanMap,
                    "obnevio:/discovery/course", routerBean,
                    "")
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent? {
                    return PurchaseDeepLinks.getPurchaseIntent(request, false, true)
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBean = b_2.e(routerBeanMap,
                    "obnevio:/allNotes", routerBean, "")
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent? {
                    return PurchaseDeepLinks.getPurchaseIntentForLevel(request, ServiceLevel.PRO)
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBean = b_2.e(routerBeanMap,
                    "evernote:/upgradeToProfessional", routerBean,
                    "")
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent {
                    val bundle = request.bundle
                    val options = WebActivity.createHeaderCookieIntent(
                            request.resolveContext(), Uri.parse(bundle!!.getString("url")),
                            true, true)
                    if (bundle.containsKey("title")) {
                        options.putExtra("title_extra", bundle.getString("title"))
                    }
                    if (bundle.containsKey("can_share")) {
                        options.putExtra("can_share_extra",
                                "true".equals(bundle.getString("can_share"), true))
                        options.putExtra("EXTRA_SHOW_HEADER", true)
                    }
                    return options
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBean = b_2.e(routerBeanMap,
                    "obnevio:/openWebActivity", routerBean,
                    "")
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent {
                    return MineMessageActivity.newIntent(request.resolveContext())
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBean = b_2.e(routerBeanMap,
                    "obnevio:/invite", routerBean, "")
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent {
                    val options = Intent()
                    options.putExtra("FRAGMENT_ID",
                            6975)
                    options.setClass(request.resolveContext(),
                            MainActivity::class.java)
                    return options
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBean = b_2.e(routerBeanMap,
                    "obnevio:/openDiscoveryList", routerBean,
                    "")
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent? {
                    PurchaseDeepLinks.openDiscoveryList(request)
                    return null
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBean = b_2.e(routerBeanMap, "evernote:/update",
                    routerBean, "")
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent {
                    val from = request.bundle!!.getString("from")
                    return LoginHelper.buildPhoneNumberIntent(
                            request.resolveContext(),
                            if (TextUtils.isEmpty(from)) "deeplink" else from)
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBean = b_2.e(routerBeanMap,
                    "evernote:/mobileBinding", routerBean, "")
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent {
                    val bundle = request.bundle
                    val options = Intent(request.resolveContext(),
                            RalveRixActivity::class.java)
                    if (bundle!!.containsKey("choice")) {
                        options.putExtra("choice", bundle.getString("choice"))
                    }
                    return options
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBean = b_2.e(routerBeanMap,
                    "obnevio:/library", routerBean, "")
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent? {
                    return PurchaseDeepLinks.getPurchaseIntentForLevel(request, ServiceLevel.PLUS)
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBean = b_2.e(routerBeanMap,
                    "evernote:/upgradeToPlus", routerBean, "")
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent {
                    return Intent(request.resolveContext(),
                            ClipperEducationDialogActivity::class.java)
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBean = b_2.e(routerBeanMap,
                    "obnevio:/clipperEducation", routerBean, "")
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent? {
                    PurchaseDeepLinks.openClipperEducation(request)
                    return null
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBean = b_2.e(routerBeanMap,
                    "obnevio:/update", routerBean, "")
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent? {
                    return PurchaseDeepLinks.getUpdateIntent(request)
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBean = b_2.e(routerBeanMap,
                    "obnevio:/activityPaywall", routerBean,
                    "")
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent {
                    val bundle = request.bundle
                    val options = Intent(request.resolveContext(),
                            LandingActivityV7::class.java)
                    val fromDeepLink = true
                    options.putExtra("FROM_ENGINE_HELPER_EXTRA", fromDeepLink)
                    if (bundle!!.containsKey("action")) {
                        val action = bundle.getString("action")
                        if ("login" == action) {
                            options.putExtra("EXTRA_LAND_ON_LOGIN", true)
                        } else if ("register" == action) {
                            options.putExtra("EXTRA_LAND_ON_REGISTER", true)
                        }
                    }
                    if (bundle.containsKey("group")) {
                        try {
                            val group = bundle.getString("group")
                            options.putExtra("EXTRA_OVERRIDE_LANDING_GROUP",
                                    Integer.parseInt(group))
                        } catch (t: Exception) {
                        }
                    }
                    return options
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBean = b_2.e(routerBeanMap,
                    "evernote:/register", routerBean, "")
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent {
                    val bundle = request.bundle
                    val options = Intent(request.resolveContext(),
                            LandingActivityV7::class.java)
                    val fromDeepLink = true
                    options.putExtra("FROM_ENGINE_HELPER_EXTRA", fromDeepLink)
                    if (bundle!!.containsKey("action")) {
                        val action = bundle.getString("action")
                        if ("login" == action) {
                            options.putExtra("EXTRA_LAND_ON_LOGIN", true)
                        } else if ("register" == action) {
                            options.putExtra("EXTRA_LAND_ON_REGISTER", true)
                        }
                    }
                    if (bundle.containsKey("group")) {
                        try {
                            val group = bundle.getString("group")
                            options.putExtra("EXTRA_OVERRIDE_LANDING_GROUP",
                                    Integer.parseInt(group))
                        } catch (t: Exception) {
                        }
                    }
                    return options
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBean = b_2.e(routerBeanMap,
                    "obnevio:/register", routerBean, "")
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent? {
                    return MultiTabPaymentActivity.buildPaymentIntentWithTheme(
                            request.resolveContext(), request.bundle!!.getString("offerCode"),
                            request.bundle!!.getString("promoCode"),
                            request.bundle!!.getString("superPromoCode"),
                            OfferType.AI_PACK)
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBean = b_2.e(routerBeanMap,
                    "obnevio:/aipack/paywall", routerBean, "")
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent? {
                    return PurchaseDeepLinks.getAipackIntent(request)
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBean = b_2.e(routerBeanMap,
                    "obnevio:/blindbox/upgradeToProfessional", routerBean,
                    "")
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent {
                    return Intent(request.resolveContext(),
                            ClipperEducationDialogActivity::class.java)
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBean = b_2.e(routerBeanMap,
                    "evernote:/clipperEducation", routerBean,
                    "")
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent {
                    return FeatureFlags.getLaunchDiscoverPublicNotebookIntent(
                            request.resolveContext())
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBean = b_2.e(routerBeanMap,
                    "evernote:/discoverPublicNotebook", routerBean, "")
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent {
                    val title = request.bundle!!.getString("title")
                    val guid = request.bundle!!.getString("guid")
                    return EverHubRecommendModuleListActivity.createIntent(
                            request.resolveContext(), title, guid)
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBean = b_2.e(routerBeanMap,
                    "obnevio:/discovery/module", routerBean,
                    "")
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent {
                    val context = request.resolveContext()
                    val deepLinkUrl = if (request.bundle != null) request.bundle!!.getString(
                            "DEEP_LINK_URL") else ""
                    return DeepLinkHelper.getGnomeFreeTrialIntent(context, deepLinkUrl ?: "")
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBean = b_2.e(routerBeanMap,
                    "evernote:/choice/freetrial", routerBean,
                    "")
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent? {
                    return PurchaseDeepLinks.getFreeTrialIntent(request)
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBean = b_2.e(routerBeanMap,
                    "obnevio:/blindbox/upgradeToPlus", routerBean,
                    "")
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent {
                    val bundle = request.bundle
                    val options = WebActivity.createHeaderCookieIntent(
                            request.resolveContext(), Uri.parse(bundle!!.getString("url")),
                            true, true)
                    if (bundle.containsKey("title")) {
                        options.putExtra("title_extra", bundle.getString("title"))
                    }
                    if (bundle.containsKey("can_share")) {
                        options.putExtra("can_share_extra",
                                "true".equals(bundle.getString("can_share"), true))
                        options.putExtra("EXTRA_SHOW_HEADER", true)
                    }
                    return options
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBean = b_2.e(routerBeanMap,
                    "evernote:/openWebActivity", routerBean,
                    "")
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent {
                    val context = request.resolveContext()
                    val noAction = AddCalendarEventActivity.NO_ACTION
                    return Intent(context, AddCalendarEventActivity::class.java)
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBean = b_2.e(routerBeanMap,
                    "obnevio:/addCalendarEvent?from=calendar",
                    routerBean, "")
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent {
                    val bundle = request.bundle
                    val deepLinkUrl = bundle!!.getString("DEEP_LINK_URL")
                    val deepLinkParams = UrlUtils.getQueryParamsSafely(deepLinkUrl)
                    if (deepLinkParams.isEmpty()) {
                        return Intent(request.resolveContext(), 
                                TaskHomeActivity::class.java)
                    } else {
                        val options = Intent()
                        options.setClass(request.resolveContext(), TaskActivity::class.java)
                        if (bundle.containsKey("create")) {
                            options.putExtra("create", bundle.getString("create"))
                        }
                        if (bundle.containsKey("choice")) {
                            options.putExtra("choice", bundle.getString("choice"))
                        }
                        return options
                    }
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBean = b_2.e(routerBeanMap,
                    "obnevio:/todoLists", routerBean, "")
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent? {
                    return PurchaseDeepLinks.getPurchaseIntent(request, false, false)
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBean = b_2.e(routerBeanMap,
                    "obnevio:/notebooks", routerBean, "")
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent {
                    val bundle = request.bundle
                    val from = bundle!!.getString("from")
                    return LoginHelper.buildPhoneNumberIntent(
                            request.resolveContext(),
                            if (TextUtils.isEmpty(from)) "deeplink" else from)
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBean = b_2.e(routerBeanMap,
                    "obnevio:/mobileBinding", routerBean, "")
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent {
                    return TranscriptionsPaymentActivity.createDefaultIntent(
                            request.resolveContext())
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["obnevio:/voice/transcriptions"] = routerBean
        }
    }

    override fun getHost(): String {
        return "app"
    }
}
