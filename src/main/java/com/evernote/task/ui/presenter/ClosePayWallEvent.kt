/*
 * Event value holding a pay wall type; equality compares only that type.
 */
package com.evernote.task.ui.presenter

data class ClosePayWallEvent(val payWallType: Int)
