/*
 * Decodes notification packets that arrive from a smart pen and turns each one into listener
 * callbacks and updates to a shared PenStatus. handlePacket dispatches on the first byte. Most
 * replies store a decoded field in PenStatus, report it to the DotReceiver, and then cancel that
 * reply's timeout Runnable on the Handler through the PenAgent's heartbeat. Some replies depend on
 * state left by earlier ones: the pen type from 0xE5 sets PenModel.pendingFlag and the penType
 * field, and these later steer MCU version and status handling. A 0xCC key-read success changes
 * how the next 0xC3 reply is reported. Dot packets (0xE1) are reduced to one number, which
 * buildPenTime splits into a DotBounds.
 */
package com.midera.tqlpencomm.pen;

import android.os.Handler;
import android.text.TextUtils;

import java.util.Arrays;

import ble.BleUuids;
import ble.PenAgent;
import callback.DotReceiver;
import app.usb.HexUtils;
import app.usb.LogRecorder;
import app.usb.LogUtils;
import com.midera.tqlpencomm.bean.DotBounds;
import com.midera.tqlpencomm.bean.PenStatus;

public class PenPacketParser {
    /**
     * Supplies the heartbeat whose timeout Runnables are cancelled when replies arrive, and
     * receives model, flash, encryption and function-parameter notifications.
     */
    private PenAgent penController;
    /**
     * Used to cancel pending timeout Runnables and to post the delayed cap-status callback from
     * scheduleDelayedAction.
     */
    private Handler handler;
    /**
     * When null, handlePacket logs the packet and then returns without decoding it, so no state is
     * updated either.
     */
    private DotReceiver penListener;
    /**
     * Filled in field by field as replies arrive, and passed whole to onReceivePenStatus.
     */
    private PenStatus penInfo;
    /**
     * Value passed to the previous buildPenTime call; it is compared with the next value to detect
     * repeats.
     */
    private long lastTimestamp = 0L;
    /**
     * Reset to 0 whenever buildPenTime sees a value different from lastTimestamp.
     */
    private int sameTimeCount = 0; // Count consecutive identical timestamps
    /**
     * Set only by a 0xA5 reply; a later 0x45 packet re-reports it.
     */
    private String penMac;
    /**
     * Stays -1 until a 0xE5 reply arrives, so the type-dependent status reports in the 0xED and
     * 0xD5 branches cannot fire before then.
     */
    private int penType = -1;
    /**
     * Set by a successful 0xCC reply and cleared by 0xC3 or 0xCD, so exactly one following 0xC3 is
     * reported as an encryption result instead of a key reset.
     */
    private boolean awaitingConfirm; // 标记是否等待确认

    public PenPacketParser(PenAgent penController, Handler handler) {
        this.penController = penController;
        this.handler = handler;
        this.penInfo = PenStatus.GetInstance();
    }

    public void setPenListener(DotReceiver penListener) {
        this.penListener = penListener;
    }

    public PenStatus getPenInfo() {
        return this.penInfo;
    }

