package com.obnevio.velvitra.dbhelper

/**
 * The co-space note table helper is VelviTraNoteDao (ModelDbHelper<VelviTraNote>, key column
 * space_id): callers of the other version name it VelviTraNoteHelper.
 */
typealias VelviTraNoteHelper = VelviTraNoteDao
