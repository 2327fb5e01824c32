/*
 * Lists the entries of the create-note menu, each pairing a text resource with an icon resource.
 * Companion helpers convert lists of entries to and from their enum names for storage, dropping
 * retired and unknown names when reading back. The default menu is rebuilt on every property read
 * from account state, the AI gate and OCR availability, so its contents can change between reads.
 * enabledValues appends the conditional LIBRARY list to that default.
 */
package com.evernote.ui.skittles

import com.evernote.Evernote
import com.evernote.util.AccountUtils
import com.obnevio.R
import com.obnevio.ai.AiFeatureGate
import com.obnevio.abtest.ABTestId
import com.obnevio.abtest.PlanType
import com.obnevio.everreccard.helper.EverRecCardUtils
import logging2.Logger2
import java.util.ArrayList
import java.util.Collections

/**
 * Both ids are vars, and each constant is one shared instance, so setIcon changes the icon for
 * every user of that constant.
 */
enum class Skittle(private var mTextId: Int, private var mIconId: Int) {

    SUPER_NOTE(R.string.super_note, R.drawable.ic_peltelio),
    TEXT(R.string.quick_note_skittle_text, R.drawable.redesign_vd_note_type_text),
    AUDIO(R.string.quick_note_skittle_ai_recording, R.drawable.ceatenote_icon_audio),
    LIBRARY(R.string.redesign_library, R.drawable.redesign_ic_note_libiary),
    REMINDER(R.string.quick_note_skittle_reminder, R.drawable.redesign_ic_note_reminder),
    ATTACHMENT(R.string.quick_note_skittle_attachment, R.drawable.redesign_ic_note_attach),
    CAMERA(R.string.quick_note_skittle_camera, R.drawable.redesign_ic_note_camera),
    HANDWRITING(R.string.quick_note_skittle_handwriting, R.drawable.redesign_ic_note_handwriting),
    OCR(R.string.quick_note_skittle_ocr, R.drawable.redesign_ic_note_ocr),
    MIND_MAP(R.string.quick_note_skittle_mind_map, R.drawable.redesign_ic_mindmap),
    OUTLINE(R.string.quick_note_skittle_outline, R.drawable.redesign_ic_outline),

    /**
     * The five deprecated constants remain so stored names still parse through valueOf, but
     * fromStringList leaves them out of its result.
     */
    @Deprecated(""
    ) DOCUMENT_CAMERA(R.string.quick_note_skittle_doc_cam, R.string.puck_skittles_doc_cam),

    @Deprecated(""
    ) BUSINESS_CARD_CAMERA(R.string.quick_note_skittle_biz_cam, R.string.puck_skittles_biz_cam),

    @Deprecated(""
    ) POST_IT_CAMERA(R.string.quick_note_skittle_post_it, R.string.puck_skittles_post_it_cam),

    @Deprecated(""
    ) SPEECH_TO_TEXT(R.string.quick_note_skittle_speech_to_text, R.string.puck_skittles_speech_to_text),

    @Deprecated(""
    ) WORK_CHAT(R.string.quick_note_skittle_work_chat, R.string.puck_skittles_work_chat),

    MEETING_RECORDING(R.string.quick_note_skittle_meeting, R.drawable.ceatenote_icon_meeting),

    UPLOAD_RECORDING(R.string.everreccard_upload_audio_title, R.drawable.ceatenote_icon_upload_audio),

    APP_CLIP(R.string.app_clipper_create_menu_title, R.drawable.ic_redesign_clipper_v2);
    /**
     * Resolves the text id against the application context on every read, so it follows the
     * resources in force at call time.
     */
    val string: String
        get() = Evernote.getAppContext().getString(mTextId)

    val text: Int
        get() = mTextId

    val icon: Int
        get() = mIconId

    fun setIcon(mIconId: Int): Int {
        this.mIconId = mIconId
        return mIconId
    }

