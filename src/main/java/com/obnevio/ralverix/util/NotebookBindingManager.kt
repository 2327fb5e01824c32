/*
 * Maps the BookID on pen dots to a notebook guid and cover type, and keeps each binding in two
 * sparse arrays keyed by book id. matchNoteBookForDot is the entry point for dots: it calls
 * matchNoteBookGuid, keeps the result in matchedGuid and matchedCoverType, and tells the bind view
 * model whenever the guid changes. Book ids known to RalveRixBookGuard skip the cache and go to
 * resolveDefaultNotebook. Any other unbound id takes a guid generated ahead of time from
 * bookGuids, and a notebook row is created for it under a lock. clearBindCache empties both caches
 * and generates new guids.
 */
package com.obnevio.ralverix.util

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.util.SparseArray
import android.util.SparseIntArray
import com.evernote.Evernote
import com.evernote.ViewModelLocator
import com.evernote.util.AccountUtils
import com.midera.tqlpencomm.bean.PenDot as a_2
import com.obnevio.ralverix.CoverManager
import com.obnevio.ralverix.RalveRixTracker
import com.obnevio.ralverix.bean.CoverDetailInfo
import com.obnevio.ralverix.bean.RalveRixNoteBookBean
import com.obnevio.ralverix.database.RalveRixNotebookDatabase
import com.obnevio.ralverix.notebook.NotebookNameNumbering
import com.obnevio.ralverix.notebook.TrialNotebookCreator
import com.obnevio.ralverix.view.RalveRixBookGuard
import com.obnevio.ralverix.viewmodel.NotebookType
import kotlin.comparisons.compareValues
import logging3.Timber as Logger
import kotlin.Pair as Pair2

/**
 * 笔记本绑定管理器：管理笔记本与书本ID的绑定关系
 *
 * 负责将 Dot 的 BookID 映射到具体的笔记本 Guid，并维护绑定缓存。
 *
 * 职责：
 * - 书本ID到笔记本Guid的映射
 * - 绑定关系缓存管理
 * - 新笔记本的本地创建
 * - 当前匹配笔记本追踪
 */
object NotebookBindingManager {

    // ======================== 内部比较器 ========================

    private class UpdateTimestampComparator : Comparator<RalveRixNoteBookBean> {
        /**
         * The arguments are swapped so that sorting is descending, which puts the largest
         * updateTimestamp at index 0.
         */
        override fun compare(left: RalveRixNoteBookBean, right: RalveRixNoteBookBean): Int {
            return compareValues(right.updateTimestamp, left.updateTimestamp)
        }
    }

    private class CreateTimestampComparator : Comparator<RalveRixNoteBookBean> {
        override fun compare(left: RalveRixNoteBookBean, right: RalveRixNoteBookBean): Int {
            // Same descending order as above, but by createTimestamp; it is used only when the
            // newest update timestamp is missing.
            return compareValues(right.createTimestamp, left.createTimestamp)
        }
    }

    // ======================== 私有辅助方法 ========================

    /**
     * 生成新的 bookGuid 映射表
     * 为每种书本类型预生成 Guid
     */
    private fun buildBookGuids(): SparseArray<String> {
        // Each call makes a new random guid for every BookType id, so a refresh never hands out a
        // guid that was given out before.
        return SparseArray<String>().apply {
            for (bookType in BookType.values()) {
                put(bookType.bookId, Evernote.randomUuid())
            }
        }
    }

