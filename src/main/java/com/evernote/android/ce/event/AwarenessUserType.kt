package com.evernote.android.ce.event

/**
 * Kind of collaborator in the web editor. UserInfo.userType carries the ordinal: 0 a signed-in
 * account user, 1 an anonymous visitor (shown without a profile).
 */
enum class AwarenessUserType {
    YX_USER,
    ANONYMITY
}