    /**
     * Expects a non-empty packet whose first byte is the tag. Any exception thrown while decoding,
     * such as an index past the end of a short packet or a hex parse failure, is caught and
     * printed, and the packet is dropped.
     */
    public void handlePacket(byte[] packet) {

        byte tag = packet[0];

        String u8Tree;
        u8Tree = HexUtils.toSpacedHexUpper(packet);
        String logTag = LogUtils.EMPTY;

        // Dot packets are skipped by the logger, which records every other incoming packet.
        if (tag != (byte) 0xE1) {
            LogRecorder.getInstance().append("  pen->app  : " + HexUtils.toSpacedHexUpper(packet));
        }
        try {
            // This check comes after logging, so packets are still recorded when no listener is
            // attached.
            if (this.penListener == null) return;

            DotBounds info;
            long time = 0L;
            byte buff[];
            switch (tag) {
                case (byte) 0x00:
                    // Tag 0x00 carries a sub-command in bytes 1 to 4. The branches are tested in
                    // order, and the first pattern that matches wins.
                    if (packet[1] == (byte) 0x08 && packet[2] == (byte) 0x05 && packet[3] == (byte) 0x00) {
                        penListener.onReceiveCryptoPacket(packet);
                    } else if (packet[1] == (byte) 0x08 && packet[2] == (byte) 0x06 && packet[3] == (byte) 0x05) {
                        // In these result branches, a byte 5 of 0x00 means success.
                        penListener.onCryptoCommandResult(packet[5] == (byte) 0x00);
                        penListener.onReceiveRawPacket(packet);
                    } else if (packet[1] == (byte) 0x08 && packet[2] == (byte) 0x06 && packet[3] == (byte) 0x04) {
                        boolean bResult = packet[5] == (byte) 0x00 ? true : false;
                        penListener.onCryptoCommandResult(bResult);
                        penListener.onCryptoVerifyResult(bResult);
                    } else if (packet[1] == (byte) 0x08 && packet[2] == (byte) 0x06 && packet[3] == (byte) 0x00 && packet[4] == (byte) 0x01) {
                        penListener.onPasswordSetResult(packet[5] == (byte) 0x00);
                    } else if (packet[1] == (byte) 0x08 && packet[2] == (byte) 0x03 && packet[3] == (byte) 0x00 && packet[4] == 0x01) {
                        // no callback for this response

                    } else if (packet[1] == (byte) 0x08 && packet[2] == (byte) 0x03 && packet[3] == (byte) 0x01 && packet[4] == 0x01) {
                        // no callback for this response

                    } else if (packet[1] == (byte) 0x08 && packet[2] == (byte) 0x03 && packet[3] == (byte) 0x02 && packet[4] == 0x01) {
                        // no callback for this response

                    } else if (packet[1] == (byte) 0x17 && packet[2] == (byte) 0x63) {
                        // The byte is sign-extended here, so 0x80 arrives as -128 and matches case
                        // (byte) 0x80. For example, 0x08 maps to 2, 0x80 maps to 1, and anything
                        // else maps to 0.
                        int boot = Integer.valueOf(packet[5]);
                        int b;
                        switch (boot) {
                            case (byte) 0x08:
                                b = 2;
                                break;
                            case (byte) 0x80:
                                b = 1;
                                break;
                            default:
                                b = 0;
                                break;
                        }
                        penListener.onReceivePenFlash(b, packet[5]);
                        penListener.onReceiveRawPacket(packet);
                    } else {
                        // For an unmatched sub-command whose byte 2 is 4, the last byte of the
                        // packet decides the result; a value of 0x00 means success.
                        if (4 == packet[2]) {
                            penListener.onSubCommandResult(packet[packet.length - 1] == 0x00);
                        }
                        penListener.onReceiveRawPacket(packet);
                    }
                    break;
                case (byte) 0xE1:
                    HexUtils.bytesToHex(packet);
                    // Top bit of byte 2; it selects between the two dot formats below when the
                    // payload length is not 8.
                    int firstByte = (packet[2] >> 7) & 0x01;
                    // Byte 1 is read signed, so a value of 8 selects the first format before the
                    // top bit is considered.
                    int payloadLength = packet[1];
                    if (payloadLength == 8) {
                        // Everything from byte 3 onward is parsed as one hex number and then
                        // shifted right by 10 bits. More than 8 bytes here would exceed a long's
                        // 16 hex digits, and parseLong would throw.
                        buff = Arrays.copyOfRange(packet, 3, packet.length);
                        String offset = HexUtils.toHexUpper(buff);
                        time = Long.parseLong(offset, 16);
                        time = time >> 10;
                    } else if (firstByte == 1) {
                        // 首位是1
                        int newFormat = (packet[2] & 0xF0) >> 4;
                        // The high nibble of byte 2 equals 9 only for byte values 0x90 to 0x9F.
                        if (newFormat == 9) {
                            buff = Arrays.copyOfRange(packet, 3, 9);
                            String offset = HexUtils.toHexUpper(buff);
                            // The low two bits of byte 2 (0 to 3) are prefixed as one extra hex
                            // digit. For example, byte 2 = 0x92 with bytes 3 to 8 = 00 00 00 00 01
                            // F0 gives "2" + "0000000001F0", which shifts right by 4 to
                            // 0x20000000001F.
                            byte tempPageId = (byte) (packet[2] & 0b0011);
                            offset = tempPageId + offset;
                            time = Long.parseLong(offset, 16);
                            time = time >> 4;
                        } else {
                            // In the other high-bit format, only the bytes from index 8 onward
                            // form the value, with no shift.
                            buff = Arrays.copyOfRange(packet, 8, packet.length);
                            String offset = HexUtils.toHexUpper(buff);
                            time = Long.parseLong(offset, 16);
                        }

                    } else if (firstByte == 0) {
                        // 首位是0

                        int type = packet[6] & 0b11110000;
                        // The high nibble of byte 6 picks the layout. 0x40 builds up to 32 bits
                        // from bytes 10 to 13, and 0 builds 16 bits from bytes 12 and 13. Any
                        // other nibble leaves time at 0, and no dot is reported.
                        if (type == 0b0100_0000) {
                            // Bytes 11, 12 and 13 fill bits 16 to 23, 8 to 15 and 0 to 7. Only the
                            // high nibble of byte 10 is kept, at bits 28 to 31; the long mask
                            // keeps it positive.
                            time = (packet[11] << 16) & 0x00FF0000 |
                                    (packet[12] << 8) & 0x0000FF00 |
                                    (packet[13]) & 0x000000FF |
                                    (packet[10] << 24) & 0xF0000000L;

                        } else if (type == 0) {
                            time = (packet[12] << 8) & 0x0000FF00 |
                                    (packet[13]) & 0x000000FF;
                        }
                    }

                    // Returns null when time is 0 or negative, so such packets produce no
                    // onReceiveDotInfo call.
                    info = this.buildPenTime(time);

                    if (info != null) {
                        penListener.onReceiveDotInfo(info, time);
                        info.toString();
                    }
                    break;
                case (byte) 0x45:
                    // Reports only a MAC cached from an earlier 0xA5 reply. Before that reply
                    // arrives, this tag does nothing.
                    if (this.penMac != null && !TextUtils.isEmpty(this.penMac)) {
                        penListener.onReceivePenMac(this.penMac);
                    }
                    break;
                case (byte) 0xA5:
                    // Length-prefixed payload: byte 1 is read unsigned as the length, and the data
                    // starts at byte 2. A length larger than the packet makes arraycopy throw, and
                    // the packet is dropped.
                    int macLen = packet[1] & 0xFF;
                    byte[] macBytes = new byte[macLen];
                    System.arraycopy(packet, 2, macBytes, 0, macLen);
                    String mac = HexUtils.toHexLimited(macBytes, macLen);
                    this.penMac = mac;
                    this.penInfo.mPenMac = this.penMac;
                    this.penListener.onReceivePenMac(this.penMac);
                    // The heartbeat timeout for this reply is cancelled after the callbacks; every
                    // other reply branch that calls removeCallbacks works the same way.
                    this.handler.removeCallbacks(this.penController.getHeartbeat().penMacTimeout);
                    break;
                case (byte) 0xA1:
                    int nameLen = packet[1] & 0xFF;
                    byte[] nameLenBytes = new byte[nameLen];
                    System.arraycopy(packet, 2, nameLenBytes, 0, nameLen);
                    // Uses the same length-prefixed layout as the MAC reply, decoded as UTF-8
                    // text.
                    String ble = new String(nameLenBytes, "UTF-8");
                    this.penInfo.mPenName = ble;
                    this.penListener.onReceivePenName(ble);
                    this.handler.removeCallbacks(this.penController.getHeartbeat().penNameTimeout);
                    break;
                case (byte) 0xA3:
                    this.penListener.onPenNameSetResponse(packet[2] == (byte) 0x00);
                    handler.removeCallbacks(penController.getHeartbeat().penNameSetTimeout);
                    break;
                case (byte) 0xA7:
                    int firwareLen = packet[1] & 0xFF;
                    byte[] firwareLenBytes = new byte[firwareLen];
                    System.arraycopy(packet, 2, firwareLenBytes, 0, firwareLen);
                    // Unlike the name reply, this text is decoded with the platform default
                    // charset.
                    String firware = new String(firwareLenBytes);
                    this.penInfo.mBtFirmware = firware;
                    this.penListener.onReceiveBtFirmware(firware);
                    handler.removeCallbacks(penController.getHeartbeat().btFirmwareTimeout);
                    break;
                case (byte) 0xA9:
                    this.penInfo.mPenBattery = (byte) (packet[2] & 0xFF);
                    // Charging is reported as true for any byte 3 other than 0x01.
                    boolean ischarge = packet[3] != 0x01;
                    this.penListener.onReceivePenBattery(this.penInfo.mPenBattery, ischarge);
                    this.handler.removeCallbacks(this.penController.getHeartbeat().batteryTimeout);
                    break;

                case (byte) 0xAB:
                    // Little-endian 32-bit value from bytes 2 to 5. For example, 10 00 00 00 gives
                    // 16.
                    this.penInfo.mPenTime = ((packet[2] & 0xFF) |
                            (packet[3] << 8) & 0xFF00 |
                            (packet[4] << 16) & 0xFF0000 |
                            (packet[5] << 24) & 0xFF000000);
                    this.penListener.onReceivePenTime(this.penInfo.mPenTime);
                    handler.removeCallbacks(penController.getHeartbeat().penTimeTimeout);
                    break;

                case (byte) 0xAD:
                    this.penListener.onPenTimeSetResponse(packet[2] == (byte) 0x00);
                    handler.removeCallbacks(penController.getHeartbeat().penTimeSetTimeout);
                    break;
                case (byte) 0xB1:
                    buff = new byte[2];
                    System.arraycopy(packet, 2, buff, 0, 2);
                    byte b = (byte) ((buff[0] & 0xff) | (buff[1] << 8) & 0xff00);
                    this.penInfo.mPenAutoOffTime = b;
                    this.penListener.onReceiveAutoOffTime(b);
                    handler.removeCallbacks(penController.getHeartbeat().autoOffTimeTimeout);
                    break;
                case (byte) 0xB3:
                    this.penListener.onAutoOffTimeSetResponse(packet[2] == (byte) 0x00);
                    handler.removeCallbacks(penController.getHeartbeat().autoOffTimeSetTimeout);
                    break;
                case (byte) 0xB5:
                    this.penListener.onSysParameterSetResponse(packet[2] == (byte) 0x00);
                    handler.removeCallbacks(penController.getHeartbeat().sysParameterSetTimeout);
                    break;
                case (byte) 0xB7:
                    this.penInfo.mPenMemory = (byte) (packet[2] & 0xFF);
                    this.penListener.onReceivePenMemory(this.penInfo.mPenMemory);
                    handler.removeCallbacks(penController.getHeartbeat().memoryTimeout);
                    break;

                case (byte) 0xDB:
                    byte mold = packet[0];
                    int majorVersion = packet[4] & 0xFF;
                    int minorVersion = packet[5] & 0xFF;
                    String version = buildMcuVersion(packet, majorVersion, minorVersion);
                    LogUtils.log("PenCommandNotifyNOTIFY_MCU: " + HexUtils.toSpacedHexUpper(packet));
                    this.penInfo.mPenMcuVersion = version;
                    // pendingFlag, set by the 0xE5 branch, decides whether this reply is treated
                    // as flash information or as a version report.
                    if (PenModel.pendingFlag) {
                        this.penInfo.mPenFlash = (packet[8] & 0xFF);
                        // Byte 8 is forwarded as the flash value, with a companion code of 0x80
                        // when it is 1 and 0x08 otherwise.
                        this.penListener.onReceivePenFlash(penInfo.mPenFlash, (penInfo.mPenFlash == 0x01) ? 0x80 : 0x08);
                        this.penController.onFlashInfoReceived();
                    } else {
                        this.penInfo.mPenBoot = "";
                        // Removes the leading letter, so "V12.5" is stored as "12.5".
                        if (version.startsWith("V") || version.startsWith("B")) {
                            penInfo.mCurrentPenMcuVersion = version.substring(1, version.length());
                        }
                        this.penListener.onReceiveMcuVersion(version);
                    }
                    handler.removeCallbacks(penController.getHeartbeat().mcuVersionTimeout);
                    break;

                // Adds a tail number and an optional boot version to the MCU version. It reads
                // mPenMcuVersion, so it relies on a 0xDB reply having been handled first.
                case (byte) 0x4A:
                    // Boot bytes 4 and 5 are present only when the packet is longer than 5 bytes;
                    // otherwise the boot version stays empty.
                    boolean hasTail = packet.length > 5;
                    int tail = packet[3] & 0xff;
                    String bootVersion = "";
                    if (hasTail) {
                        int majorBootVersion = packet[4] & 0xff;
                        int minorBootVersion = packet[5] & 0xff;
                        bootVersion = majorBootVersion + "." + minorBootVersion;
                    }
                    mold = packet[2];
                    this.penInfo.mTail = "" + tail;
                    this.penInfo.mPenBoot = bootVersion;

                    // For example, with mPenMcuVersion "V12.5" and tail 3, the current version
                    // becomes "12.5.3" and the full version reported is "V12.5.3".
                    if (!TextUtils.isEmpty(penInfo.mPenMcuVersion) && (penInfo.mPenMcuVersion.startsWith("V") || penInfo.mPenMcuVersion.startsWith("B"))) {
                        penInfo.mCurrentPenMcuVersion = penInfo.mPenMcuVersion.substring(1, penInfo.mPenMcuVersion.length()) + "." + tail;
                    }

                    this.penListener.onReceiveFullVersion(penInfo.mPenMcuVersion + "." + tail, hasTail, bootVersion);
                    this.penListener.onReceiveMcuVersion(penInfo.mPenMcuVersion + "." + tail);
                    break;

                case (byte) 0xF0:
                    penListener.onPenPointUp((byte) (packet[2] & 0xFF));
                    break;

                case (byte) 0xDD:
                    // Two little-endian 16-bit values joined by a space. For example, 01 00 02 00
                    // gives "1 2".
                    this.penInfo.mPenCustomer = (packet[2] & 0xff | (packet[3] << 8) & 0xff00) + " " + ((packet[4] & 0xff) |
                            (packet[5] << 8) & 0xff00);
                    this.penListener.onReceivePenCustomer(this.penInfo.mPenCustomer);
                    this.handler.removeCallbacks(this.penController.getHeartbeat().customerTimeout);
                    break;

                case (byte) 0xE5:
                    // The type is stored both in static PenModel state and in this parser's
                    // penType field. The cast makes byte values above 0x7F negative.
                    PenModel.setPenType((byte) (packet[2] & 0xFF));
                    this.penType = (byte) (packet[2] & 0xFF);
                    if (this.penType == 3) {
                        penController.onDualPenDetected();
                    }
                    String typeName = PenModel.getModelName(this.penType);
                    this.penInfo.mPenType = typeName;
                    this.penInfo.mPenMold = this.penType;
                    this.penListener.onReceivePenMold(this.penInfo.mPenMold);
                    this.penListener.onReceivePenType(typeName);

                    // Types above 7, except 23 and 17, set the static pendingFlag that later
                    // changes 0xDB and buildMcuVersion handling. Type 23 still triggers
                    // onNewModelDetected but clears the flag.
                    if (this.penType > 7 && this.penType != 23 && this.penType != 17) {
                        PenModel.pendingFlag = true;
                        penController.onNewModelDetected();
                    } else {
                        if (this.penType == 23) {
                            penController.onNewModelDetected();
                        }
                        PenModel.pendingFlag = false;
                    }

                    if (PenModel.pendingFlag) {
                        this.penListener.onReceivePenStatus(this.penInfo);
                    }
                    this.handler.removeCallbacks(this.penController.getHeartbeat().penTypeTimeout);
                    break;
                case (byte) 0xED:
                    this.penInfo.mPenEnableLed = (packet[2] == (byte) 0x01);
                    this.penListener.onReceiveEnableLed(this.penInfo.mPenEnableLed);
                    // Only these four types get a full status report here. Type 3 gets its report
                    // from the LED-config reply instead.
                    if (this.penType == 1 || this.penType == 2 || this.penType == 16 || this.penType == 5) {
                        this.penListener.onReceivePenStatus(this.penInfo);
                    }
                    this.handler.removeCallbacks(this.penController.getHeartbeat().enableLedTimeout);
                    break;
                case (byte) 0xD1:
                    this.penInfo.mPenSensitivity = (byte) (packet[2] & 0xFF);
                    int currentPenType = PenModel.penType;
                    this.penListener.onReceivePenSensitivity(this.penInfo.mPenSensitivity);
                    this.handler.removeCallbacks(this.penController.getHeartbeat().sensitivityTimeout);
                    break;

                case (byte) 0xD3:
                    this.penListener.onSensitivitySetResponse(packet[2] == (byte) 0x00);
                    this.handler.removeCallbacks(this.penController.getHeartbeat().sensitivitySetTimeout);
                    break;

                case (byte) 0xD5:
                    this.penInfo.mPenLedConfig = (byte) (packet[2] & 0xFF);
                    this.penListener.onReceiveLedConfig(this.penInfo.mPenLedConfig);
                    if (penType == 3) {
                        this.penListener.onReceivePenStatus(this.penInfo);
                    }
                    this.handler.removeCallbacks(this.penController.getHeartbeat().ledConfigTimeout);
                    break;

                case (byte) 0xD7:
                    this.penListener.onLedConfigSetResponse(packet[2] == (byte) 0x00);
                    this.handler.removeCallbacks(this.penController.getHeartbeat().ledConfigSetTimeout);
                    break;

                case (byte) 0xC4:
                    this.penListener.onCapSwitchResponse(packet[2] == 0x00);
                    handler.removeCallbacks(penController.getHeartbeat().capSwitchTimeout);
                    break;

                case (byte) 0xC5:
                    // A length byte of 1 means byte 2 carries the cap state, where 0x00 reports
                    // true. Any other length defers a true report by one second.
                    if ((packet[1] & 0xFF) == 0x01) {
                        this.penListener.onPenCapStatus(packet[2] == (byte) 0x00);
                    } else {
                        scheduleDelayedAction(packet);
                    }
                    break;

                case (byte) 0xC7:
                    byte selfCheckResult = packet[2];
                    this.handler.removeCallbacks(this.penController.getHeartbeat().selfCheckTimeout);
                    break;
                case (byte) 0xDF:
                    this.penListener.onCustomerSetResponse(packet[2] == (byte) 0x00);
                    handler.removeCallbacks(penController.getHeartbeat().customerSetTimeout);
                    break;
                case (byte) 0xBB:
                    penListener.onPowerOnModeSetResponse(packet[2] == (byte) 0x00);
                    handler.removeCallbacks(penController.getHeartbeat().powerOnModeSetTimeout);
                    break;

                case (byte) 0xB9:
                    this.penInfo.mPenPowerOnMode = (packet[2] == 0x01);
                    penListener.onReceivePowerOnMode(this.penInfo.mPenPowerOnMode);
                    handler.removeCallbacks(penController.getHeartbeat().powerOnModeTimeout);
                    break;
                case (byte) 0xBD:
                    this.penInfo.mPenBeep = (packet[2] == 0x01);
                    penListener.onReceivePenBeep(this.penInfo.mPenBeep);
                    handler.removeCallbacks(penController.getHeartbeat().beepTimeout);
                    break;
                case (byte) 0xBF:
                    penListener.onPenBeepSetResponse(packet[2] == (byte) 0x00);
                    handler.removeCallbacks(penController.getHeartbeat().beepSetTimeout);
                    break;
                case (byte) 0xE9:
                    this.penListener.onDotTypeSetResponse(packet[2] == 0x00);
                    handler.removeCallbacks(penController.getHeartbeat().dotTypeSetTimeout);
                    break;
                case (byte) 0xC3:
                    boolean keyResult = packet[2] == 0x00;
                    // A successful key reply resets the agent's encryption state to 0 before the
                    // listener is told.
                    if (keyResult) {
                        penController.setEncryptState(0);
                    }
                    // a confirmed key request completes the encryption setup
                    if (awaitingConfirm) {
                        // Reached only when an earlier 0xCC reply succeeded. Without that, the
                        // same packet is reported as a key reset result.
                        penListener.onEncryptSetResponse(keyResult);
                    } else {
                        penListener.onKeyResetResponse(keyResult);
                    }
                    awaitingConfirm = false;
                    // Both timeouts are cancelled because this tag answers either request.
                    handler.removeCallbacks(penController.getHeartbeat().keyResetTimeout);
                    handler.removeCallbacks(penController.getHeartbeat().encryptSetTimeout);
                    break;
                case (byte) 0xCD:
                    boolean setResult = packet[2] == 0x00;
                    // Clears any confirmation left pending by 0xCC, so a later 0xC3 is treated as
                    // a key reset again.
                    awaitingConfirm = false;
                    this.penListener.onEncryptSetResponse(setResult);
                    handler.removeCallbacks(penController.getHeartbeat().encryptSetTimeout);
                    break;
                case (byte) 0xEF:
                    penListener.onEnableLedSetResponse(packet[2] == 0x00);
                    handler.removeCallbacks(penController.getHeartbeat().enableLedSetTimeout);
                    break;
                case (byte) 0xF3:
                    byte camResult = packet[2];
                    handler.removeCallbacks(penController.getHeartbeat().camReturnTimeout);
                    break;
                case (byte) 0xF5:
                    byte camStopResult = packet[2];
                    handler.removeCallbacks(penController.getHeartbeat().camStopTimeout);
                    break;
                case (byte) 0xEB:
                    this.penInfo.mPenDataType = (byte) (packet[2] & 0xFF);
                    this.penListener.onReceiveDataType(this.penInfo.mPenDataType);
                    this.handler.removeCallbacks(this.penController.getHeartbeat().dataTypeTimeout);
                    break;
                case (byte) 0xE7:
                    byte oidType = (byte) (packet[2] & 0xFF);
                    PenModel.oidType = oidType;
                    this.penInfo.mPenDotType = oidType;
                    // The deviation flag and the static BleUuids.enabled switch are both derived
                    // from the dot type. 0x33 sets both, 0x12 and 0x13 set only the deviation
                    // flag, and 0x23 sets only BleUuids.enabled.
                    this.penInfo.isOpenDeviation = (oidType == (byte) 0x12 || oidType == (byte) 0x13 || oidType == (byte) 0x33);
                    if (oidType == (byte) 0x23 || oidType == (byte) 0x33) {
                        BleUuids.enabled = true;
                    } else {
                        BleUuids.enabled = false;
                    }
                    this.penListener.onReceiveDotType(oidType);
                    this.handler.removeCallbacks(this.penController.getHeartbeat().dotTypeTimeout);
                    break;

                case (byte) 0xC1:
                    // Little-endian 32-bit value, divided with integer division before it is
                    // stored.
                    int funcParam = ((packet[2] & 0xFF) |
                            (packet[3] << 8) & 0xFF00 |
                            (packet[4] << 16) & 0xFF0000 |
                            (packet[5] << 24) & 0xFF000000) / 10;
                    this.penController.setFuncParam(funcParam);
                    // The listener gets the stored value times ten, so the remainder is lost. For
                    // example, 1234 is stored as 123 and reported as 1230.
                    this.penListener.onReceiveFuncParam(funcParam * 10);
                    handler.removeCallbacks(penController.getHeartbeat().funcParamTimeout);
                    break;
                case (byte) 0xD9:
                    // Each pressure value is a little-endian 16-bit number. For example, bytes 2
                    // and 3 = E8 03 give 1000.
                    int twentyPressure = (packet[2] & 0XFF) + ((packet[3] << 8) & 0xFF00);
                    int thirdPressure = (packet[4] & 0XFF) + ((packet[5] << 8) & 0xFF00);
                    this.penInfo.mPenTwentyPressure = twentyPressure;
                    this.penInfo.mPenThirdPressure = thirdPressure;
                    this.penListener.onReceivePenPressure(twentyPressure, thirdPressure);
                    handler.removeCallbacks(penController.getHeartbeat().pressureTimeout);
                    break;
                case (byte) 0xC9:
                    boolean bResult = packet[2] == 0x00 ? true : false;
                    // A successful key write resets the agent's function parameter to 0.
                    if (bResult) {
                        penController.setFuncParam(0);
                    }
                    penListener.onKeyWriteResponse(bResult);
                    handler.removeCallbacks(penController.getHeartbeat().keyWriteTimeout);
                    break;
                case (byte) 0xCC:
                    // Only success arms awaitingConfirm; a failure leaves the flag unchanged.
                    if (packet[2] == 0x00) {
                        awaitingConfirm = true;
                    }
                    penListener.onKeyReadResponse(packet[2] == 0x00);
                    handler.removeCallbacks(penController.getHeartbeat().keyReadTimeout);
                    break;
                case (byte) 0x48:
                    byte matchResult = packet[2];
                    handler.removeCallbacks(penController.getHeartbeat().hasEncryptTimeout);
                    break;
                case (byte) 0x91:
                    byte sleepResult = packet[2];
                    handler.removeCallbacks(penController.getHeartbeat().sleepCtrlTimeout);
                    break;
                case (byte) 0x27:
                    penListener.onCryptoVerifyResult(packet[2] == 0x00);
                    break;
                // Forwards the whole packet before reporting the verify result from byte 2.
                case (byte) 0x29:
                    penListener.onReceiveCryptoPacket(packet);
                    penListener.onCryptoVerifyResult(packet[2] == 0x00);
                    break;
                // Tags not listed above are ignored; they have already been logged.
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts consecutive calls with the same value and records the last one, even when no bounds
     * are produced. The value is then split into a 16-bit index in the low bits and four 8-bit
     * fields above it.
     */
    private DotBounds buildPenTime(long packCount) {
        if (this.lastTimestamp == packCount) {
            this.sameTimeCount++; // Same value repeated
        } else {
            this.sameTimeCount = 0; // New value; reset counter
        }
        this.lastTimestamp = packCount;

        // Split the value into four address bytes and a 16-bit index
        DotBounds bounds = null;
        // A value of 0 or less yields null, which callers treat as "no dot".
        if (packCount > 0L) {
            bounds = new DotBounds();
            // For example, 0x010203040005 gives index 5, temp 0x01020304, seconds 0x010203 and
            // minutes 0x0102. That yields left 1, top 2, right 3 and bottom 4.
            bounds.index = (int) (packCount % 65536L);
            long temp = packCount / 65536L;
            long seconds = temp / 256L;
            long minutes = seconds / 256L;
            bounds.left = ((int) (minutes / 256L)) % 256;
            bounds.top = ((int) minutes) % 256;
            bounds.right = (int) seconds % 256;
            bounds.bottom = (int) temp % 256;
        }
        return bounds;
    }

    private String buildMcuVersion(byte[] packet, int major, int minor) {
        String version;
        // The static pendingFlag, set from the 0xE5 pen type, picks between the short V/B format
        // and the MCUF format.
        if (PenModel.pendingFlag) {
            int subMode = packet[2] & 0xFF;
            int buildVersion = packet[7] & 0xFF;
            // Major and minor are combined as major × 10 + minor. For example, major 1, minor 2,
            // byte 2 = 0x01 and byte 7 = 5 give "V12.5".
            int packedMinor = major * 10 + minor;
            if (subMode == 0x01) {
                version = "V" + packedMinor + "." + buildVersion;
            } else {
                version = "B" + packedMinor + "." + buildVersion;
            }
        } else {
            int penSubMode = packet[2] & 0xFF;
            if (penSubMode == 0x01) {
                // For example, major 0 and minor 7 give release 7, which becomes "MCUF_R07". Major
                // 1 and minor 2 give "MCUF_R12".
                int releaseVersion = major * 10 + minor;
                version = major == 0 ?
                        "MCUF_R0" + releaseVersion :
                        "MCUF_R" + releaseVersion;
            } else {
                // In this format, byte 7 is appended after an underscore. For example, major 0,
                // minor 3 and byte 7 = 9 give "MCUF_B03_9".
                int betaVersion = packet[7] & 0xFF;
                int groupedMinor = major * 10 + minor;
                version = major == 0 ?
                        "MCUF_B0" + groupedMinor + "_" + betaVersion :
                        "MCUF_B" + groupedMinor + "_" + betaVersion;
            }
            // Type 0x10 gets a fixed prefix in front of either MCUF form.
            if (PenModel.penType == 0x10) {
                version = "YX-201-" + version;
            }
        }
        return version;
    }

    /**
     * Used by the cap-status branch when the length byte is not 1.
     */
    private void scheduleDelayedAction(byte[] packet) {
        byte one = packet[3];
        byte two = packet[2];
        String logTag = LogUtils.EMPTY;
        // After 1000 ms on the handler's thread, the cap is reported as true regardless of the
        // packet contents; the callback uses whatever listener is set at that time.
        handler.postDelayed(() -> penListener.onPenCapStatus(true), 1000);
    }
}
