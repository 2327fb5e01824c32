/*
 * Plain serializable record of a pen's reported settings and status, with public fields set and
 * read directly by other code and a toString that lists all twenty fields.
 */
package app.ble.pen;

import java.io.Serializable;

public class PenStatus implements Serializable {
    public String mPenName;           // 笔名
    public String mPenMac;            // 笔的MAC地址
    public String mBtFirmware;        // 蓝牙固件版本号
    public long mPenTime;             // 笔的系统时间
    public int mPenBattery;           // 笔的电量
    public int mPenMemory;            // 笔内离线点占用内存
    public boolean mPenPowerOnMode = false; // 开机模式
    public boolean mPenBeep = false;        // 蜂鸣器
    public int mPenAutoOffTime;       // 自动关机时间
    public String mPenMcuVersion;     // mcu固件的版本号
    public String mPenCustomer;   // 笔的厂商编号
    public int mPenSensitivity;       // 笔的灵敏度
    public int mPenTwentyPressure;    // 笔的20级压力感应
    public int mPenThirdPressure;     // 笔的3级压力感应
    public String mPenType;           // 笔的类型
    public int mPenDotType;           // 笔的打点方式
    public int mPenDataType;          // 笔的数据格式
    public boolean mPenEnableLed = false;   // 笔是否允许灯
    public int mPenLedConfig;         // 笔的灯的配置
    /**
     * Starts at −1 rather than the 0 default that the other int fields get.
     */
    public int mUsbStatus = -1;       // 笔的usb连接状态

    /**
     * String fields are wrapped in single quotes, and null ones print as 'null', so empty and
     * unset values can be told apart in logs.
     */
    @Override
    public String toString() {
        return "PenStatus{" +
                "mPenName='" + mPenName + '\'' +
                ", mPenMac='" + mPenMac + '\'' +
                ", mBtFirmware='" + mBtFirmware + '\'' +
                ", mPenTime=" + mPenTime +
                ", mPenBattery=" + mPenBattery +
                ", mPenMemory=" + mPenMemory +
                ", mPenPowerOnMode=" + mPenPowerOnMode +
                ", mPenBeep=" + mPenBeep +
                ", mPenAutoOffTime=" + mPenAutoOffTime +
                ", mPenMcuVersion='" + mPenMcuVersion + '\'' +
                ", mPenCustomer='" + mPenCustomer + '\'' +
                ", mPenSensitivity=" + mPenSensitivity +
                ", mPenTwentyPressure=" + mPenTwentyPressure +
                ", mPenThirdPressure=" + mPenThirdPressure +
                ", mPenType='" + mPenType + '\'' +
                ", mPenDotType=" + mPenDotType +
                ", mPenDataType=" + mPenDataType +
                ", mPenEnableLed=" + mPenEnableLed +
                ", mPenLedConfig=" + mPenLedConfig +
                ", mUsbStatus=" + mUsbStatus +
                '}';
    }
}
