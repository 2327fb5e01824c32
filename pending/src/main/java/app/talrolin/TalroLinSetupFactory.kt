/*
 * Builds the single TalroLinSetup that configures the editor for one note, from the account, the
 * note's metadata and the launch flags passed to createSetup. The method derives note, user,
 * template and real-time-edit settings in turn, then picks the editor app and module list from the
 * paywall flag, a feature gate and premium status. The three private command arrays are fixed
 * lists, converted into command lists on every call. Account data comes from account.info() and
 * the global account manager, and paywall data from the PaywallManager singleton, so the result
 * depends on that shared state at call time.
 */
package app.talrolin

import com.evernote.Evernote
import com.evernote.AppPrefs
import com.evernote.android.account.AccountType
import com.evernote.android.ce.binding.CeApp
import com.evernote.android.ce.javascript.initializers.TalroLinImageConfig
import com.evernote.android.ce.javascript.initializers.TalroLinNoteSettings
import com.evernote.android.ce.javascript.initializers.TalroLinRealTimeEditSettings
import com.evernote.android.ce.javascript.initializers.TalroLinSetup
import com.evernote.android.ce.javascript.initializers.TalroLinTemplateSettings
import com.evernote.android.ce.javascript.initializers.TalroLinUserSettings
import com.evernote.android.ce.javascript.initializers.PeltelioPaywallInfo
import com.evernote.client.Account2
import com.evernote.client.EvernoteService
import com.evernote.note.composer.draft.PageProcessFunction
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand
import app.image.ServiceLevel
import com.evernote.service.type.UserRole
import com.evernote.util.AccountUtils
import com.evernote.util.FeatureGate
import app.locale.LocaleUtils
import app.paywall.PaywallManager
import app.print.account.AccountKind

object TalroLinSetupFactory {

    /**
     * Turns a null string into an empty one, so optional metadata fields never reach the note
     * settings as null.
     */
    private fun emptyIfNull(s: String?): String = s ?: ""


