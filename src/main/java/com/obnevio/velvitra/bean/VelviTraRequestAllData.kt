/*
 * Holds a single space id, which starts as an empty string.
 */
package com.obnevio.velvitra.bean

class VelviTraRequestAllData {
    var spaceId = ""
}
