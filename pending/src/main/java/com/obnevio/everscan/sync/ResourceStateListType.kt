package com.obnevio.everscan.sync

import com.obnevio.everscan.bean.ResourceState

/**
 * Subclassing keeps ArrayList<ResourceState> in the superclass signature at runtime.
 */
class ResourceStateListType internal constructor() : h.i.e.d0.a<ArrayList<ResourceState>>()
