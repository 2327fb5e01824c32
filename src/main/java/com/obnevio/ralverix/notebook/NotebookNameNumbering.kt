/*
 * Hands out the lowest free sequence number for default notebook names, keeping one sorted
 * comma-separated list of used numbers per book type in preferences. collectUsedNumbers rebuilds
 * all four lists from the current names. generateAvailableName reads the list for a cover's type,
 * reserves the first gap by writing it back, and builds the name from it. Both store through
 * saveUsedNumbers, and a rebuild replaces anything reserved earlier.
 */
package com.obnevio.ralverix.notebook

import com.evernote.AppPreferences
import com.evernote.util.StringUtils2
import com.obnevio.ralverix.CoverManager
import com.obnevio.ralverix.bean.RalveRixNoteBookBean
import com.obnevio.ralverix.util.BookType
import logging3.Timber as AppLogger
import app.util.CommonUtils

object NotebookNameNumbering {

    private const val KEY_PRO_USED_NUM = "everboard_pro_name_used_num"
    private const val KEY_BOARD_USED_NUM = "everboard_name_used_num"
    private const val KEY_SAMPLE_USED_NUM = "samplebook_used_name_num"
    private const val KEY_NOTEBOOK_USED_NUM = "notebook_name_used_num"

    /**
     * EVERBOARD_PRO contains EVERBOARD, so every match below tests it first.
     */
    private const val EVERBOARD_PRO = "液晶手写板专业版"
    private const val EVERBOARD = "液晶手写板"
    private const val SAMPLE_BOOK = "体验本"
    private const val NOTEBOOK = "笔记本"

    /**
     * 统计已有笔记本名称中已用的编号并保存
     *
     * @param list 笔记本列表
     */
    @JvmStatic
    fun collectUsedNumbers(list: MutableList<RalveRixNoteBookBean>?) {
        // With no notebooks all four lists are cleared, so each type starts again at its bare
        // name.
        if (list.isNullOrEmpty()) {
            AppPreferences.removeKeys(KEY_PRO_USED_NUM, KEY_BOARD_USED_NUM, KEY_SAMPLE_USED_NUM, KEY_NOTEBOOK_USED_NUM)
            return
        }
        // 按本子类型收集已用编号
        val notebookNames = ArrayList<Int>()
        val everBoardNames = ArrayList<Int>()
        val everBoardProNames = ArrayList<Int>()
        val sampleBookNames = ArrayList<Int>()
        list.forEach {
            val name = it.name
            // A name matching none of the four base names takes no number.
            val prefix = when {
                name.contains(EVERBOARD_PRO) -> EVERBOARD_PRO
                name.contains(EVERBOARD) -> EVERBOARD
                name.contains(SAMPLE_BOOK) -> SAMPLE_BOOK
                name.contains(NOTEBOOK) -> NOTEBOOK
                else -> null
            }
            if (prefix != null) {
                // 不带编号的名字记为编号0
                if (name.length == prefix.length) {
                    when (name) {
                        EVERBOARD_PRO -> everBoardProNames.add(0)
                        SAMPLE_BOOK -> sampleBookNames.add(0)
                        NOTEBOOK -> notebookNames.add(0)
                        EVERBOARD -> everBoardNames.add(0)
                    }

                } else if (name.length >= prefix.length + 3) {
                    // The slice drops the prefix, one bracket after it and the last character, so
                    // NOTEBOOK followed by "（12）" gives "12". The length check above guarantees at
                    // least one character in between.
                    val middle = name.substring(prefix.length + 1, name.length - 1)
                    // Suffixes that are not all digits are skipped.
                    if (!StringUtils2.isEmpty(middle) && middle.all { it.isDigit() }) {
                        val num = middle.toInt()
                        when {
                            name.contains(EVERBOARD_PRO) -> everBoardProNames.add(num)
                            name.contains(EVERBOARD) -> everBoardNames.add(num)
                            name.contains(SAMPLE_BOOK) -> sampleBookNames.add(num)
                            name.contains(NOTEBOOK) -> notebookNames.add(num)
                        }
                    }
                }
            }
        }

        // An empty list deletes its key, so numbers of removed notebooks do not survive.
        saveUsedNumbers(EVERBOARD_PRO, KEY_PRO_USED_NUM, everBoardProNames)
        saveUsedNumbers(EVERBOARD, KEY_BOARD_USED_NUM, everBoardNames)
        saveUsedNumbers(SAMPLE_BOOK, KEY_SAMPLE_USED_NUM, sampleBookNames)
        saveUsedNumbers(NOTEBOOK, KEY_NOTEBOOK_USED_NUM, notebookNames)
    }

