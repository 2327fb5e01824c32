package com.obnevio.velvitra.dbhelper

/**
 * The co-space member table helper is MemberRepository: callers of the other version name it
 * VelviTraMemberHelper (listMembers, getMemberRole on the co_space_member table).
 */
typealias VelviTraMemberHelper = MemberRepository
