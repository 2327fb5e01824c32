package com.obnevio.ralverix.bean

/**
 * Mutable holder for point coordinates, their per-axis granularity and an integer cover value, all
 * zero by default.
 */
class RalveRixOffsetAdaptation {
    var cover = 0
    var x = 0f //手写点坐标值
    var y = 0f
    var fx = 0f //点的横坐标的粒度
    var fy = 0f //点的纵坐标的粒度
}