    /**
     * 解析默认笔记本
     * - bookGuidCache 只有1个元素：该元素即是 notebookGuid
     * - matchedGuid 非空：返回 matchedGuid 和 matchedCoverType
     * - 其他：通过数据库查询更新时间最近的笔记本
     */
    private fun resolveDefaultNotebook(): Pair2<String, Int> {
        val cache = bookGuidCache
        // With exactly one cached binding, that binding wins even if matchedGuid is set. For
        // example, a cache of {7 → "g"} gives ("g", bookCoverTypes[7]), and a missing cover type
        // reads as 0.
        return if (cache.size() == 1) {
            // 缓存只有1个元素
            val key = cache.keyAt(0)
            Pair2(cache.valueAt(0), bookCoverTypes[key])
        } else if (matchedGuid.isEmpty()) {
            // matchedGuid 为空，通过数据库查询
            val selectDefaultNotebook = RalveRixNotebookDatabase.queryNoteBooks("SELECT * from ralverix_notebook WHERE is_active=1")
            // When there are no active notebooks, callers get an empty guid together with the
            // current matched cover type.
            if (selectDefaultNotebook.isEmpty()) return Pair2("", matchedCoverType)
            var notebookBean: RalveRixNoteBookBean
            if (selectDefaultNotebook.size > 1) {
                // 优先更新时间最近
                selectDefaultNotebook.sortWith(UpdateTimestampComparator())
            }
            notebookBean = selectDefaultNotebook[0]
            // 更新时间无效时，改按创建时间最近
            if (notebookBean.updateTimestamp.isEmpty() || notebookBean.updateTimestamp == "0") {
                if (selectDefaultNotebook.size > 1) {
                    selectDefaultNotebook.sortWith(CreateTimestampComparator())
                }
                notebookBean = selectDefaultNotebook[0]
            }
            Pair2(notebookBean.notebookGuid, notebookBean.cover)
        } else {
            // matchedGuid 非空
            Pair2(matchedGuid, matchedCoverType)
        }.also {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "yx_bluetoothRALVERIX getMatchBindNoteBookGuid getLastestUpdateNoteBook:" + it.first)
            }
        }
    }

    // ======================== 绑定管理 ========================

    /**
     * 添加书本ID到笔记本Guid的绑定
     * - 维护绑定缓存
     */
    fun addBindNoteBook(nbType: Int, nbGuid: String) {
        // This flag decides which EverBoard book id is checked for an existing binding, and it is
        // also passed on to the page query.
        val everBoardPro = CoverBookTypeChecker.isEverBoardPro(nbType)
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "yx_bluetoothRALVERIX addBindNoteBook nbType:$nbType;nbGuid:$nbGuid")
        }
        if (everBoardPro) {
            val isEverBoard = CoverBookTypeChecker.isAnyEverBoard(nbType)
            // The last-page query runs only when this guid is not already bound to the EverBoard
            // id. The check reads getBindNoteBookGuid, so it looks at the cache only if the guard
            // does not know that id.
            if (isEverBoard &&
                !isBindNoteBook(BookType.EVER_BOARD_PRO.bookId, nbGuid)
            ) {
                NotebookPageDao.asyncQueryCurrentActiveLastPage(nbGuid, everBoardPro)
            }
        } else {
            val isEverBoard = CoverBookTypeChecker.isAnyEverBoard(nbType)
            if (isEverBoard &&
                !isBindNoteBook(BookType.EVER_BOARD.bookId, nbGuid)
            ) {
                NotebookPageDao.asyncQueryCurrentActiveLastPage(nbGuid, everBoardPro)
            }
        }
        // The binding is keyed by the cover's bookId, not by nbType. If CoverManager has no detail
        // for nbType, nothing is cached.
        CoverManager.getCoverDetail(nbType)?.let {
            bookGuidCache.put(it.bookId, nbGuid)
            bookCoverTypes.put(it.bookId, nbType)
        }
    }

    /**
     * 替换书本ID到笔记本Guid的绑定
     * - 若已有其他绑定，将其设为非激活
     */
    fun replaceBindNoteBook(nbType: Int, nbGuid: String) {
        // 从封面类型反查书本ID
        val bookId = CoverManager.getCoverDetail(nbType)?.bookId ?: -1
        // If the cover is unknown, bookId is -1, so deactivation happens only when a -1 key is
        // cached.
        if (bookGuidCache.indexOfKey(bookId) >= 0) {
            // 如果该书本id已经存在其他的绑定关系
            val notebookId = getBindNoteBookGuid(bookId)
            // 那么将其从数据库里设为非激活
            RalveRixNotebookDatabase.setNoteBookActive(notebookId, false)
        }
        // The old guid has to be read and deactivated before this call, because the call
        // overwrites the cache entry that holds it.
        addBindNoteBook(nbType, nbGuid)
        // 将刚绑定的设为激活
        RalveRixNotebookDatabase.setNoteBookActive(nbGuid, true)
    }

    /**
     * 清除绑定关系（笔记本被删除时）
     */
    fun clearBindNoteBookOnDelete(nbType: Int?, nbGuid: String?) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "yx_bluetoothRALVERIX clearBindNoteBookWhenDelete nbType:$nbType;nbGuid:$nbGuid")
        }
        // Only the guid entry is removed; the cover type stays in bookCoverTypes, and nbGuid is
        // used only in the log.
        if (nbType != null) {
            CoverManager.getCoverDetail(nbType)?.let { bookGuidCache.remove(it.bookId) }
        }
    }

    /**
     * 清理绑定缓存
     */
    fun clearBindCache() {
        bookGuidCache.clear()
        bookCoverTypes.clear()
        TrialNotebookCreator.resetCheckFlag()
        // New guids make sure that the next unbound id creates a fresh notebook instead of reusing
        // a guid handed out before the clear.
        bookGuids = buildBookGuids()
    }

    /**
     * 判断绑定缓存是否为空
     */
    fun isBindCacheEmpty(): Boolean {
        // Only the guid cache is counted; cover types are not checked.
        return bookGuidCache.size() == 0
    }

    /**
     * 获取绑定笔记本视图模型
     */
    fun getBindNoteBookViewModel(): RalveRixBindNoteBookViewModel {
        return ViewModelLocator.getViewModel(RalveRixBindNoteBookViewModel::class.java) as RalveRixBindNoteBookViewModel
    }

    /**
     * 获取书本ID绑定的笔记本Guid
     */
    fun getBindNoteBookGuid(bookId: Int): String {
        // Book ids known to RalveRixBookGuard never use the cache and resolve to the default
        // notebook; other unbound ids give "", which callers treat as unbound.
        return if (RalveRixBookGuard.isKnownBookId(bookId)) {
            resolveDefaultNotebook().first
        } else {
            // SparseArray returns "" for an id that was never bound.
            bookGuidCache.get(bookId, "")
        }
    }

    /**
     * 获取书本ID绑定的笔记本类型
     * @return 笔记本类型
     */
    fun getBindCoverType(dot: a_2): Int {
        return if (RalveRixBookGuard.isKnownBookId(dot.BookID)) {
            resolveDefaultNotebook().second
        } else {
            // SparseIntArray yields 0 for an unbound id.
            bookCoverTypes[dot.BookID]
        }
    }

    /**
     * 根据 Dot 的 BookID 匹配笔记本Guid
     * - 不支持的 BookID 直接回退到默认笔记本，不创建新记录
     * - 其他 BookID 未绑定时，按 BookID 维度整书绑定一个"新笔记本"，记录到内存和数据库
     */
    fun matchNoteBookGuid(bookId: Int): Pair2<String, Int> {
        if (RalveRixBookGuard.isKnownBookId(bookId)) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "yx_bluetoothRALVERIX getMatchBindNoteBookGuid isFromNotSupportBook:$bookId")
            }
            // Guard-known ids never create a notebook record and never touch the cache.
            return resolveDefaultNotebook()
        }
        // This first read happens outside the lock; it is checked again inside synchronized before
        // anything is created.
        var notebookGuid = getBindNoteBookGuid(bookId)
        var noteType = bookCoverTypes[bookId]
        if (notebookGuid.isEmpty()) {
            // 该 BookID 尚未绑定笔记本，在下面的 synchronized 里创建
            notebookGuid = bookGuids.get(bookId, "")
            // This is a double check. Two threads can both see an empty guid, but the second one
            // finds the first one's binding here and returns it instead of inserting a second row.
            synchronized(this) {
                val hasBookResult = bookGuidCache.indexOfKey(bookId) >= 0
                if (hasBookResult) {
                    // 已有绑定，返回已绑定的值
                    notebookGuid = bookGuidCache[bookId]
                } else {
                    // The cover type is derived from the book id; it is used for the cache, the
                    // name numbering and the cover column.
                    noteType = BookTypeUtils.resolveBookType(bookId)
                    val createTimestamp = System.currentTimeMillis()
                    // The binding is cached before the database write, so lookups made during the
                    // insert already see it.
                    addBindNoteBook(noteType, notebookGuid)
                    val db = AccountUtils.defaultAccount().databaseHelper.writableDatabase
                    // The sample book gets a prefilled trial notebook with pages and a tracking
                    // event instead of an empty row.
                    if (bookId == BookType.SAMPLE.bookId) {
                        TrialNotebookCreator.insertNotebook(db, notebookGuid)
                        TrialNotebookCreator.insertPages(db, notebookGuid)
                        RalveRixTracker.trackEvent(ExperienceNoteTrackAction)
                        if (Logger.isLoggable(4, null)) {
                            Logger.log(4, null, null, "yx_bluetoothRALVERIX createNewLocalNoteBook bookId:$bookId")
                        }
                    } else {
                        // Both timestamps share one millisecond value, so the new notebook counts
                        // as both the most recently updated and the most recently created.
                        val newNotebookBooks = ContentValues().apply {
                            put("name", NotebookNameNumbering.generateAvailableName(noteType))
                            put("notebookGuid", notebookGuid)
                            put("is_active", 1)
                            put("updateTimestamp", createTimestamp)
                            put("createTimestamp", createTimestamp)
                            put("is_local_new_book", 1)
                            put("cover", noteType)
                        }
                        // With CONFLICT_REPLACE, a row that clashes on a unique key is replaced
                        // rather than making the insert fail.
                        db.insertWithOnConflict(
                            "ralverix_notebook", null, newNotebookBooks,
                            SQLiteDatabase.CONFLICT_REPLACE
                        )
                        if (Logger.isLoggable(4, null)) {
                            Logger.log(4, null, null, "yx_bluetoothRALVERIX createNewLocalNoteBook bookId:$bookId;values:$newNotebookBooks")
                        }
                    }
                    // This is reported for both the sample and the normal path, but not when
                    // another thread had already bound the id.
                    BookTypeUtils.reportHomepageClick(
                        "new_notebook_auto",
                        notebookGuid
                    )
                }
            }
            // This runs outside the lock and replaces the cached type, so a newly bound id always
            // returns resolveBookType(bookId).
            noteType = BookTypeUtils.resolveBookType(bookId)
        }
        // If the id was already bound, this returns the cached guid and cover type unchanged.
        return Pair2(notebookGuid, noteType)
    }

    /**
     * 根据 Dot 匹配笔记本Guid
     */
    fun matchNoteBookForDot(dot: a_2): Pair2<String, Int> {
        val matchNbGuid: Pair2<String, Int>
        // A pen-down always matches again, so starting a stroke on a different book switches
        // notebooks. Other dots reuse the current match unless nothing has been matched yet.
        if (dot.type == a_2.DotType.PEN_DOWN) {
            matchNbGuid = matchNoteBookGuid(dot.BookID)
        } else {
            if (matchedGuid.isEmpty()) {
                matchNbGuid = matchNoteBookGuid(dot.BookID)
            } else {
                matchNbGuid = Pair2(matchedGuid, matchedCoverType)
            }
        }
        // Example: matchedGuid is "A" and a pen-down lands on a book bound to "B". The state
        // becomes "B" and the view model is bound with "B" and dot.PageID. Later dots in that
        // stroke return "B" without any lookup.
        if (matchNbGuid.first != matchedGuid) {
            matchedGuid = matchNbGuid.first
            matchedCoverType = matchNbGuid.second
            getBindNoteBookViewModel().bindNoteBook(matchedGuid, dot.PageID, matchedCoverType)
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "yx_bluetoothRALVERIX getMatchBindNoteBookGuid dot.BookID:" + dot.BookID + ";matchNbGuid:" + matchedGuid)
            }
        }
        return matchNbGuid
    }

    /**
     * 查询是否存在该书本id的绑定关系
     */
    fun hasBindNoteBook(bookId: Int): Boolean {
        // This reads the raw cache, unlike getBindNoteBookGuid, which goes to the default notebook
        // for guard-known ids.
        return bookGuidCache.indexOfKey(bookId) >= 0
    }

    /**
     * 查询是否绑定指定笔记本
     */
    fun isBindNoteBook(bookId: Int, noteBooksGuid: String): Boolean {
        // For guard-known ids this compares against the default notebook, not against a cached
        // binding.
        return noteBooksGuid == getBindNoteBookGuid(bookId)
    }

    /**
     * 根据 Dot 判断默认笔记本的封面是否为 EverBoard 或 EverBoard Pro
     */
    fun isEverBoardDot(dot: a_2): Boolean {
        // Only guard-known ids can count as EverBoard dots; bound ids of other books always give
        // false.
        if (!RalveRixBookGuard.isKnownBookId(dot.BookID)) {
            return false
        }
        val noteType = resolveDefaultNotebook().second
        // The default notebook's cover is mapped back to its book id, and that id is compared with
        // both EverBoard ids.
        return CoverManager.getCoverDetail(noteType)?.bookId == BookType.EVER_BOARD.bookId ||
            CoverManager.getCoverDetail(noteType)?.bookId == BookType.EVER_BOARD_PRO.bookId
    }

    /**
     * 刷新 bookId → guid 映射表
     */
    fun refreshBookGuids() {
        // Only the guids waiting for unbound ids are replaced; existing bindings in bookGuidCache
        // stay as they are.
        bookGuids = buildBookGuids()
    }

    // ======================== 状态字段 ========================

    /**
     * bookId → notebookGuid 的绑定缓存
     */
    private val bookGuidCache: SparseArray<String> = SparseArray(BookType.values().size)

    /**
     * bookId → coverType 的缓存
     */
    private val bookCoverTypes: SparseIntArray = SparseIntArray(BookType.values().size)

    /**
     * 当前匹配的笔记本Guid
     */
    private var matchedGuid: String = ""

    /**
     * 当前匹配的笔记本类型
     */
    private var matchedCoverType: Int = NotebookType.RALVERIX_NOTEBOON_TYPE_BLACK.id

    /**
     * bookId → notebookGuid 的临时映射表
     * - 为每个 bookId 预生成一个 guid
     * - 按 bookId 维度整书生效后写入 bookGuidCache
     */
    private var bookGuids: SparseArray<String> = buildBookGuids()
}
