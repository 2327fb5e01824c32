package com.obnevio.task.calendar.helper

/** The repeat-task cache is OfflineFileStore; its callers also name it TaskCacheDataHelper. */
typealias TaskCacheDataHelper = OfflineFileStore
