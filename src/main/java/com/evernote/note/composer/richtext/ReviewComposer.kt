/*
 * Hosts a review view of a note in a rich-text web editor. `chooseEditor` picks an `EditorMode`
 * from the content class and source and reloads the editor. `buildContent` then runs on a worker
 * thread: it fills placeholders in an asset script, reads the note's ENML, YDoc streams and
 * attachments, and passes them all to `TalroLinSetupFactory`. The associated `NoteReviewFragment`
 * supplies the guid, note data, views and loading state, so `setAssociatedFragment` should be
 * called before attach and before content is built. `markSetupTime` opens a one-second window in
 * which scroll progress is not recorded.
 */
package com.evernote.note.composer.richtext

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.Log
import android.view.View
import androidx.annotation.WorkerThread
import com.evernote.Evernote
import com.evernote.AppPrefs
import com.evernote.android.ce.EditorMode
import com.evernote.android.ce.binding.CeApp
import com.evernote.android.ce.javascript.initializers.CEInitHelper
import com.evernote.android.ce.javascript.initializers.Components
import com.evernote.note.composer.draft.DraftResource
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand.CeCommand
import com.evernote.note.composer.richtext.ce.FakeScrollbar
import com.evernote.ui.helper.DisplayUtils
import com.evernote.ui.helper.DraftResourceQueries
import com.evernote.util.AccountUtils
import com.evernote.util.AccountViewUtils
import com.obnevio.noteReview.vm.DraftResourceConverter
import com.evernote.util.FeatureGate
import com.evernote.util.FileUtils2
import com.evernote.util.LocaleUtils
import com.google.gson.JsonObject
import com.obnevio.R
import com.obnevio.mindmap.MindMapMode2 as MindMapMode
import com.obnevio.mindmap.resolveMode
import com.obnevio.note.composer.richtext.editor.TalroLinSetupFactory
import com.obnevio.noteLayout.NoteLayoutController
import com.obnevio.noteReview.ui.NoteReviewFragment
import com.obnevio.noteReview.vm.NoteReviewViewModel
import com.obnevio.peltelio.outline.ui.MindMapBlockEditorFragment
import com.obnevio.utils.DarkModeUtils
import com.obnevio.utils.WithoutAccountPrefs
import broadcast.BroadcastActions
import broadcast.ContentClass
import content.ContentUtils
import app.cyrilin.CyriLinRepository
import java.io.InputStreamReader
import java.util.Locale
import logging3.Timber as Logger
import notemeta.NoteMetaFactory
import org.json.JSONObject

/**
 * Review-only variant of `RichTextComposerCe`; its editor kind lives in the inherited
 * `editorType`, and most behaviour depends on the fragment set through `setAssociatedFragment`.
 */
class ReviewComposer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : RichTextComposerCe(context, attrs) {

    /**
     * Supplies the note guid, note data, binding and fragment view; while it is null, `docLink`
     * becomes "", flagged falls back to false and fragment callbacks do nothing.
     */
    private var reviewFragment: NoteReviewFragment? = null
    /**
     * Written only by `markSetupTime`; the initial 0 puts every scroll far outside the one-second
     * skip window in `onEditorScroll`.
     */
    private var lastSetupTimeMillis: Long = 0L
    /**
     * Kept together with `columnCountContainer` so that `onDetachedFromWindow` removes the
     * listener from the same view it was added to.
     */
    private var columnCountListener: ColumnCountListener? = null
    private var columnCountContainer: View? = null

    /**
     * Derived on each read, so it follows the latest `chooseEditor` call.
     */
    override val isMindMapNote: Boolean
        get() = editorType == EditorMode.MIND_MAP

    /**
     * True for both `CE_PESO` and `AI_MEDIA`; it also selects `CeApp.PESO` over `CeApp.CE` in
     * `buildContent`.
     */
    override val isPelteLio: Boolean
        get() = editorType == EditorMode.CE_PESO || editorType == EditorMode.AI_MEDIA

    /**
     * Shows the fragment's loading state; without a fragment this does nothing.
     */
    override fun refreshFragmentState() {
        reviewFragment?.setLoadingState()
    }

