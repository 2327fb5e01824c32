package pricing.permission

/**
 * 权限标志位。
 */

enum class PermissionFlag(val value: Int) {
    /**
     * Each flag is a distinct single bit, so flags can be combined with bitwise OR.
     */
    PERMISSION_OUTLINE(1 shl 30),//大纲
    PERMISSION_EXPORT_IMG(1 shl 29),//导出图片
    PERMISSION_NOTEBOOK_DIR(1 shl 28),//笔记本文件夹
}
