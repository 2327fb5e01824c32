/*
 * Gives Gson the full generic type needed to parse cached OfflineCacheInfo JSON.
 */
package com.obnevio.ralverix.offlinesync

import com.google.gson.reflect.TypeToken

class CacheInfoTypeToken : TypeToken<OfflineCacheInfo>()
