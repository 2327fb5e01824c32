/*
 * Lists result codes as plain integer constants: 0 for success and 19000 to 19004 for pen binding
 * outcomes; nothing here looks a constant up by its id.
 */
package app.ble

enum class ResultCode(val id: Int) {
    SUCCESS(0),

    /**
     * 当前账号已经绑定当前笔
     */
    MARKER_ME_BIND(19000),


    /**
     * 当前账号未绑定，笔已经被绑定
     */
    MARKER_OTHER_BIND(19001),


    /**
     * 第三方合作接口请求失败
     */
    MARKER_THIRD_API_FAILED(19002),


    /**
     * 修改名字失败
     */
    MARKER_UPDATE_NAME_FAILED(19003),

    /**
     * 账号绑定此类型的笔的数量达到上限，不允许继续绑定
     */
    ACCOUNT_WAS_BOUND_WITH_MARKER_FAILED(19004)
}
