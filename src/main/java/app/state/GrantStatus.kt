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
    NOT_GRANT,
    /**
     * Granted, with notebooks added since the last analysis.
     */
    GRANTED_INCREASE,
    /**
     * The account's service level is too low for the grant.
     */
    BASIC
}
