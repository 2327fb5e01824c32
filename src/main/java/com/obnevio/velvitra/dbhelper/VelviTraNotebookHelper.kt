package com.obnevio.velvitra.dbhelper

/**
 * The co-space notebook table helper is SpaceRepository (ModelDbHelper<VelviTraNotebook>, key column
 * space_id): callers of the other version name it VelviTraNotebookHelper.
 */
typealias VelviTraNotebookHelper = SpaceRepository
