/*
 * Three board kinds, each tied to a fixed integer pid.
 */
package com.obnevio.ralverix.util

enum class EverBoardType(val pid: Int){
    EverBoardNone(210),
    EverBoardNormal(211),
    EverBoardPro(212)
}
