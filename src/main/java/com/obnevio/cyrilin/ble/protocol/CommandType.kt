/*
 * Lists the BLE command codes as singleton objects of a sealed class, each pairing one command
 * byte with the BleProtocol subclass that encodes its request or decodes its response. Each of the
 * 40 objects has its own code and its own handler class, so either value picks out one entry.
 * Because the class is sealed, the set is closed, and a `when` over CommandType can be exhaustive
 * without an else branch.
 */
package com.obnevio.cyrilin.ble.protocol

/**
 * BLE command codes, each paired with the protocol class that builds and parses it.
 */
sealed class CommandType(
    val code: Byte,
    val handlerClass: Class<out BleProtocol>,
) {
    /**
     * Object names repeat the hex code, so Command7B carries 0x7B; codes from 0x50 through 0x7F
     * fit Kotlin's signed Byte directly, and toByte() on such a literal, as on 0x7B, leaves the
     * value unchanged.
     */
    object Command50 : CommandType(0x50, StringResponseParser::class.java)
    object Command60 : CommandType(0x60, SyncBookInfoToMarkerProtocolHandler::class.java)
    /**
     * 0x82 is 130, above Byte.MAX_VALUE of 127, so toByte() is required and stores -126, whose bit
     * pattern is still the 0x82 sent on the wire; the same holds for every code from 0x81 up.
     */
    object Command82 : CommandType(0x82.toByte(), GetBookInfoFromMarkerProtocolHandler::class.java)
    object Command7B : CommandType(0x7B.toByte(), StringRspProtocol::class.java)
    object Command68 : CommandType(0x68, SetDeviceNameProtocol::class.java)
    object Command78 : CommandType(0x78.toByte(), ActiveFlagProtocol::class.java)
    object Command69 : CommandType(0x69, SetLrHandModeProtocol::class.java)
    object Command77 : CommandType(0x77, LongValueProtocol::class.java)
    object Command6A : CommandType(0x6A, SetEnergySaverTimeProtocol::class.java)
    object Command76 : CommandType(0x76, EnabledFlagProtocol::class.java)
    object Command6B : CommandType(0x6B, SetDeviceIsAutoScreenOnProtocol::class.java)
    object Command79 : CommandType(0x79, BoolStatusProtocol::class.java)
    object Command6C : CommandType(0x6C, SetDeviceIgnorePageSetProtocol::class.java)
    object Command6D : CommandType(0x6D, MarkerNameProtocol::class.java)
    object Command7D : CommandType(0x7D, StatusResponseProtocol::class.java)
    object Command7A : CommandType(0x7A, GetColorsProtocol::class.java)
    object Command67 : CommandType(0x67, SetColorsToDeviceProtocol::class.java)
    object Command64 : CommandType(0x64, IntegerResponseParser::class.java)
    object Command65 : CommandType(0x65, SecondLongResponseParser::class.java)
    object Command66 : CommandType(0x66, LongResponseParser::class.java)
    object Command61 : CommandType(0x61, GetOldestExcerptProtocolHandler::class.java)
    object Command86 : CommandType(0x86.toByte(), GetNewestExcerptProtocolHandler::class.java)
    object Command83 : CommandType(0x83.toByte(), DeleteOldestExcerptProtocol::class.java)
    object Command87 : CommandType(0x87.toByte(), DeleteNewestExcerptProtocol::class.java)
    /**
     * 0x7F, 127, is the highest code here that compiles as a Byte without conversion.
     */
    object Command7F : CommandType(0x7F, LongResponseProtocolHandler::class.java)
    object Command72 : CommandType(0x72, GetUnSyncedBookListProtocolHandler::class.java)
    object Command81 : CommandType(0x81.toByte(), GetAllBookListProtocolHandler::class.java)
    object Command73 : CommandType(0x73, DeleteBookAndAllExcerptsProtocol::class.java)
    object Command84 : CommandType(0x84.toByte(), SetMarkerSyncStatusProtocol::class.java)
    object Command85 : CommandType(0x85.toByte(), ColorProtocol::class.java)
    object Command88 : CommandType(0x88.toByte(), ChangeBookIdProtocolHandler::class.java)
    object Command6E : CommandType(0x6E, UpdateMarkerSystemTimeProtocol::class.java)
    object Command6F : CommandType(0x6F, ResultResponseProtocol::class.java)
    object Command7E : CommandType(0x7E, UpdateFirmwareProtocolHandler::class.java)
    object Command89 : CommandType(0x89.toByte(), SetUpgradeFileInfoProtocol::class.java)
    /**
     * Codes are hex, not decimal: Command90 is 0x90, 144, stored as -112.
     */
    object Command90 : CommandType(0x90.toByte(), ProtocolResponseConverter::class.java)
    object Command91 : CommandType(0x91.toByte(), SetResetStatusProtocol::class.java)
    object Command92 : CommandType(0x92.toByte(), SetPauseTimeProtocol::class.java)
    object Command93 : CommandType(0x93.toByte(), PauseTimeResponseParser::class.java)
    object Command94 : CommandType(0x94.toByte(), ByteResponseParser::class.java)
}
