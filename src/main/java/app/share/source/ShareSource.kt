package app.share.source

/**
 * The ids are explicit and start at 1, so reordering constants doesn't change them. SOURCE_UNKNOWN
 * is 5, not 0.
 */
enum class ShareSource constructor(val id: Int) {

    /**
     * 最近联系人
     */
    RECENT_CONTACTS(1),

    /**
     * 单条笔记分享
     */
    SINGLE_SHARE_NOTE(2),

    /**
     * 笔记 成员管理添加
     */
    NOTEBOOK_MEMBER(3),

    /**
     * 协作空间 成员管理
     */
    CO_SPACE_MEMBER(4),

    /**
     * 未知
     */
    SOURCE_UNKNOWN(5)
}