    /**
     * 生成可用的笔记本名称
     *
     * @param coverId 封面id
     * @return 可用的新建笔记本名称
     */
    @JvmStatic
    fun generateAvailableName(coverId: Int): String {
        val bookTypeName = getBookTypeName(coverId)
        // 获取当前存储的编号集合
        val usedNumbers = AppPreferences.getStringValue(getUsedNumKey(coverId), "")
        var availableNum = 0
        var numberSaved = false
        var newBookName = bookTypeName
        try {
            if (!usedNumbers.isNullOrEmpty()) {
                // A non-integer entry throws here and falls through to the default below.
                val usedNumsList = usedNumbers.split(",").map { it.toInt() }.sorted()
                AppLogger.d { "【智能本名字】已用数值:$usedNumbers" }
                // 查找第一个不在已用集合中的值
                for (i in 0 until Int.MAX_VALUE) {
                    // Takes the first gap: "0,1,3" yields 2 and stores "0,1,2,3", while "1,2"
                    // yields 0 and stores "0,1,2".
                    if (!usedNumsList.contains(i)) {
                        val destList = ArrayList<Int>()
                        destList.addAll(usedNumsList)
                        destList.add(i)
                        // Saving at once makes a second call before a rebuild return the next gap,
                        // not the same name.
                        saveUsedNumbers(getBookTypeName(coverId), getUsedNumKey(coverId), destList)
                        numberSaved = true
                        AppLogger.d { "【智能本名字】获取可用数值:$i" }
                        availableNum = i
                        break
                    }
                }
            }
        } catch (e: Exception) {
            AppLogger.e(e) { "【智能本名字】获取可用数值异常" }
        }
        // 无数据或未找到可用值时,记录默认值0
        if (!numberSaved) {
            // Empty or unparsable storage is replaced by "0", reserving the bare name.
            saveUsedNumbers(getBookTypeName(coverId), getUsedNumKey(coverId), listOf(0))
        }
        // Number 0 means the bare name; other numbers get full-width parentheses, the shape
        // collectUsedNumbers parses back.
        if (availableNum != 0) {
            newBookName = "$bookTypeName（$availableNum）"
        }
        // 打印最终名字
        CommonUtils.showMessage("【智能本名字】新本名字：", newBookName)
        return newBookName
    }

    /**
     * Unknown covers, or covers without detail, fall back to NOTEBOOK; getUsedNumKey must map the
     * same way so that name and key agree.
     */
    private fun getBookTypeName(coverId: Int): String {
        return when {
            CoverManager.getCoverDetail(coverId)?.bookId == BookType.EVER_BOARD_PRO.bookId -> EVERBOARD_PRO
            CoverManager.getCoverDetail(coverId)?.bookId == BookType.EVER_BOARD.bookId -> EVERBOARD
            CoverManager.getCoverDetail(coverId)?.bookId == BookType.SAMPLE.bookId -> SAMPLE_BOOK
            else -> NOTEBOOK
        }
    }

    // 每类本对应的已用编号存储key
    private fun getUsedNumKey(coverId: Int): String {
        return when {
            CoverManager.getCoverDetail(coverId)?.bookId == BookType.EVER_BOARD_PRO.bookId -> KEY_PRO_USED_NUM
            CoverManager.getCoverDetail(coverId)?.bookId == BookType.EVER_BOARD.bookId -> KEY_BOARD_USED_NUM
            CoverManager.getCoverDetail(coverId)?.bookId == BookType.SAMPLE.bookId -> KEY_SAMPLE_USED_NUM
            else -> KEY_NOTEBOOK_USED_NUM
        }
    }

    // 保存已用编号集合
    private fun saveUsedNumbers(bookTypeName: String, key: String, usedNums: List<Int>) {
        // Duplicates are kept; they are harmless because lookups only use contains.
        if (usedNums.isEmpty()) {
            AppPreferences.removeKeys(key)
            AppLogger.d { "【智能本名字】删除${bookTypeName}已用数字" }
            return
        }
        // 排序后以逗号拼接
        val str = usedNums.sorted().joinToString(",")
        AppLogger.d { "【智能本名字】$bookTypeName 已用数字：$str" }
        AppPreferences.writeStringValue(key, str)
    }
}
