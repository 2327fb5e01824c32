/*
 * Process-wide static pen settings read by PenDataProcessor, plus a lookup from numeric pen type
 * codes to model name strings. penType and oidType decide what the native decoder is told on the
 * next configure call, and whether concentration is switched on. concentratedEnabled is checked
 * for each dot in filterConcentrated.
 */
package com.midera.tqlpencomm.pen;

import ble.BleUuids;

public class PenModel {
    /**
     * 保存笔模式
     */
    public static int penType = 16;
    public static boolean pendingFlag;
    /**
     * Stays -1 until set; -1 is not 18, 19 or 51, so concentration stays off.
     */
    public static int oidType = -1;
    public static boolean concentratedEnabled = true;

    static {
        boolean enabled = BleUuids.enabled;
        pendingFlag = false;
    }

    /**
     * Takes effect when configure next runs and sees a value different from the last one pushed.
     */
    public static void setPenType(int type) {
        penType = type;
    }
    /**
     * Codes without a case, such as 12 to 15, return "Unknown".
     */
    public static String getModelName(int type) {
        String name;
        switch (type) {
            case 0:
                name = "TQL-101";
                break;
            case 1:
                name = "TQL-111";
                break;
            case 2:
                name = "TQL-112";
                break;
            case 3:
                name = "TQL-101A";
                break;
            case 4:
                name = "TQL-Q01";
                break;
            case 5:
                name = "PE14-M01";
                break;
            case 6:
                name = "WB-101";
                break;
            case 7:
                name = "PT14-WF101";
                break;
            case 8:
                name = "130-T41A";
                break;
            case 9:
                name = "130-T31A";
                break;
            case 10:
                name = "130-T41";
                break;
            case 11:
                name = "130-T31";
                break;
            case 16:
                name = "YX-201";
                break;
            case 22:
                name = "V8";
                break;
            case 23:
                name = "D1-301";
                break;
            case 24:
                name = "V8L";
                break;
            default:
                name = "Unknown";
                break;
        }
        return name;
    }

}