    /**
     * Drops scroll events for 1000 ms after `markSetupTime`, because the editor load itself
     * scrolls. For example, with setup at t=5000, a scroll at 5800 (800 < 1000) is ignored, while
     * one at 6200 is recorded.
     */
    override fun onEditorScroll(scrollRatio: Float, scrollY: Int) {
        if (System.currentTimeMillis() - lastSetupTimeMillis < 1000L) {
            if (Logger.isLoggable(Log.DEBUG, null)) {
                Logger.log(Log.DEBUG, null, null, "chooseEditor: $editorType, skip reSetup")
            }
            return
        }
        reviewFragment?.let {
            val noteGuid = it.getNoteGuid()
            // Progress is keyed by note guid, and the ratio is widened to Double for the view
            // model.
            NoteReviewViewModel.recordNoteProgress(
                noteGuid,
                scrollRatio.toDouble(),
                scrollY,
            )
        }
    }

    /**
     * Counterpart of `refreshFragmentState`: it returns the fragment to its normal state once the
     * editor reports ready.
     */
    override fun notifyFragmentReady() {
        reviewFragment?.setNormalState()
    }

    /**
     * The first matching branch wins. A web source or mind-mapping class gives `MIND_MAP` even
     * when the class is also a known source. A known source gives `AI_MEDIA`. An unsupported
     * source gives `CE_PESO` for maker content and `CE_UNO` otherwise. A supported source gives
     * `CE_PESO`. A null `contentClass` skips the known-source check and counts as non-maker.
     */
    fun chooseEditor(contentClass: ContentClass?, source: String?) {
        editorType = when {
            BroadcastActions.CONTENT_APP_NAME_WEB == source || ContentClass.isMindMappingClass(contentClass) -> {
                EditorMode.MIND_MAP
            }

            contentClass != null && ContentUtils.isKnownSource(contentClass) -> {
                EditorMode.AI_MEDIA
            }

            !ContentUtils.isSupportedSource(source) -> {
                // False when either the content class or its name is null; otherwise a substring
                // match on the name.
                val isContentMaker =
                    contentClass?.contentClass?.contains("obnevio.peso") ?: false
                if (isContentMaker || (contentClass != null && CyriLinRepository.isMakerKey(contentClass))) {
                    EditorMode.CE_PESO
                } else {
                    EditorMode.CE_UNO
                }
            }

            else -> EditorMode.CE_PESO
        }

        if (Logger.isLoggable(Log.DEBUG, null)) {
            Logger.log(Log.DEBUG, null, null, "chooseEditor: $editorType")
        }
        // isMindMapNote and isPelteLio are read from editorType, so the reload must come after
        // the assignment.
        reloadEditor()
    }

    /**
     * The time is stored before `loadCe` starts, so scroll events caused by that load fall inside
     * the skip window. `bridge!!` throws if no bridge exists yet.
     */
    fun markSetupTime() {
        lastSetupTimeMillis = System.currentTimeMillis() // 记录时间
        bridge!!.loadCe("ReviewComposer", true, false, false)
    }