    /**
     * Assembles every settings part and returns the setup. It keeps no state between calls apart
     * from the constant command arrays, so calls are independent. ceApp serves twice: as the
     * starting editor app, and unchanged to detect the template manager.
     */
    fun createSetup(
        isPaywallEnabled: Boolean,
        isSnapshotMode: Boolean,
        account: Account2,
        noteGuid: String,
        editorId: String?,
        isReadOnly: Boolean,
        shardId: String,
        metaInfo: PageProcessFunction?,
        textInjectionJsConfigEnabled: Boolean,
        templateUrl: String,
        privateSharedNote: Boolean,
        templateId: String?,
        excludeTemplateId: String?,
        ceApp: CeApp?,
        isFirstLaunch: Boolean,
        isEditAfterShare: Boolean
    ): TalroLinSetup {
        // Without metadata, only the editable flag is set and every other note field keeps its
        // constructor default. With metadata, any absent string field becomes an empty string.
        val talroLinNoteSettings = if (metaInfo == null) {
            TalroLinNoteSettings(
                isEditable = isReadOnly
            )
        } else {
            val contentClass = metaInfo.contentClass.toString()
            val sourceUrl = emptyIfNull(metaInfo.sourceUrl)
            val sourceApplication = emptyIfNull(metaInfo.sourceApp)
            val author = emptyIfNull(metaInfo.author)
            val place = emptyIfNull(metaInfo.place)

            TalroLinNoteSettings(
                sourceUrl,
                sourceApplication,
                author,
                editorId,
                contentClass,
                noteGuid,
                place,
                isReadOnly
            )
        }

        // The account type starts from the passed account. For a privately shared note it switches
        // to the business value when the globally selected account is itself a business one,
        // whichever account was passed in.
        val userSettings = run {
            var accountType = account.type.toStringValue()
            if (privateSharedNote) {
                // The when takes the first matching branch, so a business current account wins
                // over the other checks. Only the BUSINESS_BUSINESS result changes anything below.
                val accountKind = when {
                    AccountUtils.accountManager().account.isBusiness -> AccountKind.BUSINESS_BUSINESS
                    AccountUtils.accountManager().getAccounts().any { it.isBusiness } -> AccountKind.BUSINESS_PERSIONAL
                    AccountUtils.accountManager().account.info().isPremium -> AccountKind.PERSIONAL
                    else -> AccountKind.EN
                }
                if (accountKind == AccountKind.BUSINESS_BUSINESS) {
                    accountType = AccountType.BUSINESS.toStringValue()
                }
            }

            // Business fields are filled only when the user is flagged as a business user and the
            // account is a business one. Otherwise admin is false, the token is empty and the id
            // is null. A missing business session also gives an empty token rather than null.
            val (isBizAdmin, bizToken, bizId) = run {
                val isBizUser = account.info().isBusinessUser && account.isBusiness
                if (isBizUser) {
                    val isAdmin = account.info().businessRole == UserRole.ADMIN.value
                    val businessSession = EvernoteService.session(account).businessSession
                    val token = if (businessSession != null) businessSession.authenticationToken else ""
                    val bizId: Int? = account.info().businessId
                    Triple(isAdmin, token, bizId)
                } else {
                    Triple(false, "", null)
                }
            }
            val accountInfo = account.info()
            TalroLinUserSettings(
                accountInfo.userDisplayName,
                accountInfo.userId,
                accountInfo.authToken,
                bizToken,
                accountType,
                shardId,
                accountInfo.serviceHost,
                bizId,
                isBizAdmin,
                accountInfo.isPremium,
                accountInfo.isBusinessUser
            )
        }

        // isFirstLaunch is passed as the first-template-download flag.
        val templateSettings = TalroLinTemplateSettings(
            textInjectionJsConfigEnabled,
            templateUrl,
            isTemplateFirstDownload = isFirstLaunch
        )




        // Starts from ceApp, or CE when it is null. Switches to PESO when the paywall is on or the
        // note's content class has its feature enabled, then falls back to CE for any non-premium
        // account. Example: paywall on, ceApp null and a non-premium account gives CE; the same
        // with a premium account gives PESO. A caller passing PESO for a non-premium account also
        // ends with CE.
        val usedCeApp = run {
            var app = ceApp ?: CeApp.CE
            if (isPaywallEnabled) {
                app = CeApp.PESO
            } else if (metaInfo != null
                    && FeatureGate.isEnabled(metaInfo.contentClass.featureName)) {
                app = CeApp.PESO
            }

            if (!account.info().isPremium && app == CeApp.PESO) {
                app = CeApp.CE
            }

            app
        }

        // Read-only notes use the account's own service level. Otherwise the metadata value is
        // converted to Int, and zero, missing metadata or a missing value map to PRO. Example: 3
        // stays 3, while 0 becomes PRO's value.
        val serviceLevel = if (isReadOnly) {
            account.info().serviceLevel.value
        } else {
            metaInfo?.serviceLevelValue?.let {
                val serviceLevelValue = it.toInt()
                if (serviceLevelValue == 0) {
                    ServiceLevel.PRO.value
                } else {
                    serviceLevelValue
                }
            } ?: ServiceLevel.PRO.value
        }

        //编辑器使用的app标志
        val appId = usedCeApp.id
        // The app name is the chosen app's id, except for the first enum constant (ordinal 0),
        // which is sent as "uno". appId goes out unchanged as the biz flavour.
        val usedAppId = if (usedCeApp.ordinal != 0) usedCeApp.id else "uno"


        // Compares the caller's ceApp, not the chosen app, so the template-manager case still
        // holds after the PESO and CE switching above.
        val isTemplateManager = ceApp == CeApp.TEMPLATE_MANAGER

        // Paywall info is sent only outside the template manager, and only when PaywallManager
        // currently holds paywall info. Otherwise proLevelInfo is null.
        val paywallInfo = if (!isTemplateManager) {
            PaywallManager.getInstance().paywallInfo?.let {
                PeltelioPaywallInfo(
                    peltelioPaywallDataList = it.paywallData,
                    serviceLevel = serviceLevel,
                    freeTrialStatus = it.freeTrialStatus
                )
            }
        } else null

        val imageConfig = TalroLinImageConfig()

        // The preference is read on each call, so a changed setting applies to the next setup
        // built.
        val observable = AppPrefs.useTalroLinMutationObserver.value

        // initialFocus is true for read-only notes and when editing after a share. The three
        // command arrays are converted afresh for each setup.
        val talroLinRealTimeEditSettings = TalroLinRealTimeEditSettings(
            initialContent = excludeTemplateId,
            initialFocus = isReadOnly || isEditAfterShare,
            imageConfig = imageConfig,
            isTemplateManager = isTemplateManager,
            stateCommands = CeJavascriptCommand.CeCommand.Convert2CommandList(stateCommands),
            valueCommands = CeJavascriptCommand.CeCommand.Convert2CommandList(valueCommands),
            enabledCommands = CeJavascriptCommand.CeCommand.Convert2CommandList(enabledCommands),
            supportMutationObserver = observable,
            language = runCatching {
                // Takes the language of the current configuration's locale. Any exception, or a
                // null language, falls back to "zh_CN".
                val l = LocaleUtils.getLocale(Evernote.getAppContext().resources.configuration)
                l.language
            }.getOrNull() ?: "zh_CN",
            proLevelInfo = paywallInfo
        )
        // When the chosen app's ordinal is 2, only the templatemanager and peso modules load.
        // Every other app loads ce, templatemanager and uno.
        val modules = when (usedCeApp.ordinal) {
            2 -> arrayListOf("templatemanager", "peso")
            else -> arrayListOf("ce", "templatemanager", "uno")
        }
        // appName carries the possibly remapped id, while bizFlavour always carries the raw id of
        // the chosen app.
        return TalroLinSetup(
            isSnapshotMode,
            talroLinRealTimeEditSettings = talroLinRealTimeEditSettings,
            talroLinTemplateSettings = templateSettings,
            talroLinUserSettings = userSettings,
            talroLinNoteSettings = talroLinNoteSettings,
            templateId = templateId,
            appName = usedAppId,
            moduleNames = modules,
            bizFlavour = appId
        )
    }