    companion object {


        private val LOGGER = Logger2.forClass(
            Skittle::class.java
        )

        @JvmStatic
        fun fromStringList(skittleVals: List<String>?): ArrayList<Skittle>? {
            var skittles: ArrayList<Skittle>? = null
            if (skittleVals != null) {
                skittles = ArrayList(skittleVals.size)
                for (skittleVal in skittleVals) {
                    try {
                        // valueOf is case-sensitive and throws IllegalArgumentException for any
                        // undeclared name, which the catch turns into a log entry rather than a
                        // failure.
                        val skittle = valueOf(skittleVal)
                        when (skittle) {
                            DOCUMENT_CAMERA, BUSINESS_CARD_CAMERA, POST_IT_CAMERA, SPEECH_TO_TEXT, WORK_CHAT -> continue
                            else -> skittles.add(skittle)
                        }
                    } catch (iae: IllegalArgumentException) {
                        LOGGER.error(
                            "Could not parse skittle value $skittleVal",
                            iae
                        )
                    }
                }
            }
            return skittles
        }

        @JvmStatic
        fun toStringArrayList(skittles: List<Skittle>?): ArrayList<String>? {
            var skittleVals: ArrayList<String>? = null
            if (skittles != null) {
                skittleVals = ArrayList(skittles.size)
                for (skittle in skittles) {
                    skittleVals.add(skittle.name)
                }
            }
            return skittleVals
        }

        @JvmStatic
        fun enabledValues(): Array<Skittle> {
            val allValues = ArrayList<Skittle>()
            allValues.addAll(notetypeDefaultConfig)
            allValues.addAll(notetypeDefaultDisableConfig)
            return allValues.toTypedArray()
        }

        @JvmStatic
        val notetypeDefaultConfig: List<Skittle>
            get() = notetypeDefaultConfigA

        @JvmStatic
        val notetypeDefaultConfigA: List<Skittle>
            get() = Collections.unmodifiableList(object : ArrayList<Skittle>() {
                init {
                    val planInfo = AccountUtils.accountManager()
                    // Account state; only state 3 shows the super note entry
                    var skittleStyle = 4
                    // The style ends at 1 if the current account is expired, else 2 if any account
                    // from getAccounts() is expired, else 3 if the current account is personal,
                    // else 4. Example: an unexpired personal account with no expired accounts
                    // gives 3.
                    val currentAccount = planInfo.account
                    if (currentAccount.isExpired) {
                        skittleStyle = 1
                    } else {
                        var hasPersonalAccount = false

                        for (accountInfo in AccountUtils.accountManager().getAccounts()) {
                            if (accountInfo.isExpired) {
                                hasPersonalAccount = true
                            }
                        }

                        if (hasPersonalAccount) {
                            skittleStyle = 2
                        } else if (AccountUtils.accountManager().account.isPersonal()) {
                            skittleStyle = 3
                        }
                    }
                    if (skittleStyle == 3) {
                        add(SUPER_NOTE)
                    }
                    add(TEXT)
                    add(HANDWRITING)
                    add(OUTLINE)

                    // At style 3 with AI available and OCR enabled the order is SUPER_NOTE, TEXT,
                    // HANDWRITING, OUTLINE, AUDIO, MEETING_RECORDING, UPLOAD_RECORDING, CAMERA,
                    // OCR, MIND_MAP, ATTACHMENT; without AI the three recording entries are
                    // absent.
                    if (AiFeatureGate.isAiAvailable()) {
                        add(AUDIO)
                        add(MEETING_RECORDING)
                        add(UPLOAD_RECORDING)
                    }


                    add(CAMERA)

                    if (AccountUtils.accountManager()
                            .account.accountInfo.isOcrEnabled) {
                        add(OCR)
                    }
                    add(MIND_MAP)
                    add(ATTACHMENT)
                }
            })

        @JvmStatic
        val notetypeDefaultConfigB: List<Skittle>
            get() = Collections.unmodifiableList(object : ArrayList<Skittle>() {
                init {
                    // Account type 3 gates SUPER_NOTE, HANDWRITING, OUTLINE and MIND_MAP; TEXT,
                    // CAMERA, the three recording entries, ATTACHMENT and REMINDER are added for
                    // every type, unlike the A list, where recordings depend on the AI gate and
                    // REMINDER is never added.
                    if (EverRecCardUtils.getAccountType() == 3) {
                        add(SUPER_NOTE)
                    }
                    add(TEXT)
                    if (EverRecCardUtils.getAccountType() == 3) {
                        add(HANDWRITING)
                        add(OUTLINE)
                    }
                    add(CAMERA)

                    if (AccountUtils.accountManager().account.accountInfo.isOcrEnabled) {
                        add(OCR)
                    }

                    add(AUDIO)
                    add(MEETING_RECORDING)
                    add(UPLOAD_RECORDING)
                    add(ATTACHMENT)
                    if (EverRecCardUtils.getAccountType() == 3) {
                        add(MIND_MAP)
                    }
                    add(REMINDER)
                }
            })

        const val EXISTING_DEFAULT_CONFIG_ID = "existing_user_original_default"

        @JvmStatic
        val notetypeDefaultDisableConfig: List<Skittle>
            get() = Collections.unmodifiableList(object : ArrayList<Skittle>() {
                init {
                    // LIBRARY is added only for a China account that also needs an upgrade;
                    // otherwise the list is empty and enabledValues adds nothing.
                    if (com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().isChinaAccount()

                        && EverRecCardUtils.needsUpgrade()
                    ) {
                        add(LIBRARY)
                    }
                }
            })

        @JvmStatic
        fun isPlanBOfCreateNoteMenu(): Boolean {
            val type = ABTestId.CREATE_NOTE_MENU_TEST_ID.planType
            return type === PlanType.PLAN_B
        }
    }
}
