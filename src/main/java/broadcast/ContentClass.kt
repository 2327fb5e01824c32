/*
 * Wraps a note's content-class string as a value object, shared through an LRU cache so that of()
 * usually hands back one instance per string, while equality and hashing go by the string alone.
 * Named constants built through of() sort notes into kinds. getClipper maps some kinds to a
 * broadcaster or clipper action, and the predicates (getCeType, isHidden, isEditable,
 * isSpecialType) decide which editor opens a note, whether it is listed and whether it can be
 * changed. Companion factories read the string under the key CONTENT_CLASS from intents, bundles,
 * note attributes and cursors, mapping null or empty to EMPTY, and writeToIntent and writeToBundle
 * write it back under the same key. Declaration order in the companion matters, because CACHE must
 * exist before the first of() call.
 */
package broadcast

import android.content.Intent
import android.database.Cursor
import android.database.DatabaseUtils
import android.os.Bundle
import android.text.TextUtils
import android.util.LruCache
import app.image.NoteAttributes
import com.evernote.android.ce.EditorMode
import com.evernote.util.AccountUtils
import com.obnevio.clipper.AutoGenerateAbstractAction
import com.obnevio.clipper.PostWechatMitaNoAction
import com.obnevio.clipper.PostWechatMitaNoAutoAbstractDisabledAction
import content.ContentUtils
import query.Converter

/**
 * The constructor is protected, so outside code gets instances from of() or the constants.
 * Instances can still differ in identity after cache eviction, which is why equals compares
 * strings and not references.
 */
