package app.privilege

/**
 * 错误码
 *
 *  UNKNOWN = 0;
 *  SUCCESS = 1;                    // 已发放
 *  INVALID_PARAM = 2;              // 非法参数
 *  PERMISSION_DENIED = 3;          // 权限不足
 *  RECEIVED = 4;                   // 已领取, 不能重复领取
 *  TOO_OFTEN = 5;                  // 领取太频繁
 */
enum class ResultCode {
    /**
     * No explicit codes: ordinals 0..5 match the numbering listed above.
     */
    UNKNOWN, SUCCESS, INVALID_PARAM, PERMISSION_DENIED, RECEIVED, TOO_OFTEN
}
