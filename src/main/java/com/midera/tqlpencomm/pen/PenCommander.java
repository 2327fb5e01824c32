/*
 * Builds pen commands and sends them over whichever link the PenAgent reports, a queued Bluetooth
 * write or a USB frame. Almost every request also posts one of the agent's heartbeat timeout
 * runnables on the handler, to run 10 seconds later. requestAllInfo chains many such requests,
 * including the individual battery, sensitivity and session calls.
 */
package com.midera.tqlpencomm.pen;

import android.os.Handler;
import android.text.TextUtils;

import ble.PenAgent;
import app.usb.HexUtils;
import app.usb.LogUtils;
import app.usb.UsbController;

public class PenCommander {
    private PenAgent pen;
    private UsbController usb;
    private Handler handler;

    public PenCommander(PenAgent pen, UsbController usb, Handler handler) {
        this.pen = pen;
        this.usb = usb;
        this.handler = handler;
    }

    /**
     * Commands are silently dropped when the connection state is neither 0 nor 1, or when state 0
     * has no current address.
     */
    private void sendCommand(byte[] cmd) {
        HexUtils.toSpacedHexUpper(cmd);
        String tag = LogUtils.EMPTY;
        // state 0 writes through the pen agent, state 1 sends a USB frame
        if (pen.getConnectionState() == 0) {
            String devId = pen.getCurrentAddress();
            if (!TextUtils.isEmpty(devId)) {
                pen.queueWrite(devId, "","", cmd);
            }
        } else if (pen.getConnectionState() == 1) {
            sendFrame(cmd);
        }
    }

    public void startSession() {
        int pentype = PenModel.penType;
        // Types 23 and 24 arm sessionTimeout; every other type arms startSessionTimeout.
        if (pentype == 23 || pentype == 24) {
            String tag = LogUtils.EMPTY;
            sendCommand(new byte[]{});
            handler.postDelayed(pen.getHeartbeat().sessionTimeout, 10000);
        } else {
            String tag = LogUtils.EMPTY;
            sendCommand(new byte[]{});
            handler.postDelayed(pen.getHeartbeat().startSessionTimeout, 10000);
        }
    }

    public void requestBattery() {
        String tag = LogUtils.EMPTY;
        sendCommand(new byte[]{});
        handler.postDelayed(pen.getHeartbeat().batteryTimeout, 10000);
    }

    public void requestVersion() {
        String tag = LogUtils.EMPTY;
        sendCommand(new byte[]{});
        handler.postDelayed(pen.getHeartbeat().versionTimeout, 10000);
    }

    public void requestSensitivity() {
        String tag = LogUtils.EMPTY;
        sendCommand(new byte[]{});
        handler.postDelayed(pen.getHeartbeat().sensitivityTimeout, 10000);

    }

    public void requestMemory() {
        String tag = LogUtils.EMPTY;
        sendCommand(new byte[]{});
        handler.postDelayed(pen.getHeartbeat().memoryTimeout, 10000);
    }

    public void requestName() {
        String tag = LogUtils.EMPTY;
        sendCommand(new byte[]{});
        handler.postDelayed(pen.getHeartbeat().nameTimeout, 10000);
    }

    public void setOpenMode(boolean rt) {
        String tag = LogUtils.EMPTY;
        byte[] beep;
        // rt=true sends C2 01 00 and rt=false sends C2 01 01; only the last byte differs.
        if (rt)
            beep = new byte[]{(byte) 0xc2, 0x01, 0x00};
        else
            beep = new byte[]{(byte) 0xc2, 0x01, 0x01};
        // The timeout is posted before the command is sent, so it is already pending when the
        // write is queued.
        if (rt)
            handler.postDelayed(pen.getHeartbeat().openModeOnTimeout, 10000);
        else
            handler.postDelayed(pen.getHeartbeat().openModeOffTimeout, 10000);
        sendCommand(beep);

    }

