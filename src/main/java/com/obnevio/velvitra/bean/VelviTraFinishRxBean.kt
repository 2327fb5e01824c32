package com.obnevio.velvitra.bean

/**
 * RxBus event posted when a co-space note screen closes the space; the open co-space screens
 * finish their activity on it. It carries no data.
 */
class VelviTraFinishRxBean
