/*
 * Fills a router table that maps deep-link keys, each a scheme plus a path such as
 * "obnevio:/space", to RouterBean entries whose CustomerIntentCall turns a RouterRequest into the
 * Intent for that route. initMap lets the superclass initialise first and then adds the entries
 * one run block at a time. It reuses a single routerBean variable that is swapped for a fresh bean
 * after each put, so no two keys share an object. When a route is followed, its get method reads
 * parameters from the request bundle and gets a Context through resolveContext. It then builds an
 * explicit or action-based Intent, hands off to a helper such as PurchaseDeepLinks, or starts
 * something itself and returns null. Many paths are registered under both schemes with identical
 * builders, so a change in behaviour usually has to be made twice.
 */
package com.xiaojinzi.component.impl

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.LauncherApps
import android.net.Uri
import android.os.UserManager
import android.text.TextUtils

import androidx.annotation.Keep

import app.config2.ConfigManager
import app.deeplink.buildDeepLinkIntent
import app.image.ServiceLevel
import broadcast.BroadcastActions
import deeplink.DeepLinkHelper
import deeplink.PurchaseDeepLinks
import flags.FeatureFlags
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

    /**
     * Runs the superclass version before adding anything, so its setup is already in place. The
     * run blocks below then execute strictly top to bottom, and each one relies on the fresh
     * routerBean left by the block before it.
     */
    override fun initMap() {
        super.initMap()
        // One mutable variable serves every entry: a block configures the bean it points at,
        // stores it, then points it at a new RouterBean for the next block.
        var routerBean = RouterBean()
        // Every entry gets an empty description. The first bean gets it here, and each later bean
        // gets it right after it is created at the end of the previous block.
        routerBean.desc = ""
        run {
            // Handlers are anonymous CustomerIntentCall objects whose get runs when the route is
            // followed, not while the table is built. Config flags and bundle contents are
            // therefore read at navigation time.
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent? {
                    // The discovery home page is gated on a config flag read with default false.
                    // With the flag absent or off, get returns null before it touches the bundle.
                    val visible = ConfigManager.getInstance()
                            .getValue("discovery_homepage_visible", false)
                    if (!visible) {
                        return null
                    }
                    // The bundle is asserted non-null, so once the flag is on, a request without
                    // one throws NullPointerException here.
                    val bundle = request.bundle!!
                    // The user id falls back to 0. For example, "42" gives 42 and a missing key
                    // leaves 0. "abc" or an Int overflow such as "99999999999" throws
                    // NumberFormatException, which is caught and printed, leaving 0.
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
            // Each entry carries an empty list with zero capacity, so no page interceptors are
            // attached to any route at this level.
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["obnevio:/openDiscoveryHomePage"] = routerBean
            // Replacing the bean after the put keeps the entries independent. The table holds a
            // reference to the stored object, so without this line the next block would overwrite
            // the handler of the key just registered.
            routerBean = RouterBean()
            routerBean.desc = ""
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent? {
                    return PurchaseDeepLinks.getPurchaseIntent(request, true, false)
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["evernote:/allNotes"] = routerBean
            routerBean = RouterBean()
            routerBean.desc = ""
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent? {
                    val bundle = request.bundle
                    // guid is passed on as read, so a missing key reaches createTopicIntent as
                    // null; only the bundle itself must be present.
                    val guid = bundle!!.getString("guid")
                    return EverhubTopicListActivity.createTopicIntent(
                            request.resolveContext(), guid)
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["obnevio:/discovery/subject"] = routerBean
            routerBean = RouterBean()
            routerBean.desc = ""
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent? {
                    val bundle = request.bundle
                    // SUPER_NOTE is the default skittle; only the type parameter can change it.
                    var skittle: Skittle = Skittle.SUPER_NOTE
                    val options = Intent()
                    if (bundle!!.containsKey("type")) {
                        val type = bundle.getString("type")
                        // Both checks ignore case. type=Audio selects the AUDIO skittle, and
                        // type=FONTS keeps SUPER_NOTE but adds type=fonts to the options. Any
                        // other value, or no type at all, gives SUPER_NOTE with empty options.
                        if ("audio".equals(type, true)) {
                            skittle = Skittle.AUDIO
                        }
                        if ("fonts".equals(type, true)) {
                            options.putExtra("type", "fonts")
                        }
                    }
                    // The options Intent only carries extras into QuickNoteHelper, which builds
                    // the Intent that is actually returned. The false flag and the two empty
                    // strings are fixed for this route.
                    return QuickNoteHelper.buildQuickNoteIntent(
                            request.resolveContext(), options, skittle, false, "", "")
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            // Same builder as the create_peltelio entry under the other scheme further down; keep
            // the two in step.
            routerBeanMap["obnevio:/create_peltelio"] = routerBean
            routerBean = RouterBean()
            routerBean.desc = ""
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent {
                    // Ignores the bundle entirely and returns a bare explicit intent with no
                    // extras. The other-scheme ralverix entry returns the same intent.
                    return Intent(request.resolveContext(),
                            RalveRixActivity::class.java)
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["evernote:/ralverix"] = routerBean
            routerBean = RouterBean()
            routerBean.desc = ""
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent? {
                    val bundle = request.bundle
                    val itemCode = bundle!!.getString("itemCode")
                    // With no itemCode, get returns null instead of a purchase intent. An empty
                    // string is not null, so itemCode= with no value still reaches createIntent.
                    // The third argument is null on every call from here.
                    return if (itemCode != null) TransparentBillingActivity.createIntent(
                            request.resolveContext(), itemCode, null) else null
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            // Same handler body as the commeng/purchase entry under the other scheme; a change to
            // one should be copied to the other.
            routerBeanMap["obnevio:/commeng/purchase"] = routerBean
            routerBean = RouterBean()
            routerBean.desc = ""
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent? {
                    // The level is fixed to PREMIUM. PurchaseDeepLinks decides whether an intent
                    // or null comes back, as the nullable return type allows.
                    return PurchaseDeepLinks.getPurchaseIntentForLevel(request, ServiceLevel.PREMIUM)
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["obnevio:/upgradeToPremium"] = routerBean
            routerBean = RouterBean()
            routerBean.desc = ""
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent {
                    // Reads no parameters. This entry and the other-scheme invite entry both
                    // return the intent built by MineMessageActivity.newIntent.
                    return MineMessageActivity.newIntent(request.resolveContext())
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["evernote:/invite"] = routerBean
            routerBean = RouterBean()
            routerBean.desc = ""
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent? {
                    // Each of the three values may be null. A missing bundle fails at the first !!
                    // before any screen is chosen.
                    val guid = request.bundle!!.getString("noteGuid")
                    val clipperUrl = request.bundle!!.getString("widgetUrl")
                    val deepLinkUrl = request.bundle!!.getString("DEEP_LINK_URL")
                    // TextUtils.isEmpty treats null and "" alike. Unless widgetUrl has text, the
                    // detail intent is built with 3 and the DEEP_LINK_URL. When widgetUrl has
                    // text, the clipper intent gets the guid and that URL, and DEEP_LINK_URL is
                    // not used.
                    return if (TextUtils.isEmpty(clipperUrl)) EverHubNoteDetailWebActivity.createDetailIntentWithOrigin(
                            request.resolveContext(), guid, 3,
                            deepLinkUrl) else EverHubNoteDetailWebActivity.createClipperIntent(
                            request.resolveContext(), guid, clipperUrl,
                            3)
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["obnevio:/openDiscoveryNoteDetail"] = routerBean
            routerBean = RouterBean()
            routerBean.desc = ""
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent? {
                    val bundle = request.bundle
                    val itemCode = bundle!!.getString("itemCode")
                    val offerCode = bundle!!.getString("offerCode")
                    // Three cases, all for the current account. itemCode and offerCode both
                    // non-empty give the offer upgrade intent. offerCode alone gives the plain
                    // upgrade intent with that code. Otherwise null is passed as the code; for
                    // example, itemCode=A with no offerCode lands here and A is dropped.
                    return if (!TextUtils.isEmpty(itemCode) && !TextUtils.isEmpty(
                            offerCode)) WebActivity.createUpgradeIntentWithOffer(
                            AccountUtils.accountManager().currentAccount(), request.resolveContext(), itemCode, 
                            offerCode) else if (!TextUtils.isEmpty(
                            offerCode)) WebActivity.createUpgradeIntent(
                            AccountUtils.accountManager().currentAccount(), request.resolveContext(), 
                            offerCode) else WebActivity.createUpgradeIntent(
                            AccountUtils.accountManager().currentAccount(), request.resolveContext(), null)
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["evernote:/upgradeViaWebActivity"] = routerBean
            routerBean = RouterBean()
            routerBean.desc = ""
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
            // Same handler body as the commeng/purchase entry under the first scheme; null when
            // itemCode is absent.
            routerBeanMap["evernote:/commeng/purchase"] = routerBean
            routerBean = RouterBean()
            routerBean.desc = ""
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent? {
                    try {
                        // Instead of returning an Intent, this route asks LauncherApps to start a
                        // main activity directly. It names the component by this package plus a
                        // fixed class-name string and uses the first entry of the user profile
                        // list.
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
                    // A failed cast, an empty profile list (where [0] throws), or a failed launch
                    // is caught and printed. Every path then returns null, whether or not the
                    // activity was started.
                    return null
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["obnevio:/openApp"] = routerBean
            routerBean = RouterBean()
            routerBean.desc = ""
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent {
                    return Intent(request.resolveContext(),
                            RalveRixActivity::class.java)
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            // Same bare explicit intent as the ralverix entry under the other scheme.
            routerBeanMap["obnevio:/ralverix"] = routerBean
            routerBean = RouterBean()
            routerBean.desc = ""
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent {
                    val bundle = request.bundle
                    val options = Intent(request.resolveContext(),
                            RalveRixActivity::class.java)
                    // choice is copied only when the key exists. A key that is present with a null
                    // value still puts a null choice extra. The library entry under the other
                    // scheme does the same.
                    if (bundle!!.containsKey("choice")) {
                        options.putExtra("choice", bundle.getString("choice"))
                    }
                    return options
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["evernote:/library"] = routerBean
            routerBean = RouterBean()
            routerBean.desc = ""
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
            // Twin of obnevio:/create_peltelio above: same default skittle and the same
            // case-insensitive type handling. Edit both together.
            routerBeanMap["evernote:/create_peltelio"] = routerBean
            routerBean = RouterBean()
            routerBean.desc = ""
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent {
                    // Explicit intent with no extras. The space entry under the other scheme
                    // builds the same intent.
                    return Intent(request.resolveContext(),
                            VelviTraActivity::class.java)
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["evernote:/space"] = routerBean
            routerBean = RouterBean()
            routerBean.desc = ""
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent? {
                    // Goes through the level-based helper with PRO. What the boolean selects is
                    // decided inside PurchaseDeepLinks.
                    return PurchaseDeepLinks.getLevelIntent(request, ServiceLevel.PRO, true)
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["obnevio:/super/paywall"] = routerBean
            routerBean = RouterBean()
            routerBean.desc = ""
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent? {
                    val bundle = request.bundle
                    val itemCode = bundle!!.getString("itemCode")
                    val offerCode = bundle!!.getString("offerCode")
                    return if (!TextUtils.isEmpty(itemCode) && !TextUtils.isEmpty(
                            offerCode)) WebActivity.createUpgradeIntentWithOffer(
                            AccountUtils.accountManager().currentAccount(), request.resolveContext(), itemCode, 
                            offerCode) else if (!TextUtils.isEmpty(
                            offerCode)) WebActivity.createUpgradeIntent(
                            AccountUtils.accountManager().currentAccount(), request.resolveContext(), 
                            offerCode) else WebActivity.createUpgradeIntent(
                            AccountUtils.accountManager().currentAccount(), request.resolveContext(), null)
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            // Twin of the upgradeViaWebActivity entry under the other scheme, with the same
            // three-case choice of upgrade intent.
            routerBeanMap["obnevio:/upgradeViaWebActivity"] = routerBean
            routerBean = RouterBean()
            routerBean.desc = ""
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent {
                    // Implicit intent: no Context or class is set, so the handling activity is
                    // whichever one declares this action. Request parameters are ignored.
                    return Intent("com.obnevio.action.CREATE_NEW_NOTE")
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["evernote:/newNote"] = routerBean
            routerBean = RouterBean()
            routerBean.desc = ""
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent {
                    val context = request.resolveContext()
                    // This entry tolerates a missing bundle. A null bundle gives "" and a missing
                    // key gives null, which the elvis below also turns into "", so the helper
                    // never receives null.
                    val deepLinkUrl = if (request.bundle != null) request.bundle!!.getString(
                            "DEEP_LINK_URL") else ""
                    return DeepLinkHelper.getGnomeFreeTrialIntent(context, deepLinkUrl ?: "")
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["obnevio:/choice/freetrial"] = routerBean
            routerBean = RouterBean()
            routerBean.desc = ""
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent? {
                    PurchaseDeepLinks.getPurchaseIntentForLevel(request, ServiceLevel.PLUS)
                    return PurchaseDeepLinks.getPurchaseIntentForLevel(request, ServiceLevel.PLUS)
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["obnevio:/upgradeToPlus"] = routerBean
            routerBean = RouterBean()
            routerBean.desc = ""
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent? {
                    return PurchaseDeepLinks.getPurchaseIntentForLevel(request, ServiceLevel.PREMIUM)
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["evernote:/upgradeToPremium"] = routerBean
            routerBean = RouterBean()
            routerBean.desc = ""
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent {
                    return Intent("com.obnevio.action.CREATE_NEW_NOTE")
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            // Same action-only intent as the newNote entry under the other scheme.
            routerBeanMap["obnevio:/newNote"] = routerBean
            routerBean = RouterBean()
            routerBean.desc = ""
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent {
                    val options = Intent()
                    // setClass on an empty Intent gives the same explicit target as the
                    // two-argument constructor used elsewhere; no extras are set.
                    options.setClass(request.resolveContext(),
                            NoteReviewActivity::class.java)
                    return options
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["obnevio:/note_review"] = routerBean
            routerBean = RouterBean()
            routerBean.desc = ""
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent? {
                    return PurchaseDeepLinks.getCalendarIntent(request)
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["evernote:/choice/purchase"] = routerBean
            routerBean = RouterBean()
            routerBean.desc = ""
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent? {
                    return PurchaseDeepLinks.getPurchaseIntent(request, false, false)
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["evernote:/notebooks"] = routerBean
            routerBean = RouterBean()
            routerBean.desc = ""
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent {
                    return Intent(request.resolveContext(),
                            VelviTraActivity::class.java)
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["obnevio:/space"] = routerBean
            routerBean = RouterBean()
            routerBean.desc = ""
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent {
                    // Plain explicit intent. The same builder is registered again for
                    // exploreEvernote under the other scheme.
                    return Intent(request.resolveContext(),
                            ExploreEvernoteActivity::class.java)
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["obnevio:/exploreEvernote"] = routerBean
            routerBean = RouterBean()
            routerBean.desc = ""
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent {
                    // FeatureFlags builds the intent, so it decides what opens; this route adds no
                    // parameters.
                    return FeatureFlags.getLaunchDiscoverPublicNotebookIntent(
                            request.resolveContext())
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["obnevio:/discoverPublicNotebook"] = routerBean
            routerBean = RouterBean()
            routerBean.desc = ""
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent {
                    // Action-based intent with CONTENT_CLASS set from
                    // BroadcastActions.RICH_EVERMIND. The obnevio:/mindmap entry builds the
                    // identical intent.
                    val options = Intent("com.obnevio.action.NEW_MINDMAP_NOTE")
                    options.putExtra(
                            "CONTENT_CLASS",
                            BroadcastActions.RICH_EVERMIND)
                    return options
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["evernote:/mindmap"] = routerBean
            routerBean = RouterBean()
            routerBean.desc = ""
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent {
                    // promoCode is optional and passed as read, so it may be null. The trailing
                    // true is fixed for this route, and the bundle itself is required.
                    return WalletRechargeActivity.createIntent(request.resolveContext(),
                            request.bundle!!.getString("promoCode"), true)
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["obnevio:/wallet/recharge"] = routerBean
            routerBean = RouterBean()
            routerBean.desc = ""
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent {
                    val options = Intent()
                    // The same fixed FRAGMENT_ID value goes to MainActivity from discovery/index,
                    // discovery/channels and openDiscoveryList. Only channels adds a second extra.
                    options.putExtra("FRAGMENT_ID",
                            6975)
                    options.setClass(request.resolveContext(),
                            MainActivity::class.java)
                    return options
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["obnevio:/discovery/index"] = routerBean
            routerBean = RouterBean()
            routerBean.desc = ""
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent? {
                    // The whole body is inside try. Even a missing bundle, which fails at the !!
                    // below, ends in a printed stack trace and null rather than an exception
                    // escaping get.
                    try {
                        val bundle = request.bundle
                        // TextUtils.equals is null-safe and case-sensitive. Only page=connectPage
                        // opens the quick-connect screen; any other page, or none, returns null.
                        if (TextUtils.equals(bundle!!.getString("page"),
                                "connectPage")) {
                            val options = Intent(
                                    request.resolveContext(),
                                    CyriLinQuickConnectActivity::class.java)
                            // The mac parameter becomes the evermaker_mac extra and may be null.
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
            routerBeanMap["obnevio:/cyrilin"] = routerBean
            routerBean = RouterBean()
            routerBean.desc = ""
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent {
                    val options = Intent("com.obnevio.action.NEW_MINDMAP_NOTE")
                    options.putExtra(
                            "CONTENT_CLASS",
                            BroadcastActions.RICH_EVERMIND)
                    return options
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["obnevio:/mindmap"] = routerBean
            routerBean = RouterBean()
            routerBean.desc = ""
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent? {
                    // This entry parses the query parameters of DEEP_LINK_URL instead of passing
                    // the URL on whole. A missing URL becomes "" before parsing.
                    val deepLinkUrl = request.bundle!!.getString("DEEP_LINK_URL")
                    val params = UrlUtils.getQueryParamsSafely(deepLinkUrl ?: "")
                    // level defaults to plus when absent; offerCode stays null when absent.
                    val levelStr = params["level"] ?: "plus"
                    val offerCode = params["offerCode"]
                    val periodUnit: PeriodUnit
                    // Worked cases: periodUnit=7 falls to the else branch. periodUnit=x, or an
                    // overflow such as 99999999999, throws NumberFormatException inside the try.
                    // All three end as YEARLY.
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
                    val trialLevel = TrialLevel(PurchaseLevel.fromValue(levelStr), periodUnit)
                    // trialVersion is parsed outside any try. Absent gives 0 and "2" gives 2, but
                    // a non-numeric value throws NumberFormatException out of get.
                    val trialVersionStr = params["trialVersion"]
                    val trialVersion = trialVersionStr?.toInt() ?: 0
                    // Example: if the parser returns the pairs of
                    // ?level=pro&periodUnit=2&trialVersion=1, the call gets
                    // TrialLevel(PurchaseLevel.fromValue("pro"), MONTHLY), offerCode null and
                    // trialVersion 1.
                    return FreeTrialActivity.createIntent(request.resolveContext(),
                            trialLevel, offerCode, trialVersion)
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["obnevio:/threeDayFreeTrial"] = routerBean
            routerBean = RouterBean()
            routerBean.desc = ""
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent? {
                    // The offer, promo and super-promo codes are read from the bundle and may each
                    // be null. Only the OfferType differs from the aipack/paywall entry, which
                    // passes AI_PACK.
                    return MultiTabPaymentActivity.buildPaymentIntentWithTheme(
                            request.resolveContext(), request.bundle!!.getString("offerCode"),
                            request.bundle!!.getString("promoCode"),
                            request.bundle!!.getString("superPromoCode"),
                            OfferType.RES_PACK)
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["obnevio:/material/paywall"] = routerBean
            routerBean = RouterBean()
            routerBean.desc = ""
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent? {
                    // The full DEEP_LINK_URL, or "" when it is missing, goes to the
                    // buildDeepLinkIntent extension on the Context, which decides the target.
                    // openCalendar and openEvent use the same body.
                    val deepLinkUrl = request.bundle!!.getString("DEEP_LINK_URL")
                    return request.resolveContext().buildDeepLinkIntent(deepLinkUrl ?: "")
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["obnevio:/openTask"] = routerBean
            routerBean = RouterBean()
            routerBean.desc = ""
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent? {
                    return PurchaseDeepLinks.getTaskIntent(request)
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["evernote:/activityPaywall"] = routerBean
            routerBean = RouterBean()
            routerBean.desc = ""
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent? {
                    return PurchaseDeepLinks.getActivityPaywallIntent(request)
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["obnevio:/blindbox/upgradeToPremium"] = routerBean
            routerBean = RouterBean()
            routerBean.desc = ""
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent? {
                    val deepLinkUrl = request.bundle!!.getString("DEEP_LINK_URL")
                    return request.resolveContext().buildDeepLinkIntent(deepLinkUrl ?: "")
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["obnevio:/openCalendar"] = routerBean
            routerBean = RouterBean()
            routerBean.desc = ""
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent? {
                    return PurchaseDeepLinks.getCalendarIntent(request)
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["obnevio:/choice/purchase"] = routerBean
            routerBean = RouterBean()
            routerBean.desc = ""
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent {
                    val bundle = request.bundle
                    val options = Intent(
                            "com.obnevio.action.NEW_PAGE_CAMERA_SNAPSHOT")
                    // The type parameter, if present, becomes CAMERA_OCR_KEY on the snapshot
                    // action intent. The camera entry under the other scheme is identical.
                    if (bundle!!.containsKey("type")) {
                        options.putExtra("CAMERA_OCR_KEY",
                                bundle.getString("type"))
                    }
                    return options
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["evernote:/camera"] = routerBean
            routerBean = RouterBean()
            routerBean.desc = ""
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent {
                    val bundle = request.bundle
                    val promo = bundle!!.getString("promo")
                    // The comparison is exact and case-sensitive: promo=true sets isFromPromo,
                    // while TRUE, yes or a missing value leave it false.
                    val isFromPromo = "true" == promo
                    // seriesId, subseriesId and templateId are passed as read, so any of them may
                    // be null.
                    return TemplateGalleryActivity.createPeltelioIntent(request.resolveContext(), 
                            isFromPromo, bundle.getString("seriesId"), bundle.getString("subseriesId"),
                            bundle.getString("templateId"))
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["obnevio:/superTemplate"] = routerBean
            routerBean = RouterBean()
            routerBean.desc = ""
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent {
                    return Intent(request.resolveContext(),
                            ExploreEvernoteActivity::class.java)
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["evernote:/exploreEvernote"] = routerBean
            routerBean = RouterBean()
            routerBean.desc = ""
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent {
                    // Opens the AI preview screen with no extras; the request is used only for its
                    // Context.
                    return Intent(request.resolveContext(),
                            StartAiPreviewActivity::class.java)
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["obnevio:/aiApply"] = routerBean
            routerBean = RouterBean()
            routerBean.desc = ""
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
            routerBeanMap["obnevio:/camera"] = routerBean
            routerBean = RouterBean()
            routerBean.desc = ""
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent? {
                    val deepLinkUrl = request.bundle!!.getString("DEEP_LINK_URL")
                    return request.resolveContext().buildDeepLinkIntent(deepLinkUrl ?: "")
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["obnevio:/openEvent"] = routerBean
            routerBean = RouterBean()
            routerBean.desc = ""
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent? {
                    // Same PRO level as the upgradeToProfessional entry under the other scheme.
                    return PurchaseDeepLinks.getPurchaseIntentForLevel(request, ServiceLevel.PRO)
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["obnevio:/upgradeToProfessional"] = routerBean
            routerBean = RouterBean()
            routerBean.desc = ""
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent {
                    val options = Intent()
                    options.putExtra("FRAGMENT_ID",
                            6975)
                    // Same target and FRAGMENT_ID as discovery/index, plus extra_show_all_channel
                    // set to true.
                    options.putExtra("extra_show_all_channel", true)
                    options.setClass(request.resolveContext(),
                            MainActivity::class.java)
                    return options
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["obnevio:/discovery/channels"] = routerBean
            routerBean = RouterBean()
            routerBean.desc = ""
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent? {
                    return PurchaseDeepLinks.getChannelsIntent(request)
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["obnevio:/blindbox/upgradeToSuperVip"] = routerBean
            routerBean = RouterBean()
            routerBean.desc = ""
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent {
                    val bundle = request.bundle
                    val deepLinkUrl = bundle!!.getString("DEEP_LINK_URL")
                    // The screen depends on whether the deep link has any query parameters. None
                    // gives TaskHomeActivity, and any at all give TaskActivity; for example, a
                    // link with ?create=1 takes the second branch.
                    val deepLinkParams = UrlUtils.getQueryParamsSafely(deepLinkUrl)
                    if (deepLinkParams.isEmpty()) {
                        return Intent(request.resolveContext(), 
                                TaskHomeActivity::class.java)
                    } else {
                        val options = Intent()
                        options.setClass(request.resolveContext(), TaskActivity::class.java)
                        // create and choice are copied from the bundle, not from the parsed
                        // parameters, and only when the bundle has those keys. A link whose bundle
                        // has neither key still gets a TaskActivity, with no extras.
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
            routerBeanMap["evernote:/todoLists"] = routerBean
            routerBean = RouterBean()
            routerBean.desc = ""
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent {
                    val bundle = request.bundle
                    // redirectUrl is whatever UrlUtils.substringAfter returns for the
                    // DEEP_LINK_URL and the marker "url=". The bundle is required at this point.
                    val redirectUrl = UrlUtils.substringAfter(
                            bundle!!.getString("DEEP_LINK_URL"), "url=")
                    val from = if (request.bundle != null) request.bundle!!.getString(
                            "from") else ""
                    // An empty or null redirectUrl opens the college screen plainly; otherwise the
                    // URL variant is used. from falls back to "" in both cases.
                    return if (TextUtils.isEmpty(redirectUrl)) EverHubCollegeActivity.Launcher.createIntent(
                            request.resolveContext(), from ?: "") else EverHubCollegeActivity.Launcher.createIntentWithUrl(
                            request.resolveContext(), redirectUrl, from ?: "")
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["obnevio:/discovery/course"] = routerBean
            routerBean = RouterBean()
            routerBean.desc = ""
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent? {
                    return PurchaseDeepLinks.getPurchaseIntent(request, false, true)
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["obnevio:/allNotes"] = routerBean
            routerBean = RouterBean()
            routerBean.desc = ""
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent? {
                    return PurchaseDeepLinks.getPurchaseIntentForLevel(request, ServiceLevel.PRO)
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["evernote:/upgradeToProfessional"] = routerBean
            routerBean = RouterBean()
            routerBean.desc = ""
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent {
                    val bundle = request.bundle
                    // Uri.parse throws NullPointerException for a null string, so a request
                    // without url fails here. The two true flags are fixed for this route.
                    val options = WebActivity.createHeaderCookieIntent(
                            request.resolveContext(), Uri.parse(bundle!!.getString("url")),
                            true, true)
                    // title is copied as title_extra only when the key exists.
                    if (bundle.containsKey("title")) {
                        options.putExtra("title_extra", bundle.getString("title"))
                    }
                    // can_share is matched case-insensitively: True or true give can_share_extra
                    // true, and any other value gives false. EXTRA_SHOW_HEADER is set whenever the
                    // key exists, even for can_share=false.
                    if (bundle.containsKey("can_share")) {
                        options.putExtra("can_share_extra",
                                "true".equals(bundle.getString("can_share"), true))
                        options.putExtra("EXTRA_SHOW_HEADER", true)
                    }
                    return options
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["obnevio:/openWebActivity"] = routerBean
            routerBean = RouterBean()
            routerBean.desc = ""
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent {
                    return MineMessageActivity.newIntent(request.resolveContext())
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["obnevio:/invite"] = routerBean
            routerBean = RouterBean()
            routerBean.desc = ""
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent {
                    val options = Intent()
                    // Same FRAGMENT_ID target as discovery/index, without the show-all extra.
                    options.putExtra("FRAGMENT_ID",
                            6975)
                    options.setClass(request.resolveContext(),
                            MainActivity::class.java)
                    return options
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["obnevio:/openDiscoveryList"] = routerBean
            routerBean = RouterBean()
            routerBean.desc = ""
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent? {
                    PurchaseDeepLinks.openDiscoveryList(request)
                    return null
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["evernote:/update"] = routerBean
            routerBean = RouterBean()
            routerBean.desc = ""
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent {
                    val from = request.bundle!!.getString("from")
                    // An absent or empty from becomes "deeplink"; any other value is passed as
                    // given. The obnevio:/mobileBinding entry does the same.
                    return LoginHelper.buildPhoneNumberIntent(
                            request.resolveContext(),
                            if (TextUtils.isEmpty(from)) "deeplink" else from)
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["evernote:/mobileBinding"] = routerBean
            routerBean = RouterBean()
            routerBean.desc = ""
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
            routerBeanMap["obnevio:/library"] = routerBean
            routerBean = RouterBean()
            routerBean.desc = ""
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent? {
                    return PurchaseDeepLinks.getPurchaseIntentForLevel(request, ServiceLevel.PLUS)
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["evernote:/upgradeToPlus"] = routerBean
            routerBean = RouterBean()
            routerBean.desc = ""
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent {
                    // The clipperEducation key under both schemes opens this dialog activity with
                    // a bare explicit intent.
                    return Intent(request.resolveContext(),
                            ClipperEducationDialogActivity::class.java)
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["obnevio:/clipperEducation"] = routerBean
            routerBean = RouterBean()
            routerBean.desc = ""
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent? {
                    PurchaseDeepLinks.openClipperEducation(request)
                    return null
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["obnevio:/update"] = routerBean
            routerBean = RouterBean()
            routerBean.desc = ""
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent? {
                    return PurchaseDeepLinks.getUpdateIntent(request)
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["obnevio:/activityPaywall"] = routerBean
            routerBean = RouterBean()
            routerBean.desc = ""
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent {
                    val bundle = request.bundle
                    val options = Intent(request.resolveContext(),
                            LandingActivityV7::class.java)
                    // FROM_ENGINE_HELPER_EXTRA is set to true on every landing intent this route
                    // builds.
                    val fromDeepLink = true
                    options.putExtra("FROM_ENGINE_HELPER_EXTRA", fromDeepLink)
                    // The match is exact and case-sensitive: action=login lands on login and
                    // action=register on registration. Anything else adds neither flag.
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
                            // group must parse as an int: "2" puts 2 under
                            // EXTRA_OVERRIDE_LANDING_GROUP. "two" or a null value makes parseInt
                            // throw NumberFormatException, which is swallowed, so no group extra
                            // is added.
                            options.putExtra("EXTRA_OVERRIDE_LANDING_GROUP",
                                    Integer.parseInt(group))
                        } catch (t: Exception) {
                        }
                    }
                    return options
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["evernote:/register"] = routerBean
            routerBean = RouterBean()
            routerBean.desc = ""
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
            // Same body as the register entry under the other scheme; the two must be edited
            // together.
            routerBeanMap["obnevio:/register"] = routerBean
            routerBean = RouterBean()
            routerBean.desc = ""
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent? {
                    // Same call as material/paywall but with OfferType.AI_PACK; the three codes
                    // may each be null.
                    return MultiTabPaymentActivity.buildPaymentIntentWithTheme(
                            request.resolveContext(), request.bundle!!.getString("offerCode"),
                            request.bundle!!.getString("promoCode"),
                            request.bundle!!.getString("superPromoCode"),
                            OfferType.AI_PACK)
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["obnevio:/aipack/paywall"] = routerBean
            routerBean = RouterBean()
            routerBean.desc = ""
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent? {
                    return PurchaseDeepLinks.getAipackIntent(request)
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["obnevio:/blindbox/upgradeToProfessional"] = routerBean
            routerBean = RouterBean()
            routerBean.desc = ""
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent {
                    return Intent(request.resolveContext(),
                            ClipperEducationDialogActivity::class.java)
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["evernote:/clipperEducation"] = routerBean
            routerBean = RouterBean()
            routerBean.desc = ""
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent {
                    // Same FeatureFlags intent as obnevio:/discoverPublicNotebook.
                    return FeatureFlags.getLaunchDiscoverPublicNotebookIntent(
                            request.resolveContext())
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["evernote:/discoverPublicNotebook"] = routerBean
            routerBean = RouterBean()
            routerBean.desc = ""
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent {
                    // title and guid may both be null and are passed through unchanged.
                    val title = request.bundle!!.getString("title")
                    val guid = request.bundle!!.getString("guid")
                    return EverHubRecommendModuleListActivity.createIntent(
                            request.resolveContext(), title, guid)
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["obnevio:/discovery/module"] = routerBean
            routerBean = RouterBean()
            routerBean.desc = ""
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent {
                    val context = request.resolveContext()
                    // Same null-tolerant DEEP_LINK_URL handling as obnevio:/choice/freetrial; both
                    // call the same DeepLinkHelper method.
                    val deepLinkUrl = if (request.bundle != null) request.bundle!!.getString(
                            "DEEP_LINK_URL") else ""
                    return DeepLinkHelper.getGnomeFreeTrialIntent(context, deepLinkUrl ?: "")
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["evernote:/choice/freetrial"] = routerBean
            routerBean = RouterBean()
            routerBean.desc = ""
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent? {
                    return PurchaseDeepLinks.getFreeTrialIntent(request)
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["obnevio:/blindbox/upgradeToPlus"] = routerBean
            routerBean = RouterBean()
            routerBean.desc = ""
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent {
                    val bundle = request.bundle
                    // Same builder as obnevio:/openWebActivity, including the failure on a missing
                    // url and the can_share handling.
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
            routerBeanMap["evernote:/openWebActivity"] = routerBean
            routerBean = RouterBean()
            routerBean.desc = ""
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent {
                    val context = request.resolveContext()
                    val noAction = AddCalendarEventActivity.NO_ACTION
                    // The returned intent carries no extras; only the resolved Context and the
                    // target class are set.
                    return Intent(context, AddCalendarEventActivity::class.java)
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["obnevio:/addCalendarEvent?from=calendar"] = routerBean
            routerBean = RouterBean()
            routerBean.desc = ""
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
            routerBeanMap["obnevio:/todoLists"] = routerBean
            routerBean = RouterBean()
            routerBean.desc = ""
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent? {
                    return PurchaseDeepLinks.getPurchaseIntent(request, false, false)
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["obnevio:/notebooks"] = routerBean
            routerBean = RouterBean()
            routerBean.desc = ""
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent {
                    val bundle = request.bundle
                    // Same fallback of from to "deeplink" as the mobileBinding entry under the
                    // other scheme.
                    val from = bundle!!.getString("from")
                    return LoginHelper.buildPhoneNumberIntent(
                            request.resolveContext(),
                            if (TextUtils.isEmpty(from)) "deeplink" else from)
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            routerBeanMap["obnevio:/mobileBinding"] = routerBean
            routerBean = RouterBean()
            routerBean.desc = ""
        }
        run {
            routerBean.customerIntentCall = object : CustomerIntentCall {
                public override fun get(request: RouterRequest): Intent {
                    // Only the Context is used; TranscriptionsPaymentActivity supplies its default
                    // intent.
                    return TranscriptionsPaymentActivity.createDefaultIntent(
                            request.resolveContext())
                }
            }
            routerBean.pageInterceptors = ArrayList(0)
            // No fresh bean follows this last put, because no later block uses the variable.
            routerBeanMap["obnevio:/voice/transcriptions"] = routerBean
        }
    }

    /**
     * Returns the fixed host name "app" to ModuleRouterImpl.
     */
    override fun getHost(): String {
        return "app"
    }
}
