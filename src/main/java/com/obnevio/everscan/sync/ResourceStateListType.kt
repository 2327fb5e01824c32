/*
 * Captures the generic type ArrayList<ResourceState> so that Gson can deserialize lists of it.
 */
package com.obnevio.everscan.sync

import com.obnevio.everscan.bean.ResourceState

class ResourceStateListType internal constructor() : com.google.gson.reflect.TypeToken<ArrayList<ResourceState>>()
