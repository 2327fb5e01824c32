/*
 * One device's type and name as read by DevicesParser.
 */
package com.obnevio.personalinfo

data class LoggedDevice(
    val type: String,
    val name: String
)
