/*
 * Builds the setup object handed to the rich text editor in three variants: a full note setup from
 * create, an AI writing setup from createAiSetup, and a shard setup from createShardSetup. Each
 * variant gets user settings from buildUserSettings and resolves an editor app into a key with
 * getAppKey and a bundle list with getAppBundleNames. Each also builds an rte section, through
 * buildRealTimeEditSettings or directly. Values are read at call time from the account passed in,
 * the account manager's current account, preferences, remote config and A/B test plan types, so
 * the result reflects state at the moment of the call. The object holds no state of its own beyond
 * constant keys and three fixed command arrays.
 */
package com.obnevio.note.composer.richtext.editor

import device.DeviceInfo
import android.text.TextUtils
import account.AccountType
import com.evernote.AppPreferences
import com.evernote.AppPrefs
import com.evernote.Evernote
import com.evernote.android.ce.binding.CeApp
import com.evernote.android.ce.javascript.initializers.AIDirectoryData
import com.evernote.android.ce.javascript.initializers.AbTestInfo
import com.evernote.android.ce.javascript.initializers.AbTestsConfig
import com.evernote.android.ce.javascript.initializers.AiRequestInfo
import com.evernote.android.ce.javascript.initializers.TalroLinEnvironment
import com.evernote.android.ce.javascript.initializers.TalroLinImageConfig
import com.evernote.android.ce.javascript.initializers.TalroLinNoteSettings
import com.evernote.android.ce.javascript.initializers.TalroLinPageSettings
import com.evernote.android.ce.javascript.initializers.TalroLinRealTimeEditSettings
import com.evernote.android.ce.javascript.initializers.TalroLinSetup
import com.evernote.android.ce.javascript.initializers.TalroLinTemplateSettings
import com.evernote.android.ce.javascript.initializers.TalroLinUserSettings
import com.evernote.android.ce.javascript.initializers.Components
import com.evernote.android.ce.javascript.initializers.HeadingConfig
import com.evernote.android.ce.javascript.initializers.MauConfig
import com.evernote.android.ce.javascript.initializers.MauItem
import com.evernote.android.ce.javascript.initializers.MindMapFreeTrail
import com.evernote.android.ce.javascript.initializers.RealTimeConfig
import com.evernote.android.ce.javascript.initializers.SnapVersion
import com.evernote.android.ce.javascript.initializers.PeltelioPaywallInfo
import com.evernote.android.collect.ViewUtils
import com.evernote.client.Account2
import com.evernote.client.EvernoteService
import com.evernote.note.composer.draft.MetaInfo
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand.CeCommand
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.AccountUtils
import com.google.gson.JsonObject
import com.obnevio.abtest.ABTestId
import com.obnevio.abtest.PlanType
import com.obnevio.ai.AiFeatureGate
import com.obnevio.ai.commercial.AiPaywallRemindManager
import com.obnevio.cyrilin.note.model.CyriLinAppData
import com.obnevio.note.utils.HeadingStateStore
import com.obnevio.peltelio.ai.utils.AiAssistantConfigUtil
import com.obnevio.peltelio.paywall.apiservice.PaywallConfigManager
import com.obnevio.task.util.NetworkUtil
import com.obnevio.utils.AccountPrefs
import com.obnevio.utils.DarkModeUtils
import com.obnevio.utils.FoldScreenUtils
import com.obnevio.utils.WithoutAccountPrefs
import app.config2.ConfigManager
import content.ContentUtils
import app.util3.AppUtils
import logging3.Timber as Logger
import model.BusinessUserRole
import app.image.ServiceLevel
import app.usestate.UseStatus