    public void syncTime(long paramLong) {
        String tag = LogUtils.EMPTY;
        sendCommand(new byte[]{});
        handler.postDelayed(pen.getHeartbeat().syncTimeTimeout, 10000);
    }

    public void requestAllInfo() {
        String tag = LogUtils.EMPTY;
        sendCommand(new byte[]{});
        handler.postDelayed(pen.getHeartbeat().batteryStatusTimeout, 10000);

        sendCommand(new byte[]{});
        handler.postDelayed(pen.getHeartbeat().deviceNameTimeout, 10000);
        // While PenModel.pendingFlag is set, the data-type and device-type queries and their
        // timeouts are skipped.
        if (!PenModel.pendingFlag) {
            sendCommand(new byte[]{});
            handler.postDelayed(pen.getHeartbeat().dataTypeTimeout, 10000);

            sendCommand(new byte[]{});
            handler.postDelayed(pen.getHeartbeat().deviceTypeTimeout, 10000);
        }

        sendCommand(new byte[]{});
        handler.postDelayed(pen.getHeartbeat().bleVersionTimeout, 10000);

        sendCommand(new byte[]{});
        handler.postDelayed(pen.getHeartbeat().clientTimeout, 10000);

        // Reuses the single-request methods, so each posts its own timeout exactly as when called
        // alone.
        requestSensitivity();

        sendCommand(new byte[]{});
        handler.postDelayed(pen.getHeartbeat().autoPowerOffTimeout, 10000);


        requestBattery();

        sendCommand(new byte[]{});
        handler.postDelayed(pen.getHeartbeat().mcuVersionTimeout, 10000);

        sendCommand(new byte[]{});
        handler.postDelayed(pen.getHeartbeat().cappedDataTimeout, 10000);

        sendCommand(new byte[]{});
        handler.postDelayed(pen.getHeartbeat().sessionTimeout, 10000);

        sendCommand(new byte[]{});
        handler.postDelayed(pen.getHeartbeat().deviceIdTimeout, 10000);

        sendCommand(new byte[]{});
        handler.postDelayed(pen.getHeartbeat().autoShutdownTimeout, 10000);

        sendCommand(new byte[]{});
        handler.postDelayed(pen.getHeartbeat().btmVersionTimeout, 10000);

        sendCommand(new byte[]{});
        handler.postDelayed(pen.getHeartbeat().pinCodeTimeout, 10000);

        startSession();

        sendCommand(new byte[]{});
        handler.postDelayed(pen.getHeartbeat().flashInfoTimeout, 10000);

    }

    public void requestPenData() {
        String tag = LogUtils.EMPTY;
        sendCommand(new byte[]{});
        handler.postDelayed(pen.getHeartbeat().penDataTimeout, 10000);
    }

    public void sendPing() {
        String tag = LogUtils.EMPTY;
        sendCommand(new byte[]{});
    }

    /**
     * Unlike sendFrame, hands the frame to startPeriodicSend, so it is repeated rather than sent
     * once; with an empty command buffer the frame is the header followed by 62 zero bytes.
     */
    public void sendDefaultFrame() {
        String tag = LogUtils.EMPTY;
        byte[] commandBuffer = {};
        byte[] frame = new byte[64];
        frame[0] = (byte) 0xcf;
        frame[1] = (byte) 0x03;
        for (int i = 0; i < commandBuffer.length; i++) {
            frame[i + 2] = commandBuffer[i];
        }
        if (usb != null) usb.startPeriodicSend(frame);
    }

    // 64-byte USB frame: header 0xCF 0x03 followed by the command bytes
    public void sendFrame(byte[] command) {
        byte[] frame = new byte[64];
        frame[0] = (byte) 0xcf;
        frame[1] = (byte) 0x03;
        // The command is copied from offset 2 and the rest stays zero; a command longer than 62
        // bytes overruns the 64-byte frame and throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < command.length; i++) {
            frame[i + 2] = command[i];
        }
        // With no USB controller the frame is discarded without error.
        if (usb != null) usb.sendAfterDelay(frame);

    }
}
