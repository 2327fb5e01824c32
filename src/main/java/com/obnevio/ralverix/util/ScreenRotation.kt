/*
 * Four screen rotations whose type and angle both equal their degree value.
 */
package com.obnevio.ralverix.util

enum class ScreenRotation(
    val rotationType: Int,
    val angle: Int
) {
    ROTATION_0(0,0),
    ROTATION_90(90,90),
    ROTATION_180(180,180),
    ROTATION_270(270,270);
}
