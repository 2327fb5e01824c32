package callback;

import ble.BleError;
import com.midera.tqlpencomm.bean.DotBounds;
import com.midera.tqlpencomm.bean.PenDot;
import com.midera.tqlpencomm.bean.PenStatus;

/**
 * Receives everything a pen reports: connection state and errors (ble.PenAgent, ble.GattCallback),
 * dots (PenDataProcessor) and replies to commands (PenPacketParser). PenAgent.setListener hands one
 * receiver to all of them; RalveRixBLService implements it.
 *
 * The abstract methods are the events the service handles. The SDK classes report some of them
 * under their own names: those defaults forward to the matching event. The remaining defaults are
 * replies the service does not act on.
 */
public interface DotReceiver {

    // ---- events the receiver implements

    void onDisconnect();

    void onConnected();

    void onConnectFailed();

    /** An offline dot, read back from the pen's memory. */
    void onDotReceived(PenDot dot);

    /** A dot written while connected. */
    void onRealtimeDot(PenDot dot);

    void onPenTime(long timeStamp);

    void onPenCustomer(String customer);

    void onPenTypeInt(int penTypeInt);

    void onWriteCmdResult(int result);

    void onPenStatus(PenStatus penStatus);

    void onPenAckResponse(boolean success);

    void onPenName(String penName);

    void onPenType(String penType);

    void onOfflineCountReceived(int offlineCount);

    void onOfflineDataFetch(boolean success);

    void onOfflineDataComplete(boolean success);

    void onPenSaveResponse(boolean success);

    void onPenMemory(int penMemory);

    void onBtFirmware(String btFirmware);

    void onPenResetResponse(boolean success);

    void onMcuVersion(String mcuVersion);

    void onPenStringReceived(String value, boolean flag, String extra);

    void onPauseOfflineTransferResponse(boolean success);

    void onContinueOfflineTransferResponse(boolean success);

    void onPenByteReceived(byte value);

    void onPenBoolReceived(boolean value);

    void onPenSleepResponse(boolean success);

    void onPenEraseResponse(boolean success);

    void onOfflineDotDeleted(boolean success);

    void onException(BleError error);

    void onPenLockResponse(boolean success);

    void onPenBoundsReceived(DotBounds bounds, long time);

    void onOfflineDataStop(boolean success);

    void onPenNameSetupResponse(boolean success);

    void onPenCountReceived(int penCount);

    void onPenMacReceived(String penMac);

    void onPenToggleResponse(boolean success);

    void onPenRangeReceived(int start, int end);

    void onPenSizeReceived(int width, int height);

    void onInvalidCodeRange(byte[] rangeBytes);

    void onPenFlagResponse(boolean success);

    void onPenBeepSetupResponse(boolean success);

    void onPenTimeSetupResponse(boolean success);

    void onPenAutoPowerOnSetupResponse(boolean success);

    void onPenSensitivitySetupResponse(boolean success);

    void onPenLedSetupResponse(boolean success);

    void onPenFactoryResetResponse(boolean success);

    void onPenAutoShutdownSetupResponse(boolean success);

    void onPenOtaModeResponse(boolean success);

    void onCompressLevelReceived(int level);

    void onOfflineProgress(int progress);

    void onPenCodeReceived(int code);

    void onTwoBothDataRecived(byte[] data);

    void onOfflineProgressReceived(int progress);

    void onPenSensitivityReceived(int sensitivity);

    void onBattery(int battery, boolean charging);

    // ---- the same events under the names PenAgent, GattCallback and PenDataProcessor use

    default void onDisconnected() {
        onDisconnect();
    }

    /** Offline transfer progress in percent (1..100). */
    default void onProgress(int progress) {
        onOfflineProgress(progress);
    }

    default void onError(BleError error) {
        onException(error);
    }

    default void onOnlineDot(PenDot dot) {
        onRealtimeDot(dot);
    }

    default void onOfflineDot(PenDot dot) {
        onDotReceived(dot);
    }

    // ---- the same events under the names PenPacketParser uses

    default void onReceivePenTime(long time) {
        onPenTime(time);
    }

