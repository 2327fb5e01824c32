package com.obnevio.peltelio.comment.viewmodel

/**
 * Where MentionListViewModel's member list stands: loading, failed, loaded with nobody to mention,
 * loaded with nobody matching the keyword, or showing members.
 */
enum class LoadState {
    LOADING,
    ERROR,
    NO_MEMBER,
    MEMBER_NOT_FOUND,
    SHOW_MEMBER
}
