/*
 * Mutable working state for turning dots into drawn strokes: the stroke Path, previous, current
 * and midpoint coordinates, pressure, and the page and book last seen, where -1 or null means none
 * yet.
 */
package com.obnevio.ralverix.bean

import android.graphics.Path

import com.google.common.collect.ArrayListMultimap
import com.obnevio.ralverix.notebook.PenStyleSpec
import com.obnevio.ralverix.view.penstyle.PenColor
import com.obnevio.ralverix.view.penstyle.PenStyleManager
import com.obnevio.ralverix.view.penstyle.PenThickness

class RalveRixProcessBean {
    var gSpeed = 30

    var gbSetNormal = false

    // 点处理中使用的变量
    var pointX = 0f
    var pointY = 0f
    var pointZ = 0
    /**
     * Multimap keyed by string, so one key can hold several PenStyleSpec entries in insertion
     * order.
     */
    val dotNumber: ArrayListMultimap<String, PenStyleSpec> = ArrayListMultimap.create()
    var mN = 0

    // 画笔划信息的点
    var mDrawPath = Path()
    var preX = 0f

    var preY = 0f
    var currentX = 0f
    var currentY = 0f
    var movX = 0f
    var preMidX = 0f
    var preMidY = 0f
    var currentMidX = 0f
    var currentMidY = 0f
    var movY = 0f

    var tmpForce = 0 // 压力值

    // 控制逻辑信息的点
    var gCurPageID = -1
    var gCurPageGuid: String? = null

    var isOfficeLine = false
    var gCurBookID = -1 // 缓存当前NoteBook的ID
    var gPIndex = -1

    /**
     * Starts from the same default color and thickness that RalveRixDotData gives new dots.
     */
    var color: PenColor = PenStyleManager.getDefaultColor()
    var thickness: PenThickness = PenStyleManager.getDefaultThickness()
}
