package ble;

import callback.DotReceiver;

/**
 * The pen's reply timers. PenCommander posts a command's xxxTimeout 10 s after sending it and
 * PenPacketParser removes it when the reply comes; one that fires tells the listener onError with a
 * BleError naming the command that got no reply. PenAgent posts timeoutRunnable 15 s after connect
 * and removes it on disconnect; if the pen has not come up by then, the listener gets
 * onConnectFailed. GattCallback removes the keep-alive runnable on every connection change.
 */
public class Heartbeat {
    private final PenAgent agent;
    private DotReceiver listener;

    public final Runnable runnable = commandTimeout("心跳");
    public final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // connectionState stays -1 until every notification is enabled (BLE) or USB attaches.
            if (listener != null && agent.getConnectionState() == -1) {
                listener.onConnectFailed();
            }
        }
    };

    public final Runnable autoOffTimeSetTimeout = commandTimeout("autoOffTimeSet");
    public final Runnable autoOffTimeTimeout = commandTimeout("autoOffTime");
    public final Runnable autoPowerOffTimeout = commandTimeout("autoPowerOff");
    public final Runnable autoShutdownTimeout = commandTimeout("autoShutdown");
    public final Runnable batteryTimeout = commandTimeout("battery");
    public final Runnable beepSetTimeout = commandTimeout("beepSet");
    public final Runnable beepTimeout = commandTimeout("beep");
    public final Runnable btFirmwareTimeout = commandTimeout("btFirmware");
    public final Runnable btmVersionTimeout = commandTimeout("btmVersion");
    public final Runnable camReturnTimeout = commandTimeout("camReturn");
    public final Runnable camStopTimeout = commandTimeout("camStop");
    public final Runnable capSwitchTimeout = commandTimeout("capSwitch");
    public final Runnable cappedDataTimeout = commandTimeout("cappedData");
    public final Runnable customerSetTimeout = commandTimeout("customerSet");
    public final Runnable customerTimeout = commandTimeout("customer");
    public final Runnable dataTypeTimeout = commandTimeout("dataType");
    public final Runnable deviceIdTimeout = commandTimeout("deviceId");
    public final Runnable dotTypeSetTimeout = commandTimeout("dotTypeSet");
    public final Runnable dotTypeTimeout = commandTimeout("dotType");
    public final Runnable enableLedSetTimeout = commandTimeout("enableLedSet");
    public final Runnable enableLedTimeout = commandTimeout("enableLed");
    public final Runnable encryptSetTimeout = commandTimeout("encryptSet");
    public final Runnable flashInfoTimeout = commandTimeout("flashInfo");
    public final Runnable funcParamTimeout = commandTimeout("funcParam");
    public final Runnable hasEncryptTimeout = commandTimeout("hasEncrypt");
    public final Runnable keyReadTimeout = commandTimeout("keyRead");
    public final Runnable keyResetTimeout = commandTimeout("keyReset");
    public final Runnable keyWriteTimeout = commandTimeout("keyWrite");
    public final Runnable ledConfigSetTimeout = commandTimeout("ledConfigSet");
    public final Runnable ledConfigTimeout = commandTimeout("ledConfig");
    public final Runnable mcuVersionTimeout = commandTimeout("mcuVersion");
    public final Runnable memoryTimeout = commandTimeout("memory");
    public final Runnable openModeOffTimeout = commandTimeout("openModeOff");
    public final Runnable openModeOnTimeout = commandTimeout("openModeOn");
    public final Runnable penDataTimeout = commandTimeout("penData");
    public final Runnable penMacTimeout = commandTimeout("penMac");
    public final Runnable penNameSetTimeout = commandTimeout("penNameSet");
    public final Runnable penNameTimeout = commandTimeout("penName");
    public final Runnable penTimeSetTimeout = commandTimeout("penTimeSet");
    public final Runnable penTimeTimeout = commandTimeout("penTime");
    public final Runnable penTypeTimeout = commandTimeout("penType");
    public final Runnable pinCodeTimeout = commandTimeout("pinCode");
    public final Runnable powerOnModeSetTimeout = commandTimeout("powerOnModeSet");
    public final Runnable powerOnModeTimeout = commandTimeout("powerOnMode");
    public final Runnable pressureTimeout = commandTimeout("pressure");
    public final Runnable selfCheckTimeout = commandTimeout("selfCheck");
    public final Runnable sensitivitySetTimeout = commandTimeout("sensitivitySet");
    public final Runnable sensitivityTimeout = commandTimeout("sensitivity");
    public final Runnable sessionTimeout = commandTimeout("session");
    public final Runnable sleepCtrlTimeout = commandTimeout("sleepCtrl");
    public final Runnable startSessionTimeout = commandTimeout("startSession");
    public final Runnable syncTimeTimeout = commandTimeout("syncTime");
    public final Runnable sysParameterSetTimeout = commandTimeout("sysParameterSet");

    // PenCommander asks for these replies under a second name; the parser removes them under the
    // first, so both names hold the one runnable.
    public final Runnable batteryStatusTimeout = batteryTimeout;
    public final Runnable bleVersionTimeout = btFirmwareTimeout;
    public final Runnable clientTimeout = customerTimeout;
    public final Runnable deviceNameTimeout = penNameTimeout;
    public final Runnable deviceTypeTimeout = penTypeTimeout;
    public final Runnable nameTimeout = penNameTimeout;
    public final Runnable versionTimeout = mcuVersionTimeout;

    public Heartbeat(PenAgent agent) {
        this.agent = agent;
    }

    public void setListener(DotReceiver listener) {
        this.listener = listener;
    }

    private Runnable commandTimeout(final String command) {
        return new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(new BleError(command + "超时"));
                }
            }
        };
    }
}
