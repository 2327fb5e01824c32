/*
 * Gives each kind of user info the integer sent as userInfoType.
 */
package com.obnevio.personalinfo

enum class UserInfoType(val value: Int) {
    INVALID_TYPE(0),
    NICK_NAME(1),
    AVATAR_URL(2),
    INTRODUCTION(3),
    PHONE_NUMBER(4),
    EMAIL(5),
    DEVICE(6),
    CONTACTS(7),
    LOCATION(8)
}