@Suppress("JoinDeclarationAndAssignment")
open class ContentClass protected constructor(
    val contentClass: String
) {
    /**
     * Raw prefix test, so DALTETRO_PDF starts with DALTETRO but not the reverse.
     */
    fun startsWith(that: ContentClass): Boolean = contentClass.startsWith(that.contentClass)

    /**
     * Only the classes matched below have a clipper; every other class, DALTETRO and DALTETRO_PDF
     * included, gets null.
     */
    fun getClipper(): Broadcaster? {
        // Each test goes through equals, so any instance with the same string matches the
        // constant. For example, of("lg.qmemo") reaches the QMemoBroadcaster branch even if it is
        // not the constant's own object.
        if (equals(DALTETRO)) {
            return null
        } else if (equals(DALTETRO_PDF)) {
            return null
        } else if (equals(SAMSUNG_SNOTE)) {
            return EvernoteBroadcaster.getInstance()
        } else if (equals(INTENT_UTIL)) {
            return DefaultBroadcaster.getInstance()
        } else if (equals(LG_QMEMO)) {
            return QMemoBroadcaster.getInstance()
        } else if (equals(WECHAT_CLIP_POST)) {
            return PostWechatMitaNoAction
        } else if (equals(WECHAT_CLIP_POST_DISABLE)) {
            return PostWechatMitaNoAutoAbstractDisabledAction
        } else if (equals(AUTO_ABSTRACT)) {
            return AutoGenerateAbstractAction
        } else return null
    }

    /**
     * Order decides overlaps: a mind-map name wins before the known-source check. The CE_PESO
     * tests ignore case, unlike equals, so "OBNEVIO.MARKER" gets CE_PESO even though it is not
     * equal to MARKER.
     */
    fun getCeType(): EditorMode {
        return when {
            isMindMappingName(contentClass) -> EditorMode.MIND_MAP
            ContentUtils.isKnownSource(this) -> EditorMode.AI_MEDIA
            SUPER_NOTE.contentClass.equals(contentClass, ignoreCase = true)
                    || PESO_RTE.contentClass.equals(contentClass, ignoreCase = true)
                    || PESO_SUPER_NOTE.contentClass.equals(contentClass, ignoreCase = true)
                    || MARKER.contentClass.equals(contentClass, ignoreCase = true) -> EditorMode.CE_PESO

            else -> EditorMode.CE_UNO
        }
    }

    fun hasClipper(): Boolean {
        return getClipper() != null
    }

    /**
     * True only for the empty string, which of() turns into EMPTY for both null and "". A string
     * of spaces is not blank here.
     */
    fun isBlank() = contentClass.isEmpty()

    /**
     * Matches equals, which uses only contentClass, so equal instances land in the same hash
     * bucket.
     */
    override fun hashCode(): Int {
        return contentClass.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        return other === this || other is ContentClass && contentClass == other.contentClass
    }

    fun isVendorNote(): Boolean {
        return contentClass == SAMSUNG_SNOTE.contentClass
                || contentClass == LG_QMEMO.contentClass
    }

    /**
     * Gives the same answer as hasClipper.
     */
    fun isClippable(): Boolean = getClipper() != null

    /**
     * Notes of this class stand only in the user's own notebooks (written on the device by a vendor's note app or by
     * Hello), so a query of them across the account reads the personal notes alone.
     */
    fun isPersonalOnly(): Boolean = isVendorNote() || this == HELLO_PROFILE || this == HELLO_ENCOUNTER

    /**
     * Checks run in order, and the first match decides. A pen-kit note is always hidden, and a
     * mind-map class depends only on account state, whatever the two flags say.
     */
    fun isHidden(checkSaveable: Boolean, blockMarker: Boolean): Boolean {
        if (HUAWEI_PEN_KIT_NOTE.contentClass == contentClass) {
            return true
        }
        if (isMindMappingName(contentClass)) {
            // Hidden when the current account is expired, shown when only another account is
            val account = AccountUtils.accountManager().account
            // When no account is expired, the current account's soon-to-expire or
            // premium-soon-to-expire flags decide whether it is hidden.
            return when {
                account.isExpired() -> true
                AccountUtils.accountManager().getAccounts().any { it.isExpired() } -> false
                else -> account.info().let { it.isSoonToExpired() || it.isPremiumSoonToExpired() }
            }
        }
        return when {
            // contentClass 为空，不显示
            isBlank() -> true
            // Contacts are hidden in every case.
            this == CONTACT -> true
            // DALTETRO and DALTETRO_PDF are hidden here whatever checkSaveable is, before the
            // clip-source rule below.
            this == DALTETRO -> true
            this == DALTETRO_PDF -> true
            // PESO_RTE is hidden whatever blockMarker is. PESO_SUPER_NOTE, by contrast, is hidden
            // only when blockMarker is set.
            this == PESO_RTE -> true
            // Known sources are hidden before the clip-source test. That test applies only with
            // checkSaveable, and it hides a clip source exactly when it has a clipper. For
            // example, LG_QMEMO is hidden with checkSaveable true and shown with it false.
            ContentUtils.isKnownSource(this) -> true
            // 可以剪藏的来源，支持剪藏时不显示
            checkSaveable && CLIP_SOURCES.contains(this) -> hasClipper()
            // Marker 内部标志块不显示
            (
                this == SUPER_NOTE
                        || this == PESO_SUPER_NOTE
                        || this == MARKER
                        || this == MARKER_PAPER_MINI_BOOK
            ) && blockMarker -> true
            else -> false
        }
    }

    /**
     * Whether the note editor changes notes of this class: not those kept read-only (pen-kit notes, contacts,
     * the DALTETRO documents), a rich-text class only where rich text is supported (rteSupported), and a clip
     * source with checkSaveable only where no clipper owns it.
     */
    fun isEditable(checkSaveable: Boolean, rteSupported: Boolean): Boolean = when {
        // These four are never editable, whatever the flags are, and the check runs before the
        // rich-text and clip-source rules.
        this == HUAWEI_PEN_KIT_NOTE || this == CONTACT || this == DALTETRO || this == DALTETRO_PDF -> false
        this == PESO_RTE || this == PESO_SUPER_NOTE -> rteSupported
        // This mirrors isHidden. With checkSaveable, a clip source whose getClipper() gives a
        // value is hidden there and is not editable here.
        checkSaveable && CLIP_SOURCES.contains(this) -> !hasClipper()
        else -> true
    }

    /**
     * Returns the raw string, the same as asString, so string concatenation and logging show the
     * stored class.
     */
    override fun toString(): String {
        return contentClass
    }

    /**
     * The key must stay the same as the one read by fromIntent, or a class written here reads back
     * as EMPTY.
     */
    fun writeToIntent(intent: Intent) {
        intent.putExtra("CONTENT_CLASS", contentClass)
    }

    /**
     * The key matches fromBundle and fromBundleList, so the written class reads back through
     * either.
     */
    fun writeToBundle(intent: Bundle) {
        intent.putString("CONTENT_CLASS", contentClass)
    }

    fun asString(): String = contentClass

    companion object {
        // Must be initialized before the constants below, which are created through of()
        private val CACHE = object : LruCache<String, ContentClass>(20) {
            // LruCache calls create on a miss, so CACHE[...] always yields an instance. With 20
            // slots and the 27 constants below all going through of(), entries get evicted, and a
            // later of() with the same string then builds a new instance that is equal to the old
            // one.
            override fun create(contentClass: String): ContentClass {
                return ContentClass(contentClass)
            }
        }

        /**
         * Built directly because of("") returns EMPTY itself and so cannot produce it.
         */
        @JvmField
        val EMPTY = ContentClass("")
        @JvmField
        val HELLO_PROFILE = of("evernote.hello.profile")
        @JvmField
        val HELLO_ENCOUNTER = of("evernote.hello.encounter")
        @JvmField
        val LG_QMEMO = of("lg.qmemo")
        @JvmField
        val SAMSUNG_SNOTE = of("samsung.snote")
        @JvmField
        val INTENT_UTIL = of("evernote.intent.util")
        @JvmField
        val DALTETRO = of("evernote.daltetro")
        @JvmField
        val DALTETRO_PDF = of("evernote.daltetro.pdf")
        @JvmField
        val CONTACT = of("evernote.contact.1")
        @JvmField
        val WEB_CLIP = of("WEB_CLIP")
        @JvmField
        val POST_WEB_CLIP = of("POST_WEB_CLIP")
        @JvmField
        val HUAWEI_PEN_KIT_NOTE = of("com.obnevio.huawei.penkitnote")

        // 微信网页剪藏写笔记时对应的contentClass
        @JvmField
        val WECHAT_CLIP = of("obnevio.wechatClip")
        @JvmField
        val WECHAT_CLIP_DISABLE = of("obnevio.wechatClip.disable")
        @JvmField
        val WECHAT_CLIP_POST = of("obnevio.wechatClip.android.post")
        @JvmField
        val WECHAT_CLIP_POST_DISABLE = of("obnevio.wechatClip.android.post.disable")

        // 音记自动摘要
        @JvmField
        val AUTO_ABSTRACT = of("obnevio.auto.abstract")
        /**
         * Properties initialize in declaration order, so this list must come after the five
         * constants it names.
         */
        private val CLIP_SOURCES = listOf(
            INTENT_UTIL, LG_QMEMO, SAMSUNG_SNOTE, DALTETRO,
            DALTETRO_PDF
        )

        @JvmField
        val MIND_MAPPING = of("obnevio.mindMapping")
        @JvmField
        val EVERMIND = of("obnevio.evermind")

        @JvmField
        val RICH_EVERMIND = of("obnevio.rich.evermind")

        @JvmField
        val MARKDOWN = of("obnevio.markdown")
        @JvmField
        val SUPER_NOTE = of("obnevio.pelteLio")
        @JvmField
        val PESO_RTE = of("obnevio.peso.rte")
        @JvmField
        val PESO_SUPER_NOTE = of("obnevio.peso.pelteLio")
        @JvmField
        val MARKER = of("obnevio.marker")
        @JvmField
        val MARKER_PAPER_MINI_BOOK = of("obnevio.marker.paper.mini.book")
        @JvmField
        val PESO_AI_AUDIO = of("obnevio.peso.ai.audio")
        @JvmField
        val PESO_AI_MEETING = of("obnevio.peso.ai.meeting")

        /**
         * Joins the escaped clip-source strings with " ," in CLIP_SOURCES order. With
         * clippableOnly it skips sources that have no clipper, such as the two DALTETRO classes,
         * giving 'evernote.intent.util' ,'lg.qmemo' ,'samsung.snote'. The result is an empty
         * string if every source is skipped.
         */
        @JvmStatic
        fun buildSqlClassList(clippableOnly: Boolean): String {
            val result = StringBuilder("")
            var first = true
            for (contentClass in CLIP_SOURCES) {
                if (clippableOnly && !contentClass.hasClipper()) {
                    continue
                }

                if (first) {
                    first = false
                } else {
                    result.append(" ,")
                }
                // sqlEscapeString wraps the value in single quotes and doubles any quote inside
                // it.
                val sql = DatabaseUtils.sqlEscapeString(contentClass.contentClass)
                result.append(sql)
            }
            return result.toString()
        }

        /**
         * A note's ENML holds something to show: text in its en-note body once the markup is
         * dropped, or an attachment (en-media) or a to-do box.
         */
        @JvmStatic
        fun hasContent(enml: String?): Boolean {
            if (enml.isNullOrEmpty()) return false
            // Scanning starts at the en-note tag, so a declaration or doctype before it never
            // counts as text.
            val start = enml.indexOf("<en-note")
            val body = if (start >= 0) enml.substring(start) else enml
            if (body.contains("<en-media") || body.contains("<en-todo")) return true
            // After tags are stripped, non-breaking spaces in both forms become spaces so
            // isNotBlank ignores them. For example, <en-note><div>&nbsp;</div></en-note> gives
            // false. Other entities such as &amp; stay behind and count as text.
            val text = body.replace(Regex("<[^>]*>"), "").replace("&nbsp;", " ").replace("\u00a0", " ")
            return text.isNotBlank()
        }

        /**
         * Exact, case-sensitive comparison of a raw string, which accepts null and gives false for
         * it.
         */
        @JvmStatic
        fun isMindMappingName(contentClass: String?): Boolean =
            MIND_MAPPING.contentClass == contentClass ||
                    EVERMIND.contentClass == contentClass ||
                    RICH_EVERMIND.contentClass == contentClass

        @JvmStatic
        fun isMindMappingClass(contentClass: ContentClass?): Boolean =
            contentClass == MIND_MAPPING || contentClass == EVERMIND || contentClass == RICH_EVERMIND

        /**
         * A class whose notes are not plain rich text that the note editor writes: mind maps, super notes and
         * their markers, and the AI audio and meeting notes.
         */
        @JvmStatic
        fun isSpecialType(contentClass: ContentClass?): Boolean =
            isMindMappingClass(contentClass) || contentClass == SUPER_NOTE || contentClass == PESO_SUPER_NOTE
                    || contentClass == MARKER || contentClass == MARKER_PAPER_MINI_BOOK
                    || contentClass == PESO_AI_AUDIO || contentClass == PESO_AI_MEETING

        /**
         * Accepts a single string or a String array under CONTENT_CLASS. Any other value, or a
         * missing key, gives an empty list.
         */
        @JvmStatic
        fun fromBundleList(bundle: Bundle): List<ContentClass> {
            val obj = bundle["CONTENT_CLASS"]
            return when (obj) {
                null -> emptyList()
                is String -> listOf(of(obj))
                is Array<*> -> {
                    // Checks the array's component type, so an Object array that holds strings
                    // still yields an empty list.
                    if (obj.isArrayOf<String>()) {
                        val result: MutableList<ContentClass> = ArrayList(obj.size)
                        for (contentClass in obj) {
                            result.add(
                                    of(
                                            contentClass as String?
                                    )
                            )
                        }
                        result
                    } else {
                        emptyList()
                    }
                }
                else -> {
                    emptyList()
                }
            }
        }

        /**
         * A null intent and a missing extra both give EMPTY.
         */
        @JvmStatic
        fun fromIntent(intent: Intent?): ContentClass {
            return if (intent == null) {
                EMPTY
            } else of(
                    intent.getStringExtra("CONTENT_CLASS")
            )
        }

        /**
         * A missing key gives null, which of() turns into EMPTY.
         */
        @JvmStatic
        fun fromBundle(bundle: Bundle): ContentClass {
            return of(
                    bundle.getString("CONTENT_CLASS")
            )
        }

        @JvmStatic
        fun fromNoteContent(noteContent: NoteAttributes?): ContentClass {
            return if (noteContent == null) {
                EMPTY
            } else of(
                    noteContent.contentClass
            )
        }

        @JvmField
        val CURSOR_CONVERTER: Converter<ContentClass> = object : Converter<ContentClass> {
            // Reads column 0, so queries used with this converter must select the content class
            // first. A NULL column gives EMPTY.
            override fun convert(cursor: Cursor): ContentClass {
                return of(
                        cursor.getString(0)
                )
            }
        }

        @JvmStatic
        fun of(contentClass: String?): ContentClass {
            // TextUtils.isEmpty covers both null and "". Any other string, even whitespace, goes
            // to the cache.
            return if (TextUtils.isEmpty(contentClass)) {
                EMPTY
            } else CACHE[contentClass]
        }

        @JvmStatic
        fun ofPenultimate(contentClass: String?): ContentClass {
            // The match is case-sensitive and anywhere in the string. For example,
            // "x.penultimate.y" collapses to of("penultimate"), while null or any other string
            // gives EMPTY.
            return if (contentClass != null
                && contentClass.contains("penultimate")
            ) {
                of("penultimate")
            } else {
                EMPTY
            }
        }
    }
}
