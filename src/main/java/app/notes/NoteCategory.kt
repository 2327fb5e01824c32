package app.notes

/**
 * 笔记分类
 * SUPER_NOTE 超级笔记
 * SMART_TABLE 超级表格
 */
enum class NoteCategory {
    SUPER_NOTE,
    SMART_TABLE,
    /**
     * Entries carry no explicit value; only name and ordinal tell them apart.
     */
    SMART_TABLE_BG
}
