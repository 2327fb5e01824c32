/*
 * Declares the analytics custom dimensions, each pairing a fixed numeric index with the name
 * string reported for it. Indices are not contiguous (9, 11, 19 and 20 have no constant), so the
 * index must not be derived from ordinal.
 */
package analytics

/**
 * Ordinal and index agree only up to DATA_WAREHOUSE_EVENT; for example SPLIT_TESTING_GROUP has
 * ordinal 9 but index 10.
 */
enum class AnalyticsDimension(val index: Int, val readableName: String) {
    INVALID(0, "Invalid"),
    UNUSED1(1, "Unused1"),
    UNUSED2(2, "Unused2"),
    UNUSED3(3, "Unused3"),
    UNUSED4(4, "Unused4"),
    USER_ID(5, "user_id"),
    USER_LEVEL(6, "user_level"),
    DEVICE_ID(7, "device_id"),
    /**
     * AnalyticsHit.Event.create adds this key with value "1" or strips it, depending on its
     * isDataWarehouseEvent flag.
     */
    DATA_WAREHOUSE_EVENT(8, "DataWarehouseEvent"),
    SPLIT_TESTING_GROUP(10, "SplitTestingGroup"),
    WIDGET_STATUS(12, "WidgetStatus"),
    WIDGET_LIST_TYPE(13, "WidgetListType"),
    MESSAGE_GHOST_TEXT(14, "MessageGhostText"),
    USER_CONTEXT(15, "UserContext"),
    CPU_ARCHITECTURE(16, "CpuArchitecture"),
    CONTEXT_RESULT_RANK(17, "ContextResultRank"),
    INSTALL_REFERRAL(18, "InstallReferral"),
    SEARCH_RESULT_DISTRIBUTION(21, "SearchResultDistribution"),
    /**
     * 搜索排序
     */
    SEARCH_SORT_ORDER (22, "SearchSortOrder"),
    /**
     *  数据源类型
     */
    CONTEXT_DATA_TYPE(23, "ContextDataType"),
    /**
     *   来源
     */
    CONTEXT_SOURCE(25, "ContextSource"),
    SHARED_CONTENT_PERMISSION(26, "SharedContentPermission"),
    MESSAGE_RECIPIENT(27, "MessageRecipients"),
    MESSAGE_THREAD_TYPE(28, "MessageThreadType"),
    CONNECT_GMAIL(29, "ConnectGmail"),
    NOTE_COUNT(31, "NoteCount"),
    NOTEBOOK_COUNT(32, "NotebookCount"),
    USER_AGE(33, "user_age"),
    APP_THEME(39, "AppTheme"),
    MATERIAL_ID(41, "material_id"),
    VERSION_CODE(42, "VersionCode"),
    NOTE_ID(50, "note_id"),
    FONT_ID(51, "font_id"),
    DEVICE_MODEL(52, "device_model"),
    MIND_PAGE(53, "page"),
    EVENT_TYPE(54, "event_type"),
    OFFER_CODE(55, "offercode")

    /**
     * Terminates the constant list; any members added to the enum body must follow it.
     */
    ;
}
