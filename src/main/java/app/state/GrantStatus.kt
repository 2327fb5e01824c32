package app.state

/**
 * 用户授权状态
 */
enum class GrantStatus {
    /**
     * Default until the grant state is known.
     */
    UNKNOWN_GRANT_STATUS,
    GRANTED,
    NOT_GRANT
}