object TalroLinSetupFactory {
    /**
     * Assembles the full note setup. Most parameters pass straight into one section of
     * TalroLinSetup; the real work is choosing the account type, the editor app and the user
     * level. Example: a non-business account with isPelteLio true whose
     * accountInfo.isEmailVerified is false ends with app CE, key "uno" and bundles ce,
     * templatemanager and uno, because the email check overrides the PESO choice.
     */
    fun create(
        isPelteLio: Boolean,
        isRealTime: Boolean = false,
        convertToRte: Boolean = false,
        forceEdit: Boolean = false,
        account: Account2,
        noteGuid: String,
        notebookGuid: String?,
        isNewNote: Boolean,
        shardId: String,
        metaInfo: MetaInfo? = null,
        templateEnable: Boolean,
        templateUrl: String,
        templatePayWall: Boolean = false,
        needCheckFreeTrial: Boolean,
        isDarkMode: Boolean = false,
        enml: String? = null,
        yDocLocal: String? = null,
        yDocRemote: String? = null,
        commentYDoc: String? = null,
        defaultApp: CeApp? = null,
        isTemplatePreview: Boolean = false,
        reload: Boolean = false,
        pelteLioPbConfig: JsonObject? = null,
        mode: String = "",
        snapShot: String = "",
        outlineModeEnabled: Boolean = false,
        environmentExtras: JsonObject? = null,
        cyriLinAppData: CyriLinAppData? = null,
        pageSettings: TalroLinPageSettings? = null,
        componentsConfig: Components? = null,
    ): TalroLinSetup {
        // Without metaInfo, only the business flag is set. With it, null origin fields become "",
        // except notebookGuid, which is kept as given, null included.
        val settings = if (metaInfo == null) {
            // With metaInfo null, the note section carries only newNote; guid, title, notebookGuid
            // and the source fields keep the constructor's defaults.
            TalroLinNoteSettings(newNote = isNewNote)
        } else TalroLinNoteSettings(
            source = metaInfo.source ?: "",
            sourceApplication = metaInfo.sourceApplication ?: "",
            title = metaInfo.title ?: "",
            notebookGuid = notebookGuid,
            contentClass = metaInfo.contentClass.toString(),
            guid = noteGuid,
            sourceURL = metaInfo.sourceUrl ?: "",
            newNote = isNewNote
        )
        // Starts from the passed account's premium level string; the block below may replace it.
        var accountType = account.premiumLevel.toStringValue()
        // The expiry checks read the account manager's current account and its account list, which
        // need not include the account passed in.
        if (needCheckFreeTrial) {
            val currentAccountExpired =
                AccountUtils.accountManager().account.isExpired()
            // accountState takes a value from 1 to 4, but only 1 changes anything here. Example:
            // an expired current account gives 1 and replaces the type. An expired secondary
            // account gives 2, and the premium level string stays.
            val accountState = if (currentAccountExpired) {
                1
            } else {
                val hasExpiredAccount = AccountUtils.accountManager().getAccounts().any { it.isExpired() }
                if (hasExpiredAccount) {
                    2
                } else if (AccountUtils.accountManager().account.isPersonal()) {
                    3
                } else {
                    4
                }
            }
            if (accountState == 1) {
                // Replaces the premium level with the business type string, so the user section
                // reports business for an expired current account.
                accountType = AccountType.BUSINESS.toStringValue()
            }
        }
        val user = buildUserSettings(
            account,
            accountType,
            shardId,
            if (needCheckFreeTrial) {
                // True only when the network is connected and the stored trial status equals
                // USING; a missing pref reads as USE_NOT_START and so gives false.
                NetworkUtil.isNetworkConnected() && AccountPrefs.getInt(
                    Evernote.getAppContext(),
                    "mindmap_freetrail_new_key",
                    UseStatus.USE_NOT_START.code
                ) == UseStatus.USING.code
            } else {
                // Null rather than false, so buildUserSettings sends no freetrial entry at all.
                null
            }
        )
        // Both template paywall switches come from remote config and default to false when unset.
        val setting = ConfigManager.getInstance().getValue("template_enable_paywall", false)
        val yxServicePaywall = ConfigManager.getInstance().getValue("template_enable_yx_service_paywall", false)
        // paywallVersion is 1 only for users in plan B of the template library paywall test and 0
        // otherwise. embedded marks a template preview.
        val templateSetting = TalroLinTemplateSettings(
            enabled = templateEnable,
            url = templateUrl,
            nux = templatePayWall,
            embedded = isTemplatePreview,
            enableTemplatePaywall = setting,
            enableYxServicePaywall = yxServicePaywall,
            paywallVersion = if (ABTestId.TEMPLATE_LIBRARY_PAYWALL_TEST_ID.planType == PlanType.PLAN_B) 1 else 0
        )
        // The app is resolved in order: the caller's defaultApp or CE, then PESO when isPelteLio
        // is set or the note's content class is a supported source, then CE again when the email
        // is not verified. The last rule wins.
        val defaultCeApp = defaultApp ?: CeApp.CE
        var app = defaultCeApp
        if (defaultApp != null) {
            // The message is built only when level 3 logging is enabled.
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "metaSetup defaultApp:  $defaultApp")
            }
        }
        if (isPelteLio) {
            app = CeApp.PESO
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "metaSetup isPeltelio")
            }
        } else if (metaInfo != null && ContentUtils.isSupportedSource(metaInfo.contentClass.asString())) {
            app = CeApp.PESO
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "metaSetup isPesoNote")
            }
        }

        // This runs after both PESO branches, so an unverified account never gets the PESO app
        // from create.
        if (!account.accountInfo.isEmailVerified && app == CeApp.PESO) {
            app = CeApp.CE
        }

        // Business accounts use their own service level. Others take the note's
        // highestServiceLevel, falling back to PRO's value when metaInfo is null, the level is
        // null, or it converts to 0.
        val userLevel = if (account.isBusiness()) {
            account.accountInfo.serviceLevel.value
        } else {
            metaInfo?.highestServiceLevel?.toInt()?.takeIf { it != 0 }
                ?: ServiceLevel.PRO.value
        }

        // Joins the user id and device id with a colon, for example "42:" followed by the device
        // id.
        val environmentUser = "${account.accountInfo.userId}:${DeviceInfo.getDeviceId()}"
        val appId = app.id
        // getAppKey maps CE to "uno" and every other app to its own id, so defaultApp and
        // preferredEditor differ only for CE.
        val appKey = getAppKey(app)
        // The note's content (ENML) is what the editor opens with (overrideId), outside real-time sessions, which
        // get "" and load the note's documents instead. The editor is read only where the template center is off.
        // isTemplateManager looks at the caller's defaultApp, not at the app resolved above.
        val setting5 = buildRealTimeEditSettings(
            overrideId = if (!isRealTime) enml else "",
            pbConfig = pelteLioPbConfig,
            isTemplateManager = defaultApp == CeApp.TEMPLATE_MANAGER,
            isBusinessNote = account.isBusiness(),
            userLevel = userLevel,
            isReadOnly = !templateEnable,
            mode = mode,
            noteGuid = noteGuid
        )

        // The bundle list depends only on the resolved app, not on defaultApp.
        val appBundleNames = getAppBundleNames(app)
        // Real time is on when isRealTime or convertToRte is set. The y-doc strings and the
        // snapshot are passed through even when both flags are false.
        val realTimeConfig = buildRealTimeConfig(
            isRealTime = isRealTime,
            isRealTimeSnap = convertToRte,
            sessionId = yDocLocal,
            userToken = yDocRemote,
            docId = commentYDoc,
            snapShot = snapShot,
            serviceHost = account.accountInfo.serviceHost
        )
        // environmentExtras goes into margin unchanged and may be null.
        val publicNoteEnvironment = TalroLinEnvironment(
            userDeviceID = environmentUser,
            margin = environmentExtras
        )
        // darkmode comes from the isDarkMode parameter while theme is read from DarkModeUtils, so
        // the two values are not tied together in this method.
        val themeName = DarkModeUtils.getThemeName()
        // deviceType is "foldable" on fold devices and null otherwise.
        val formFactor = if (FoldScreenUtils.isFoldDevice()) "foldable" else null
        val cyriLinNote = cyriLinAppData?.toSetUpData()
        // Reports variant "B" for the template preview test without reading the user's plan type.
        val abTests = AbTestsConfig(
            AbTestInfo(
                ABTestId.PAY_TEMPLATE_PREVIEW_TEST_ID.testGuid,
                "B"
            )
        )

        // debug mirrors forceEdit here; the other two builders read it from the ceDebug test
        // preference.
        return TalroLinSetup(
            debug = forceEdit,
            deviceType = formFactor,
            rte = setting5,
            env = publicNoteEnvironment,
            templates = templateSetting,
            user = user,
            note = settings,
            pageSetting = pageSettings,
            darkmode = isDarkMode,
            defaultApp = appKey,
            enabledApps = appBundleNames,
            preferredEditor = appId,
            outlineModeEnabled = outlineModeEnabled,
            realtime = realTimeConfig,
            theme = themeName,
            bookCover = cyriLinNote,
            abtests = abTests,
            components = componentsConfig
        )
    }

    /**
     * Builds the rte section for create and createShardSetup. isReadme is true when the note is
     * business or isReadOnly is set. restoreSnapshot equals isTemplateManager. pelteLioPrivate
     * carries mode as given.
     */
    private fun buildRealTimeEditSettings(
        overrideId: String?,
        pbConfig: JsonObject?,
        isTemplateManager: Boolean,
        isBusinessNote: Boolean,
        userLevel: Int,
        isReadOnly: Boolean,
        mode: String?,
        noteGuid: String
    ): TalroLinRealTimeEditSettings {
        // Paywall data is loaded only outside the template manager. When loadConfig returns null,
        // no paywall data is sent. userLevel is placed between the paywall data and the free trial
        // status.
        val peltelioPaywallData = if (!isTemplateManager) {
            val paywallInfo = PaywallConfigManager.getInstance().loadConfig()
            if (paywallInfo != null) PeltelioPaywallInfo(
                paywallInfo.paywallData,
                userLevel,
                paywallInfo.freeTrialStatus
            ) else null
        } else {
            null
        }

        // The image config uses only the constructor's defaults.
        val imageHost = TalroLinImageConfig()

        // The snapshot hint flag is read from preferences on each call.
        val showSnapModeNotification = AppPrefs.showSnapshotHint.value

        // The three command lists are converted from the fixed arrays at every call. lang,
        // aiDirectory and the mau items are computed fresh. Folded heading state is loaded for the
        // noteGuid the caller passes.
        return TalroLinRealTimeEditSettings(
            overrideId = overrideId,
            pbConfig = pbConfig,
            isReadme = isBusinessNote || isReadOnly,
            imageConfig = imageHost,
            restoreSnapshot = isTemplateManager,
            enableCommands = CeCommand.Convert2CommandList(enabledCommands),
            stateCommands = CeCommand.Convert2CommandList(stateCommands),
            valueCommands = CeCommand.Convert2CommandList(valueCommands),
            showSnapModeNotification = showSnapModeNotification,
            pelteLioPaywallData = peltelioPaywallData,
            pelteLioPrivate = mode,
            lang = getLanguageTag(),
            aiDirectory = loadAiDirectoryData(),
            aiMode = ViewUtils.isAiWritingEnabled().apply {
                // apply runs the log against the computed Boolean and returns that same value, so
                // aiMode is unchanged by the logging.
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "TalroLinRealTimeEditSettings aiMode: $this")
                }
            },
            mauConfig = MauConfig(
                todo = loadTodoGuideItem(),
                outline = loadOutlineGuideItem()
            ),
            heading = HeadingConfig(
                HeadingStateStore.loadFoldedState(Evernote.getAppContext(), noteGuid)
            ),
        )
    }

    /**
     * Builds the realtime section. The websocket URL uses the wss scheme, the account's service
     * host, and the fixed path /third/rte/ws. When the host is null or empty, a built-in default
     * host is used.
     */
    private fun buildRealTimeConfig(
        isRealTime: Boolean,
        isRealTimeSnap: Boolean,
        sessionId: String?,
        userToken: String?,
        docId: String?,
        snapShot: String,
        serviceHost: String?
    ): RealTimeConfig {
        val wsUrl = "wss://${
            if (TextUtils.isEmpty(serviceHost)) {
                "app.notes.example"
            } else {
                serviceHost
            }
        }/third/rte/ws"
        // enabled is true when either flag is set, while convertToRTE carries only the
        // snapshot-conversion flag. prevSnapshot is always sent empty.
        val realTimeConfig = RealTimeConfig(
            convertToRTE = isRealTimeSnap,
            enabled = isRealTime || isRealTimeSnap,
            url = wsUrl,
            yDocLocal = sessionId,
            yDocRemote = userToken,
            commentYDocLocal = docId,
            version = SnapVersion(
                snapshot = snapShot,
                prevSnapshot = ""
            )
        )
        return realTimeConfig
    }

    /**
     * Builds the user section. The business token, admin flag and business id are filled only when
     * the account is a business user and isExpired() is true. Otherwise they are "", false and
     * null.
     */
    private fun buildUserSettings(
        account: Account2,
        accountType: String,
        shardId: String,
        mindMapFreeTrailStatus: Boolean?
    ): TalroLinUserSettings {
        // Both conditions are read from the passed account, not the account manager's current one.
        val isCrossTenant = account.accountInfo.isBusinessUser && account.isExpired()
        val businessToken: String
        val isAdmin: Boolean
        val businessId: Int?
        if (isCrossTenant) {
            // Admin means the stored business role equals the ADMIN role's value.
            isAdmin = account.accountInfo.getBusinessRole() == BusinessUserRole.ADMIN.value
            // A null business session or token gives "" rather than null.
            businessToken =
                EvernoteService.getSessionForAccount(account).businessSession?.authenticationToken
                    ?: ""
            businessId = account.accountInfo.businessId
        } else {
            businessToken = ""
            isAdmin = false
            businessId = null
        }

        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "mindmap freetrail status $mindMapFreeTrailStatus")
        }

        // isMaterialMember and isMaterialVip both test a service level above BASIC, so they are
        // always equal. formalName reads "" when the preference is unset. freetrial is omitted
        // when the status is null.
        val user = TalroLinUserSettings(
            displayName = account.accountInfo.userDisplayName,
            userID = account.accountInfo.userId,
            authToken = account.accountInfo.authToken,
            businessAuthToken = businessToken,
            accountType = accountType,
            shardID = shardId,
            serviceHost = account.accountInfo.serviceHost,
            businessID = businessId,
            isBusinessAdmin = isAdmin,
            isEvernoteChina = account.accountInfo.isEmailVerified,
            isBusiness = account.accountInfo.isBusinessUser,
            formalName = AppPreferences.getDefaultPreferences().getString(
                "pref_key_profile_verify_nickname",
                ""
            ),
            isMaterialMember = account.accountInfo.serviceLevel > ServiceLevel.BASIC,
            isMaterialVip = account.accountInfo.serviceLevel > ServiceLevel.BASIC,
            freetrial = mindMapFreeTrailStatus?.let { MindMapFreeTrail(it) }
        )
        return user
    }

    /**
     * Decides whether the to-do guide banner is active. It is active only for plan B users. It is
     * also active when no time is stored (the read gives -1) or when at least the configured
     * interval, 90 days by default, has passed. The max count comes from config, 3 by default, for
     * every plan.
     */
    private fun loadTodoGuideItem(): MauItem {
        val todoPlanType = ABTestId.MAU_TODO_BANNER_TEST_ID.planType
        val isTodoPlanB = todoPlanType == PlanType.PLAN_B
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "todo mau isPlanB:${isTodoPlanB}")
        }
        val todoActive = if (isTodoPlanB) {
            val todoShowInterval = ConfigManager.getInstance().getValue("todo_guide_day_interval", 90)
            // The last-shown time is keyed by the prefix plus the current account's id, so each
            // account keeps its own time.
            val todoLastShowTime = WithoutAccountPrefs.getLong(
                Evernote.getAppContext(),
                PREF_KEY_TODO_SAVE_SHOW_TIME_PREFIX + AccountUtils.accountManager().account.accountId,
                -1L
            )
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "todo mau last show time:$todoLastShowTime")
            }
            if (todoLastShowTime >= 0L) {
                val nowTime = System.currentTimeMillis()
                // Integer division truncates, so 89.9 days counts as 89. Example: with interval
                // 90, a time 100 days old gives 100, which is active, while 30 days gives false. A
                // future time gives a negative count and false.
                val showDays = (nowTime - todoLastShowTime) / 1000 / 60 / 60 / 24
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "todo mau last show days :$showDays")
                }
                showDays >= todoShowInterval
            } else {
                true
            }
        } else {
            false
        }
        val todoCountMax: Int = ConfigManager.getInstance().getValue("todo_guide_count", 3)
        return MauItem(todoActive, todoCountMax)
    }

    /**
     * Follows the same rule as the to-do item, with its own test, prefix and config keys. Here the
     * interval is read only when a time is stored.
     */
    private fun loadOutlineGuideItem(): MauItem {
        val outlinePlanType = ABTestId.MAU_OUTLINE_BANNER_TEST_ID.planType
        val isOutlinePlanB = outlinePlanType == PlanType.PLAN_B
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "outline mau isPlanB:${isOutlinePlanB}")
        }
        val outlineActive = if (isOutlinePlanB) {

            val outLineLastShowTime = WithoutAccountPrefs.getLong(
                Evernote.getAppContext(),
                PREF_KEY_OUTLINE_SAVE_SHOW_TIME_PREFIX + AccountUtils.accountManager().account.accountId,
                -1L
            )

            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "outline mau last show time:$outLineLastShowTime")
            }
            if (outLineLastShowTime >= 0L) {
                val outLineShowInterval = ConfigManager.getInstance().getValue("outline_guide_day_interval", 90)
                val nowTime = System.currentTimeMillis()
                // One day is 86,400,000 ms, which fits in Int. For whole numbers this gives the
                // same count as the to-do item's stepwise division.
                val showDays = (nowTime - outLineLastShowTime) / (1000 * 60 * 60 * 24)
                if (Logger.isLoggable(3, null)) {
                    Logger.log(3, null, null, "outline mau last show days :$showDays")
                }
                showDays >= outLineShowInterval
            } else {
                true
            }
        } else {
            false
        }
        val outlineCountMax: Int = ConfigManager.getInstance().getValue("outline_guide_count", 3)
        return MauItem(outlineActive, outlineCountMax)
    }

    /**
     * PESO loads the template manager and peso bundles; every other app loads ce, templatemanager
     * and uno.
     */
    private fun getAppBundleNames(app: CeApp): List<String> {
        return when (app) {
            CeApp.PESO -> listOf(APP_BUNDLE_NAME_TEMPLATE_MANAGER, APP_BUNDLE_NAME_PESO)
            else -> listOf(
                APP_BUNDLE_NAME_CE,
                APP_BUNDLE_NAME_TEMPLATE_MANAGER,
                APP_BUNDLE_NAME_UNO,
            )
        }
    }

    /**
     * Returns the locale's language code. If reading the locale throws, "zh_CN" is used, and a
     * bare "zh" is widened to "zh_CN". Example: "en" stays "en", and "zh" becomes "zh_CN".
     */
    private fun getLanguageTag(): String {
        return runCatching {
            AppUtils.getLocaleOrDefault(Evernote.getAppContext().resources.configuration).language
        }.getOrNull().let {
            it ?: "zh_CN"
        }.let {
            if (it == "zh") "zh_CN" else it
        }
    }

    /**
     * Builds the setup for AI writing: the PESO app, no note, template or page sections, and real
     * time off with empty y-doc strings. The account type is the plain premium level with no
     * expiry check, and no shard id or free-trial flag is sent.
     */
    fun createAiSetup(account: Account2, aiRequestInfo: AiRequestInfo): TalroLinSetup {
        val accountType =
            account.premiumLevel.toStringValue()
        val user = buildUserSettings(
            account, accountType, "", null
        )
        val environmentUser = "${account.accountInfo.userId}:${DeviceInfo.getDeviceId()}"
        // debug follows the ceDebug test preference rather than a parameter.
        val inited = AppPrefs.TestPrefs.ceDebug.value
        val app = CeApp.PESO
        val appId = app.id
        val appKey = getAppKey(app)
        // Built directly instead of through buildRealTimeEditSettings: it carries aiRequestInfo
        // and isAiWriting true. Paywall data, heading state, the mau items and aiMode are left to
        // the constructor's defaults.
        val setting5 = TalroLinRealTimeEditSettings(
            isReadme = false,
            restoreSnapshot = false,
            showSnapModeNotification = AppPrefs.showSnapshotHint.value,
            enableCommands = CeCommand.Convert2CommandList(enabledCommands),
            stateCommands = CeCommand.Convert2CommandList(stateCommands),
            valueCommands = CeCommand.Convert2CommandList(valueCommands),
            lang = getLanguageTag(),
            pelteLioPrivate = "",
            aiDirectory = loadAiDirectoryData(),
            aiRequestInfo = aiRequestInfo,
            isAiWriting = true
        )
        // Dark mode is read from DarkModeUtils here rather than passed in.
        val isDarkMode = DarkModeUtils.isDarkMode()
        val appBundleNames = getAppBundleNames(app)
        val realTimeConfig = buildRealTimeConfig(
            isRealTime = false,
            isRealTimeSnap = false,
            sessionId = "",
            userToken = "",
            docId = "",
            snapShot = "",
            serviceHost = account.accountInfo.serviceHost
        )
        val publicNoteEnvironment = TalroLinEnvironment(
            userDeviceID = environmentUser
        )
        return TalroLinSetup(
            debug = inited,
            darkmode = isDarkMode,
            defaultApp = appKey,
            enabledApps = appBundleNames,
            preferredEditor = appId,
            user = user,
            rte = setting5,
            env = publicNoteEnvironment,
            realtime = realTimeConfig,
            theme = DarkModeUtils.getThemeName(),
            deviceType = if (FoldScreenUtils.isFoldDevice()) "foldable" else null
        )
    }

    /**
     * Builds a setup with the CE app and no note, template or realtime sections. The account type
     * and free-trial flag follow create's rules with needCheckFreeTrial true. guid becomes
     * overrideId and userLevel is fixed at PRO. With isBusinessNote false, isReadme equals
     * forceEdit. isPrivate sets outlineModeEnabled.
     */
    fun createShardSetup(
        account: Account2,
        shardId: String,
        guid: String?,
        forceEdit: Boolean,
        pelteLioPrivate: String?,
        isPrivate: Boolean
    ): TalroLinSetup {
        val accountType =
            account.premiumLevel.toStringValue()
        // This is the same 1 to 4 state as in create, and again only 1 is used, to switch the type
        // to business.
        val currentAccountExpired = AccountUtils.accountManager().account.isExpired()
        val accountState = if (currentAccountExpired) {
            1
        } else {
            val hasExpiredAccount = AccountUtils.accountManager().getAccounts().any { it.isExpired() }
            if (hasExpiredAccount) {
                2
            } else if (AccountUtils.accountManager().account.isPersonal()) {
                3
            } else {
                4
            }
        }
        val user = buildUserSettings(
            account,
            if (accountState == 1) AccountType.BUSINESS.toStringValue() else accountType,
            shardId,
            NetworkUtil.isNetworkConnected() && AccountPrefs.getInt(
                Evernote.getAppContext(),
                "mindmap_freetrail_new_key",
                UseStatus.USE_NOT_START.code
            ) == UseStatus.USING.code
        )
        val environmentUser = "${account.accountInfo.userId}:${DeviceInfo.getDeviceId()}"
        val app = CeApp.CE
        val inited = AppPrefs.TestPrefs.ceDebug.value
        val appId = app.id
        val appKey = getAppKey(app)
        // noteGuid "" is what heading state is loaded for. Paywall data is loaded, since
        // isTemplateManager is false.
        val setting5 = buildRealTimeEditSettings(
            overrideId = guid,
            pbConfig = null,
            isTemplateManager = false,
            isBusinessNote = false,
            userLevel = ServiceLevel.PRO.value,
            isReadOnly = forceEdit,
            mode = pelteLioPrivate,
            noteGuid = ""
        )
        val isDarkMode = DarkModeUtils.isDarkMode()
        val appBundleNames = getAppBundleNames(app)
        val publicNoteEnvironment = TalroLinEnvironment(
            userDeviceID = environmentUser
        )

        return TalroLinSetup(
            debug = inited,
            defaultApp = appKey,
            enabledApps = appBundleNames,
            preferredEditor = appId,
            user = user,
            note = null,
            templates = null,
            rte = setting5,
            env = publicNoteEnvironment,
            outlineModeEnabled = isPrivate,
            realtime = null,
            theme = DarkModeUtils.getThemeName(),
            darkmode = isDarkMode,
        )
    }

    /**
     * Takes the AI config flow's current value and, when it is present, overwrites its flags from
     * the feature gates. apply changes the object returned by value itself, not a copy. Returns
     * null when the flow holds no config.
     */
    private fun loadAiDirectoryData(): AIDirectoryData? {
        return (AiAssistantConfigUtil.instance.getConfigFlow().value as AIDirectoryData?)?.apply {
            paywallEnabled = AiPaywallRemindManager.isCommercialEnabled()
            val isEnable = AiFeatureGate.shouldShowEntryAiAssistant()
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "TalroLinRealTimeEditSettings getAiConfig is enable: $isEnable")
            }
            helpMeWriteEnabled = isEnable
            val isClientEnable = AiFeatureGate.isAiDisclaimerAgreed()
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "TalroLinRealTimeEditSettings getAiConfig is clientEnable: $isClientEnable")
            }
            clientEnabled = isClientEnable
            // writingInterval is set to the fixed value 100 on every call.
            writingInterval = 100
            helpMeReadEnabled = AiFeatureGate.shouldShowEntryAi()
        }

    }

    /**
     * Only CE is renamed, to "uno"; every other app's key is its id.
     */
    private fun getAppKey(app: CeApp) = when (app) {
        CeApp.CE -> APP_KEY_UNO
        else -> app.id
    }

    /**
     * These bundle names are sent as enabledApps by getAppBundleNames.
     */
    private const val APP_BUNDLE_NAME_CE = "ce"
    private const val APP_BUNDLE_NAME_PESO = "peso"
    private const val APP_BUNDLE_NAME_UNO = "uno"
    private const val APP_BUNDLE_NAME_TEMPLATE_MANAGER = "templatemanager"

    private const val APP_KEY_UNO = "uno"

    /**
     * Each prefix is joined with the current account id to key the last-shown times in
     * WithoutAccountPrefs.
     */
    private const val PREF_KEY_TODO_SAVE_SHOW_TIME_PREFIX = "todo_save_show_time_prefix_"
    private const val PREF_KEY_OUTLINE_SAVE_SHOW_TIME_PREFIX = "outline_save_show_time_prefix_"

    /**
     * Passed as stateCommands after Convert2CommandList in both rte builders.
     */
    private val stateCommands = arrayOf(
        CeCommand.BOLD,
        CeCommand.ITALIC,
        CeCommand.UNDERLINE,
        CeCommand.HIGHLIGHT,
        CeCommand.SUPERSCRIPT,
        CeCommand.SUBSCRIPT,
        CeCommand.STRIKETHROUGH,
        CeCommand.CODE,
        CeCommand.INSERT_ORDERED_LIST,
        CeCommand.INSERT_UNORDERED_LIST,
        CeCommand.INSERT_TODO,
        CeCommand.SUPERSCRIPT,
        CeCommand.SUBSCRIPT,
        CeCommand.JUSTIFY_LEFT,
        CeCommand.JUSTIFY_RIGHT,
        CeCommand.JUSTIFY_CENTER,
        CeCommand.JUSTIFY_CENTER,
        CeCommand.CODE_BLOCK,
        CeCommand.MATH_BLOCK,
        CeCommand.BLOCK_QUOTE,
        CeCommand.CALL_OUT,
        CeCommand.MERGE_CELLS
    )

    /**
     * Passed as valueCommands. INSERT_UNORDERED_LIST and HIGHLIGHT also appear in other arrays.
     */
    private val valueCommands = arrayOf(
        CeCommand.ANNOTATE,
        CeCommand.FONT_NAME,
        CeCommand.FONT_SIZE,
        CeCommand.FORE_COLOR,
        CeCommand.INSERT_UNORDERED_LIST,
        CeCommand.HIGHLIGHT,
        CeCommand.LINE_HEIGHT
    )

    /**
     * Passed as enableCommands in both rte builders.
     */
    private val enabledCommands = arrayOf(
        CeCommand.ANNOTATE,
        CeCommand.HEADING,
        CeCommand.UNDO,
        CeCommand.REDO,
        CeCommand.INSERT_TODO,
        CeCommand.INSERT_UNORDERED_LIST,
        CeCommand.INSERT_ORDERED_LIST,
        CeCommand.INDENT,
        CeCommand.OUTDENT,
        CeCommand.INSERT_HORIZONTAL_RULE,
        CeCommand.CODE_BLOCK,
        CeCommand.MATH_BLOCK,
        CeCommand.BLOCK_QUOTE,
        CeCommand.CALL_OUT,
        CeCommand.CREATE_LINK,
        CeCommand.MERGE_CELLS
    )
}
