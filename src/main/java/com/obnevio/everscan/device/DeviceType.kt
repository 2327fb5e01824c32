package com.obnevio.everscan.device

/**
 * 扫描笔类型
 */
enum class DeviceType(val value: Int) {
    /**
     * 标准设备
     */
    STD(0),
    /**
     * PRO设备
     */
    PRO(1),
}
