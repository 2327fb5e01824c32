package com.obnevio.velvitra.request

/**
 * The co-space request manager is VelviTraManager: callers of the other version name it
 * VelviTraMemberRequestManager (the same singleton: instance, update counts, saveUpdateData,
 * createSpace, deleteSpaces, loadSpaceWithData ...; ForEachGuidOnSuccess takes a VelviTraManager
 * where SpaceUpdateRunnable2 hands it this manager).
 */
typealias VelviTraMemberRequestManager = VelviTraManager
