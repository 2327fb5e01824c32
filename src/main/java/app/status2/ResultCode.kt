/*
 * Maps integer status codes to enum constants. Negative codes stand for local conditions, and
 * fromCode turns any integer into a constant without returning null. Each code appears once, so a
 * lookup can match at most one constant.
 */
package app.status2

/**
 * 状态码枚举。
 */
enum class ResultCode(val code: Int) {
    /** 未知状态码：未匹配到任何已知状态码时使用。 */
    UNKNOWN(-3),

    /** 网络不可达。 */
    NETWORK_UNREACHABLE(-2),

    /** summary 为空。 */
    SUMMARY_EMPTY(-1),

    /** 成功 */
    SUCCESS(8200),

    /** 服务器异常 */
    INTERNAL_SERVER_ERROR(8500),

    /** 错误的请求 */
    BAD_REQUEST(8400),

    /** 无访问权限 */
    FORBIDDEN(8403),

    /** 审核文件未通过 */
    AUDIT_FAILED(6403),

    /** 请求超过限制次数 */
    EXCEED_REQUEST_LIMIT(1004),

    /** 高风险请求超过上限次数 */
    EXCEED_HIGH_RISK_REQUEST_LIMIT(1005),

    /** 文件超过页数限制 */
    PAGE_LIMIT_EXCEEDED(1006),

    /** 文件超过字数限制 */
    CHARACTER_LIMIT_EXCEEDED(1007),

    /** 操作文件异常 */
    FILE_PROCESS_ERROR(1100),

    /** 操作文件异常（文件数据不存在） */
    FILE_NOT_FOUND(1101),

    /** 文件错误 */
    SIMPLE_FILE_ERROR(1106);

    companion object {
        /**
         * Scans values() in declaration order and returns the matching constant, or UNKNOWN when
         * none matches. For example, 8403 gives FORBIDDEN and 1234 gives UNKNOWN; -3 also gives
         * UNKNOWN through its own entry.
         */
        fun fromCode(code: Int): ResultCode =
            values().firstOrNull { it.code == code } ?: UNKNOWN
    }
}