    /**
     * Returns "" for an inactive account, null when any step throws, and otherwise the generated
     * init script. Non-UNO editors return right after placeholder substitution and never read note
     * content.
     */
    @WorkerThread
    override fun buildContent(
        forSetup: Boolean,
        reSetup: Boolean,
        setupForConvert: Boolean,
    ): String? {
        if (Logger.isLoggable(Log.DEBUG, null)) {
            Logger.log(
                Log.DEBUG,
                null,
                null,
                "ReviewComposer getCeInit: $forSetup, isRteReSetup: $reSetup, isConvertRte: $setupForConvert",
            )
        }

        try {
            val account = AccountViewUtils.getAccount(this)
            if (!account.isActive) {
                return ""
            }

            // The asset depends on `isUnoNote()`. Each `${...}` token is replaced literally at
            // every occurrence. Booleans become "true"/"false", and the locale tag is wrapped in
            // single quotes so the script receives a JS string literal.
            val script = FileUtils2.readAssetText(
                mContext,
                if (isUnoNote()) "ce_local/init.js" else "ce_local/init_classic.js",
            ).toString()
                .replace("\${mutationObserver}", AppPrefs.useTalroLinMutationObserver.value.toString())
                .replace("\${phoneNumber}", AppPrefs.PHONE_NUMBER.value.toString())
                .replace("\${ceDebug}", AppPrefs.TestPrefs.ceDebug.value.toString())
                .replace(
                    "\${trackStateChanges}",
                    CeCommand.toCommandList(RichTextComposerCe.trackStateChanges),
                )
                .replace(
                    "\${trackValueChanges}",
                    CeCommand.toCommandList(RichTextComposerCe.trackValueChanges),
                )
                .replace(
                    "\${trackEnabledChanges}",
                    CeCommand.toCommandList(RichTextComposerCe.trackEnabledChanges),
                )
                .replace(
                    "\${locale}",
                    "'" + LocaleUtils.toLocaleTag(Locale.getDefault()) + "'",
                )
                .replace(
                    "\${richlinkEnabled}",
                    AccountUtils.features().checkFeatureAccess(
                        FeatureGate.FeatureType.RICH_LINKS,
                        account,
                    ).toString(),
                )

            // Assigned in both branches below and later passed to the setup factory, so it must
            // stay definitely assigned.
            val isOutlineMode: Boolean
            val ceInit = if (isMindMapNote) {
                // For the block editor, only the fragment argument equal to `OUTLINE.value`
                // selects outline mode. A missing or other argument, or a fragment of another
                // type, falls back to `MIND`. Other mind maps ask `resolveMode` with the account
                // and guid.
                val modeInfo = if (isMindMapBlockEditor()) {
                    val fragment: Any? = reviewFragment
                    if (fragment is MindMapBlockEditorFragment) {
                        val mode = fragment.arguments?.get("extra_mind_map_mode")

                        if (mode == MindMapMode.OUTLINE.value) {
                            MindMapMode.OUTLINE
                        } else {
                            MindMapMode.MIND
                        }
                    } else {
                        MindMapMode.MIND
                    }
                } else {
                    resolveMode(mContext, account, reviewFragment?.getNoteGuid())
                }
                isOutlineMode = modeInfo == MindMapMode.OUTLINE

                script.replace(
                    "\${outlineModeEnabled}",
                    if (isOutlineMode) "true" else "false",
                )
            } else {
                isOutlineMode = false
                script.replace("\${outlineModeEnabled}", "false")
            }

            // `JSONObject.quote` adds surrounding double quotes and escapes, so `Say "hi"` becomes
            // `"Say \"hi\""`, a valid JS literal in the script.
            if (!isUnoNote()) {
                val hintJson = JSONObject.quote(placeholderText)
                return ceInit.replace("\${placeholder}", hintJson)
            }

            // Throws if `editorSwitchObservable` is null; the outer catch then makes the method
            // return null.
            val editorSwitchValue = editorSwitchObservable!!.url

            val docLink = reviewFragment?.getNoteGuid() ?: ""

            // The draft is loaded only when a fragment exists. Both branches load the same meta
            // info and differ only in recording the service level when one was found. On failure
            // the error is logged and `draft` keeps its earlier value.
            try {
                if (reviewFragment != null) {
                    val uiHelper = account.uiHelper

                    val highestLevel = uiHelper.getServiceLevel(
                        reviewFragment?.getNoteGuid(),
                        reviewFragment?.getNoteData()?.flagged ?: false,
                    )

                    if (highestLevel != null) {
                        val noteDraft = NoteMetaFactory.loadMetaInfo(
                            account,
                            reviewFragment?.getNoteGuid(),
                            reviewFragment?.getNoteData()?.flagged ?: false,
                        )
                        this.draft = noteDraft
                        noteDraft.setHighestServiceLevel(highestLevel)
                    } else {
                        this.draft = NoteMetaFactory.loadMetaInfo(
                            account,
                            reviewFragment?.getNoteGuid(),
                            reviewFragment?.getNoteData()?.flagged ?: false,
                        )
                    }
                }
            } catch (e: Exception) {
                if (Logger.isLoggable(Log.ERROR, null)) {
                    Logger.log(Log.ERROR, null, e, "Unable to get note metaInfo")
                }
            }

            // A failed read yields "" instead of aborting the setup.
            val noteEnml = try {
                val noteContentStream = account.linkedNotebookProvider
                    .openNoteContent(docLink, reviewFragment?.getNoteData()?.flagged ?: false)
                FileUtils2.readText(InputStreamReader(noteContentStream)).toString()
            } catch (e: Exception) {
                if (Logger.isLoggable(Log.ERROR, null)) {
                    Logger.log(Log.ERROR, null, e, "Unable to read note ENML")
                }
                ""
            }

            var isPesoRte = false
            // `isPesoRte` requires an exact match with the `PESO_RTE` class name. If the lookup
            // throws, content counts as unsupported.
            val isContentSupported = try {
                val contentClassName = account.uiHelper
                    .getContentClass(docLink, reviewFragment?.getNoteData()?.flagged ?: false)
                isPesoRte = TextUtils.equals(contentClassName, ContentClass.PESO_RTE.contentClass)
                ContentUtils.isSupportedSource(contentClassName)
            } catch (e: Exception) {
                if (Logger.isLoggable(Log.ERROR, null)) {
                    Logger.log(Log.ERROR, null, e, "Unable to get content class")
                }
                false
            }

            var yDocContent = ""
            var yDocTemp = ""
            var yDocComment = ""

            // The three YDoc streams are read only for PESO_RTE content. The third openYDoc
            // argument selects the editor stream (true) or the temp stream (false). Each read
            // fails independently to "".
            if (isPesoRte) {
                yDocContent = try {
                    val editorStream = account.linkedNotebookProvider.openYDoc(
                        docLink,
                        reviewFragment?.getNoteData()?.flagged ?: false,
                        true,
                    )
                    FileUtils2.readText(InputStreamReader(editorStream)).toString()
                } catch (e: Exception) {
                    if (Logger.isLoggable(Log.ERROR, null)) {
                        Logger.log(Log.ERROR, null, e, "Unable to read YDoc")
                    }
                    ""
                }
                yDocTemp = try {
                    val tempStream = account.linkedNotebookProvider.openYDoc(
                        docLink,
                        reviewFragment?.getNoteData()?.flagged ?: false,
                        false,
                    )
                    FileUtils2.readText(InputStreamReader(tempStream)).toString()
                } catch (e: Exception) {
                    if (Logger.isLoggable(Log.ERROR, null)) {
                        Logger.log(Log.ERROR, null, e, "Unable to read YDoc")
                    }
                    ""
                }
                yDocComment = try {
                    val commentStream = account.linkedNotebookProvider.openCommentYDoc(
                        docLink,
                        reviewFragment?.getNoteData()?.flagged ?: false,
                    )
                    FileUtils2.readText(InputStreamReader(commentStream)).toString()
                } catch (e: Exception) {
                    if (Logger.isLoggable(Log.ERROR, null)) {
                        Logger.log(Log.ERROR, null, e, "Unable to read comment YDoc")
                    }
                    ""
                }
            }

            // True exactly when no ENML text was obtained, including when the read above failed.
            isLoaded = TextUtils.isEmpty(noteEnml)

            var initGson = JsonObject()
            // Attachments are loaded only under one of these conditions; otherwise an empty JsonObject is
            // passed on.
            if (reSetup || setupForConvert || isPesoRte || isContentSupported || shouldLoadAttachments()) {
                // Pipeline: resources referenced by the ENML → attachment map → CE attachment map
                // (`isPesoRte` passed through) → Gson object for the setup.
                val attachmentMap = buildAttachmentCeMap(
                    buildAttachmentMap(
                        loadResourcesFromContent(
                            account,
                            noteEnml,
                            docLink,
                            reviewFragment?.getNoteData()?.flagged ?: false,
                        ),
                    ),
                    isPesoRte,
                )
                initGson = getAttachmentsAsGsonJson(
                    attachmentMap,
                    reviewFragment?.getNoteData()?.flagged ?: false,
                )
            }

            // For mind maps, this replaces any attachment data built above with the note's draft
            // resources. A failed query passes null to buildAttachmentMap.
            if (isMindMapNote) {
                val isLinked = reviewFragment?.getNoteData()?.flagged ?: false
                var queryResource: List<DraftResource>? = null
                try {
                    queryResource = DraftResourceQueries.queryDraftResources(
                        account,
                        docLink,
                        isLinked,
                        DraftResourceConverter(isLinked, account),
                    )
                } catch (ex: Exception) {
                    // resources stay empty when the query fails
                }
                // When the query failed, `queryResource` is still null at this point and is passed
                // on as such.
                val attachmentMap = buildAttachmentCeMap(
                    buildAttachmentMap(queryResource),
                    isPesoRte,
                )
                initGson = getAttachmentsAsGsonJson(
                    attachmentMap,
                    reviewFragment?.getNoteData()?.flagged ?: false,
                )
            }

            // All arguments are positional, so their order must match the factory's parameter
            // list. `initGson` is whichever attachment object was built last, and the page setting
            // is looked up for the same editor kind and note.
            val setup = TalroLinSetupFactory.create(
                isPelteLio,
                isPesoRte,
                setupForConvert,
                AppPrefs.TestPrefs.ceDebug.value,
                account,
                docLink,
                "",
                false,
                "",
                draft,
                true,
                editorSwitchValue,
                false,
                isMindMapNote,
                DarkModeUtils.isDarkMode(),
                noteEnml,
                yDocContent,
                yDocTemp,
                yDocComment,
                if (isPelteLio) CeApp.PESO else CeApp.CE,
                false,
                false,
                initGson,
                "",
                "",
                isOutlineMode,
                getScrollJson(),
                getCyriLinAppData(),
                NoteLayoutController.getPageSettingForCe(
                    isPelteLio,
                    docLink,
                    false,
                    reviewFragment?.getNoteData()?.flagged ?: false,
                ),
                Components(
                    WithoutAccountPrefs.getBoolean(
                        Evernote.getAppContext(),
                        "key_show_note_counter_components",
                        false,
                    ),
                ),
            )

            // Produces the final script string from the assembled setup.
            return CEInitHelper.getCEInitScript(setup)
        } catch (e: Exception) {
            if (Logger.isLoggable(Log.ERROR, null)) {
                Logger.log(Log.ERROR, null, e, "Error while creating ceInit")
            }
            return null
        }
    }

