/*
 * Result codes for calendar sharing and event operations. Each value string equals its constant's
 * name, so the name and value stay interchangeable. The codes are Parcelable, so one can travel
 * inside an intent or bundle. They cover server refusals, missing or unsynced events, local
 * choices such as paywall or cancel, and network or unknown failures.
 */
package com.obnevio.task.calendar.common

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
enum class CommonCode(val value: String) : Parcelable {


    // 通用
    NONE("NONE"),

    // 无权限
    AUTH_REJECTED("AUTH_REJECTED"),

    // 取消分享
    SHARE_REJECT("SHARE_REJECT"),

    // 系统异常
    SYSTEM_EXCEPTION("SYSTEM_EXCEPTION"),

    // 安全审核未通过
    AGENDA_AUDIT_FAILED("AGENDA_AUDIT_FAILED"),

    // 操作的agenda不是分享日历
    AGENDA_NOT_SHARE("AGENDA_NOT_SHARE"),

    // 操作的agenda不存在
    AGENDA_NOT_EXIST("AGENDA_NOT_EXIST"),

    // 操作不被允许
    OPERATION_NOT_PERMIT("OPERATION_NOT_PERMIT"),

    // 日程未同步
    AGENDA_NOT_SYNC("AGENDA_NOT_SYNC"),

    // 被移出日历
    REMOVED_FROM_AGENDA("REMOVED_FROM_AGENDA"),

    // 支付墙拦截
    OPTION_PAYWALL("OPTION_PAYWALL"),

    // 取消本次操作
    OPTION_CANCEL("OPTION_CANCEL"),

    OPTION_NOTHING("OPTION_NOTHING"),

    // 没有拿到eventUid
    OPTION_EVENT_UID_NULL("OPTION_EVENT_UID_NULL"),

    // 连接超时
    OPTION_SOCKET_EXCEPTION("OPTION_SOCKET_EXCEPTION"),

    // 未知错误
    OPTION_ERROR("OPTION_ERROR");
}
