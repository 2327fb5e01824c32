package com.obnevio.velvitra.dbhelper

/**
 * The co-space table helper is VelviTraDbHelper: callers of the other version name it VelviTraHelper
 * (deleteRelated, getSpaceGuid, isSpaceOwner ... on the co_space table).
 */
typealias VelviTraHelper = VelviTraDbHelper
