/*
 * Maps each CeEvent subclass to the message name it uses when it passes between the app and the
 * web editor, and exposes that table in two ways. messageId turns a class into its name and throws
 * NotImplementedError when the class has no entry. CeEvent.subClasses returns the table's keys,
 * which CeJavascriptEventParser inverts to turn an incoming name back into a class. Adding an
 * event therefore takes a subclass plus one pair here. Without the pair, messageId throws for that
 * class and the parser never recognises its name.
 */
package com.evernote.android.ce.event

/**
 * An event between the app and the web editor. Each kind is a subclass, sent and received as JSON
 * under its message name (see messageId).
 */
open class CeEvent {
    /**
     * Gives extension members a receiver, so the known-event set is reached as CeEvent.subClasses.
     */
    companion object
}

/**
 * Names are matched exactly and with their given case: "activateapp" and "contentChanged" are kept
 * as written. Keys are classes, so each class ends up with one name; if a class appears more than
 * once, mapOf keeps its last pair. The parser builds the reverse map with associate. If two
 * classes were given the same string, that reverse lookup would resolve to whichever class comes
 * later in this map.
 */
private val messageMapping: Map<Class<out CeEvent>, String> = mapOf(
    ActivateAppCeEvent::class.java to "activateapp",
    ContentChangedCeEvent::class.java to "contentChanged",
    SetupDoneCeEvent::class.java to "setupDone",
    ContentLoadedCeEvent::class.java to "contentLoaded",
    FormDialogRequest::class.java to "showFormDialog",
    CreateTemplateCeEvent::class.java to "createtemplate",
    CreateSummaryCeEvent::class.java to "summary",
    FormDialogResponse::class.java to "resolveFormDialog",
    ActionNotificationRequest::class.java to "showActionNotification",
    ActionNotificationResponse::class.java to "resolveActionNotification",
    ConfirmAlertRequest::class.java to "showConfirmAlert",
    ConfirmAlertResponse::class.java to "resolveConfirmAlert",
    OptionsPopupRequest::class.java to "showOptionsPopup",
    OptionsPopupResponse::class.java to "resolveOptionsPopup",
    ActionDeniedCeEvent::class.java to "actionDenied",
    MindMapModeChangedEvent::class.java to "modeChanged",
    MindMappingAnalyticsEvent::class.java to "mindMappingAnalytics",
    MindMapPayWallEvent::class.java to "paywallIfNeeded",
    MindMapToolbarStatusEvent::class.java to "toolbarStatus",
    RichTextStatus::class.java to "richTextStatus",
    EditorModeEvent::class.java to "editorMode",
    PelteLioEvent::class.java to "peltelio",
    Add2LibraryEvent::class.java to "addtolibrary",
    ResourceRenameEvent::class.java to "rename",
    BookmarkEvent::class.java to "bookmark",
    GetAudioWaveDataEvent::class.java to "getAudioWaveData",
    OpenTaskEvent::class.java to "opentask",
    ShowFullscreenBackgroundEvent::class.java to "showFullscreenBackground",
    HideFullscreenBackgroundEvent::class.java to "hideFullscreenBackground",
    EditTableColumnTitleEvent::class.java to "editTableColumnTitle",
    ShowLanguageSelectMenuEvent::class.java to "showLanguageSelectMenu",
    OpenAttachmentMenuEvent::class.java to "attachementMenu",
    LinkMenuEvent::class.java to "linkMenu",
    SelectTimeEvent::class.java to "selectTime",
    ShowEditTaskNameDialogEvent::class.java to "createTask",
    GetTaskInfoEvent::class.java to "taskinfo",
    CreateTaskSuccessEvent::class.java to "createTaskSuccess",
    SuperTemplatePayWallEvent::class.java to "templatePaywall",
    CloseSuperTemplateEvent::class.java to "closeTemplate",
    SuperTemplateAnalytic::class.java to "templateAnalytic",
    OpenSuperTemplateEvent::class.java to "openTemplate",
    ApplyPersonalTemplateEvent::class.java to "applyPersonalTemplate",
    PayWallEvent::class.java to "templatePaywallInfo",
    UpdateTemplateFormDialogEvent::class.java to "updateTemplateFormDialog",
    DeleteTemplateConfirmAlertEvent::class.java to "deleteTemplateConfirmAlert",
    ShowBlockMenuEvent::class.java to "showBlockMenu",
    SmartTableActiveEvent::class.java to "smarttableActive",
    InsertAttachmentEvent::class.java to "insertAttachment",
    StartRecordAudioEvent::class.java to "startrecordaudio",
    InsertVideoEvent::class.java to "insertVideo",
    CopyEvent::class.java to "copy",
    CutEvent::class.java to "cut",
    PelteLioBlockPaywallEvent::class.java to "pelteLioBlockPaywall",
    ConvertRteFinishedEvent::class.java to "rteConvertFinished",
    ConvertRteEvent::class.java to "convertToRTE",
    AwarenessChangeEvent::class.java to "awarenessChange",
    FetchResourceStateEvent::class.java to "fetchResourceState",
    DownloadResourceEvent::class.java to "downloadResource",
    NodeClickEvent::class.java to "nodeClick",
    NodeIconClickEvent::class.java to "nodeIconClicked",
    OpenNodeLinkEvent::class.java to "openNodeLink",
    ApplyRteDoneEvent::class.java to "applyrtedone",
    FontsInfo::class.java to "getFontsInfo",
    LatexMathBlockEvent::class.java to "mathblock",
    MindMapBlockMenuEvent::class.java to "mindmapmodule",

    RemoveBiDirectionalLink::class.java to "removeBiDirectionalLink",
    ActiveThreadsEvent::class.java to "activateThread",
    DeActiveThreadsEvent::class.java to "deactiveThread",
    NodeImageChangedEvent::class.java to "editImage",
    NodeImageOpenEvent::class.java to "openNodeImage",
    CommentChangeEvent::class.java to "commentChanged",
    CyriLinSetPageEvent::class.java to "setpagenum",
    CyriLinShareEvent::class.java to "evermarkershare",
    CyriLinExtractListEvent::class.java to "showevermarkerlist",
    NodeChangedEvent::class.java to "nodeChanged",
    NodeRemarkEditing::class.java to "nodeRemarkEditing",

    AIParseEvent::class.java to "aiFile",
    AIWriteButtonClick::class.java to "aiWriteButtonClick",
    AIButtonClick::class.java to "aiButtonClick",
    AIMoreButtonClick::class.java to "aiMoreButtonClick",
    AiClientDisabledEvent::class.java to "aiClientDisabled",
    AiShowPaywallUpComingEvent::class.java to "aiShowPaywallUpcoming",
    OpenMauBanner::class.java to "openMauBanner",
    MINDMAPClickEvent::class.java to "mindmapclick",
    OpenMauBanner::class.java to "openMauBanner",

    ShareTemplateEvent::class.java to "shareTemplate",
    OpenTemplateLinkEvent::class.java to "openTemplateLink",
    OpenTemplateWebViewEvent::class.java to "openWebview",
    CloseTemplateWebViewEvent::class.java to "closeWebview",
    ShowCodeBlockMenuEvent::class.java to "showCodeblockMenu",
    FocusTitleInputEvent::class.java to "focusTitleInput",

    HideNoteDirEvent::class.java to "menuHide",
    ShowNoteDirEvent::class.java to "menuShow",

    CounterClickedEvent::class.java to "counterClicked",

    ExportImageFinish::class.java to "exportImageFinish",

    MediaPageReady::class.java to "mediaPageReady",
    StartMediaConvert::class.java to "startMediaConvert",
    StartMediaPolish::class.java to "startMediaPolish",
    StartMediaPlay::class.java to "startMediaPlay",

    HideEditor::class.java to "editorHide",
    ShowEditor::class.java to "editorShown",
    AbandonAi::class.java to "startEditing",

    CopyToClipboard::class.java to "copyToClipboard",
    UpgradeAI::class.java to "upgradeAI",
    UpgradeMember::class.java to "upgradeMember",

    UpgradeDurationQuota::class.java to "upgradeDurationQuota",
    RenameSpeaker::class.java to "renameSpeaker"
)

/**
 * Looks up the exact Class object it is called on. A subclass of a listed event that is not itself
 * listed therefore throws NotImplementedError rather than inheriting its parent's name. Example:
 * BookmarkEvent::class.java.messageId() returns "bookmark", while any class missing from
 * messageMapping fails at call time.
 */
fun <T : CeEvent> Class<T>.messageId(): String = messageMapping[this] ?: throw NotImplementedError()

/**
 * The known events are exactly the classes named in messageMapping.
 */
internal val CeEvent.Companion.subClasses: Set<Class<out CeEvent>>
    get() = messageMapping.keys