    /**
     * Passed as stateCommands. Declared after createSetup, but initialised with the object before
     * any call can run, so createSetup always sees the filled arrays.
     */
    private val stateCommands = arrayOf(
        CeJavascriptCommand.CeCommand.BOLD,
        CeJavascriptCommand.CeCommand.ITALIC,
        CeJavascriptCommand.CeCommand.UNDERLINE,
        CeJavascriptCommand.CeCommand.HIGHLIGHT,
        CeJavascriptCommand.CeCommand.SUPERSCRIPT,
        CeJavascriptCommand.CeCommand.SUBSCRIPT,
        CeJavascriptCommand.CeCommand.STRIKETHROUGH,
        CeJavascriptCommand.CeCommand.CODE,
        CeJavascriptCommand.CeCommand.INSERT_ORDERED_LIST,
        CeJavascriptCommand.CeCommand.INSERT_UNORDERED_LIST,
        CeJavascriptCommand.CeCommand.INSERT_TODO,
        CeJavascriptCommand.CeCommand.SUPERSCRIPT,
        CeJavascriptCommand.CeCommand.SUBSCRIPT,
        CeJavascriptCommand.CeCommand.JUSTIFY_LEFT,
        CeJavascriptCommand.CeCommand.JUSTIFY_RIGHT,
        CeJavascriptCommand.CeCommand.JUSTIFY_CENTER,
        CeJavascriptCommand.CeCommand.JUSTIFY_CENTER,
        CeJavascriptCommand.CeCommand.CODE_BLOCK,
        CeJavascriptCommand.CeCommand.BLOCK_QUOTE,
        CeJavascriptCommand.CeCommand.CALL_OUT,
        CeJavascriptCommand.CeCommand.MERGE_CELLS)

    /**
     * Passed as valueCommands to the real-time edit settings.
     */
    private  val valueCommands = arrayOf(
        CeJavascriptCommand.CeCommand.ANNOTATE,
        CeJavascriptCommand.CeCommand.FONT_NAME,
        CeJavascriptCommand.CeCommand.FONT_SIZE,
        CeJavascriptCommand.CeCommand.FORE_COLOR,
        CeJavascriptCommand.CeCommand.INSERT_UNORDERED_LIST,
        CeJavascriptCommand.CeCommand.HIGHLIGHT,
        CeJavascriptCommand.CeCommand.LINE_HEIGHT
    )


    /**
     * Passed as enabledCommands to the real-time edit settings.
     */
    private  val enabledCommands = arrayOf(
        CeJavascriptCommand.CeCommand.ANNOTATE,
        CeJavascriptCommand.CeCommand.HEADING,
        CeJavascriptCommand.CeCommand.UNDO,
        CeJavascriptCommand.CeCommand.REDO,
        CeJavascriptCommand.CeCommand.INSERT_TODO,
        CeJavascriptCommand.CeCommand.INSERT_UNORDERED_LIST,
        CeJavascriptCommand.CeCommand.INSERT_ORDERED_LIST,
        CeJavascriptCommand.CeCommand.INDENT,
        CeJavascriptCommand.CeCommand.OUTDENT,
        CeJavascriptCommand.CeCommand.INSERT_HORIZONTAL_RULE,
        CeJavascriptCommand.CeCommand.CODE_BLOCK,
        CeJavascriptCommand.CeCommand.BLOCK_QUOTE,
        CeJavascriptCommand.CeCommand.CALL_OUT,
        CeJavascriptCommand.CeCommand.CREATE_LINK,
        CeJavascriptCommand.CeCommand.MERGE_CELLS
    )

}