    default void onReceivePenCustomer(String customer) {
        onPenCustomer(customer);
    }

    /** The pen's model code (PenStatus.mPenMold). */
    default void onReceivePenMold(int mold) {
        onPenTypeInt(mold);
    }

    default void onReceivePenStatus(PenStatus status) {
        onPenStatus(status);
    }

    default void onReceivePenName(String name) {
        onPenName(name);
    }

    default void onReceivePenType(String typeName) {
        onPenType(typeName);
    }

    default void onReceivePenMemory(int memory) {
        onPenMemory(memory);
    }

    default void onReceiveBtFirmware(String firmware) {
        onBtFirmware(firmware);
    }

    default void onReceiveMcuVersion(String version) {
        onMcuVersion(version);
    }

    /** The MCU version with its tail, whether the reply had a tail, and the boot version. */
    default void onReceiveFullVersion(String version, boolean hasTail, String bootVersion) {
        onPenStringReceived(version, hasTail, bootVersion);
    }

    default void onReceivePenMac(String mac) {
        onPenMacReceived(mac);
    }

    default void onReceivePenBattery(int battery, boolean charging) {
        onBattery(battery, charging);
    }

    default void onReceivePenSensitivity(int sensitivity) {
        onPenSensitivityReceived(sensitivity);
    }

    default void onReceiveDotInfo(DotBounds bounds, long time) {
        onPenBoundsReceived(bounds, time);
    }

    default void onPenPointUp(byte value) {
        onPenByteReceived(value);
    }

    default void onPenNameSetResponse(boolean success) {
        onPenNameSetupResponse(success);
    }

    default void onPenBeepSetResponse(boolean success) {
        onPenBeepSetupResponse(success);
    }

    default void onPenTimeSetResponse(boolean success) {
        onPenTimeSetupResponse(success);
    }

    default void onPowerOnModeSetResponse(boolean success) {
        onPenAutoPowerOnSetupResponse(success);
    }

    default void onSensitivitySetResponse(boolean success) {
        onPenSensitivitySetupResponse(success);
    }

    default void onAutoOffTimeSetResponse(boolean success) {
        onPenAutoShutdownSetupResponse(success);
    }

    default void onLedConfigSetResponse(boolean success) {
        onPenLedSetupResponse(success);
    }

    default void onEnableLedSetResponse(boolean success) {
        onPenLedSetupResponse(success);
    }

    // ---- replies the receiver does not act on (PenStatus keeps the values the parser stores)

    default void onPenFound(String model) {
    }

    default void onReceiveAutoOffTime(int autoOffTime) {
    }

    default void onReceivePowerOnMode(boolean on) {
    }

    default void onReceivePenBeep(boolean on) {
    }

    default void onReceiveEnableLed(boolean enabled) {
    }

    default void onReceiveLedConfig(int config) {
    }

    default void onReceiveDataType(int dataType) {
    }

    default void onReceiveDotType(int dotType) {
    }

    default void onReceiveFuncParam(int value) {
    }

    default void onReceivePenFlash(int flash, int bootFlag) {
    }

    default void onReceivePenPressure(int twentyPressure, int thirdPressure) {
    }

    default void onReceiveCryptoPacket(byte[] packet) {
    }

    default void onReceiveRawPacket(byte[] packet) {
    }

    default void onPenCapStatus(boolean status) {
    }

    default void onCapSwitchResponse(boolean success) {
    }

    default void onCustomerSetResponse(boolean success) {
    }

    default void onDotTypeSetResponse(boolean success) {
    }

    default void onSysParameterSetResponse(boolean success) {
    }

    default void onSubCommandResult(boolean success) {
    }

    default void onPasswordSetResult(boolean success) {
    }

    default void onCryptoCommandResult(boolean success) {
    }

    default void onCryptoVerifyResult(boolean success) {
    }

    default void onEncryptSetResponse(boolean success) {
    }

    default void onKeyReadResponse(boolean success) {
    }

    default void onKeyWriteResponse(boolean success) {
    }

    default void onKeyResetResponse(boolean success) {
    }
}