    /**
     * Always true here, whatever was actually loaded.
     */
    override val isContentLoaded: Boolean
        get() = true

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Skipped in the layout editor's preview mode, where no fragment wiring applies.
        if (!isInEditMode) {
            val fragment = reviewFragment
            if (fragment != null) {
                val fragmentContainer = fragment.getBinding()?.fragmentContainer
                // Assigned even when the binding or container is null, which clears any earlier
                // container.
                editorContainer = fragmentContainer
                if (fragmentContainer != null) {
                    if (fragmentContainer.height > 0) {
                        // Converts the container height from pixels to dp and adds one. For
                        // example, 1200 px at density 3.0 gives 400 + 1 = 401. A zero height
                        // leaves `activeIndex` unchanged.
                        activeIndex = (fragmentContainer.height / DisplayUtils.getDensity()).toInt() + 1
                    }
                    val listener = ColumnCountListener(this)
                    // The listener and its view are stored so detaching can unregister it.
                    fragmentContainer.addOnLayoutChangeListener(listener)
                    columnCountListener = listener
                    columnCountContainer = fragmentContainer
                }

                val scrollbar = fragment.view?.findViewById<FakeScrollbar>(R.id.fake_scrollbar)
                fakeScrollbar = scrollbar
                // The scrollbar is stored even when the WebView is unavailable, but it is handed
                // to the WebView only when one is available.
                if (scrollbar != null && isWebViewAvailable()) {
                    webView?.setFakeScrollbar(scrollbar)
                }
            }
        }

        // Runs outside the edit-mode check, so the key listener is set whenever both the WebView
        // and the listener exist.
        webView?.let { view ->
            keyListener?.let { view.setOnKeyListener(it) }
        }
    }

    override fun onDetachedFromWindow() {
        // Unregisters before `super` so no layout callback reaches a detached composer, then drops
        // both references.
        columnCountListener?.let { columnCountContainer?.removeOnLayoutChangeListener(it) }
        columnCountListener = null
        columnCountContainer = null
        super.onDetachedFromWindow()
    }

    @SuppressLint("SetJavaScriptEnabled", "AddJavascriptInterface")
    override fun onFinishInflate() {
        super.onFinishInflate()
        // Returning false after forwarding the event lets the WebView still handle the touch
        // itself.
        webView?.setOnTouchListener { _, event ->
            reviewFragment?.onWebViewTouch(event)
            false
        }
    }

    /**
     * Null while no fragment is associated.
     */
    override val noteGuid: String? get() = reviewFragment?.getNoteGuid()

    /**
     * Only stores the reference. Container and scrollbar wiring happen on the next attach, and
     * passing null does not remove listeners already added.
     */
    fun setAssociatedFragment(fragment: NoteReviewFragment?) {
        reviewFragment = fragment
    }
}
