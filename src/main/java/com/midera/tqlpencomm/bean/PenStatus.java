/*
 * Process-wide record of the connected pen's reported state: identity, firmware versions, battery,
 * memory, settings and type codes. One instance is created lazily by GetInstance and shared by all
 * callers; setInitializing puts most fields back to their unknown markers, -1 for numbers and
 * empty strings for text.
 */
package com.midera.tqlpencomm.bean;

import java.io.Serializable;

public class PenStatus implements Serializable {
    public String mPenName;
    public String mPenMac;
    public String mBtFirmware; //蓝牙固件版本
    public long mPenTime; //笔的时间
    /**
     * Starts at -1, the same marker setInitializing writes back, rather than the int default of 0.
     */
    public int mPenBattery = -1;    //电池
    public int mPenMemory;
    public boolean mPenPowerOnMode = false; //开机模式
    public boolean mPenBeep = false; //蜂鸣
    public int mPenAutoOffTime = -1;//自动关机时间
    public String mPenMcuVersion; // 笔主控版本
    public String mCurrentPenMcuVersion;
    public String mPenCustomer;
    public int mPenSensitivity = -1;   //灵敏度
    public int mPenTwentyPressure;//二十压值
    public int mPenThirdPressure;//三压值
    public String mPenType;//笔的类型
    public int mPenMold;//笔型号品类
    public int mPenDotType;//点类型
    public int mPenDataType;//数据类型
    public boolean mPenEnableLed = false;
    public int mUsbStatus = -1;
    public int mPenLedConfig;
    public boolean isOpenDeviation = false;
    public int mPenFlash;
    public String mPenBoot = "";
    public String mTail;



    /**
     * Private so that instances come only from GetInstance.
     */
    private PenStatus() {
    }

    static PenStatus status = null;

    /**
     * Resets identity, version and setting fields to their unknown markers; mUsbStatus,
     * mPenLedConfig and mTail are not touched and keep whatever was last stored.
     */
    public void setInitializing() {
        mPenName = "";
        mPenMac = "";
        mBtFirmware = "";
        mPenTime = -1;
        mPenBattery = -1;    //电池
        mPenMemory = -1;
        this.mPenPowerOnMode = false; //开机模式
        this.mPenBeep = false; //蜂鸣
        mPenAutoOffTime = -1;//自动关机时间
        mPenMcuVersion = "";// 笔主控版本
        mCurrentPenMcuVersion ="";
        mPenCustomer = "";
        mPenSensitivity =  -1;//灵敏度
        mPenTwentyPressure = -1;//二十压值
        mPenThirdPressure = -1;//三压值
        mPenType = "";//笔的类型
        mPenMold = -1;//笔型号品类
        mPenDotType = -1;//点类型
        mPenDataType = -1;//数据类型
        mPenEnableLed = false;

        isOpenDeviation = false;
        mPenFlash = -1;
        mPenBoot="";
    }

    /**
     * Double-checked creation: the unlocked check skips locking once the instance exists, and the
     * second check inside the lock stops two threads that both saw null from each creating one.
     * The lock is an interned string literal, so it is shared with any other code locking on the
     * same literal.
     */
    public static PenStatus GetInstance() {
        if (status == null) {
            synchronized ("PenStatus") {
                if (status == null) {
                    status = new PenStatus();
                }
            }
        }
        return status;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Several fields are appended without a label, so their values run straight on from the
        // previous entry in the output.
        sb.append("").append(mPenName).append('\'');
        sb.append("").append(mPenMac).append('\'');
        sb.append(", mBtFirmware='").append(mBtFirmware).append('\'');
        sb.append("").append(mPenTime);
        sb.append(", mPenBattery=").append(mPenBattery);
        sb.append(", mPenMemory=").append(mPenMemory);
        sb.append(", mPenPowerOnMode=").append(mPenPowerOnMode);
        sb.append("").append(mPenBeep);
        sb.append(", mPenAutoOffTime=").append(mPenAutoOffTime);
        sb.append("").append(mPenMcuVersion).append('\'');
        sb.append(", mPenCustomer='").append(mPenCustomer).append('\'');
        sb.append(", mPenSensitivity=").append(mPenSensitivity);
        sb.append(", mPenTwentyPressure=").append(mPenTwentyPressure);
        sb.append(", mPenThirdPressure=").append(mPenThirdPressure);
        sb.append("").append(mPenType).append('\'');
        sb.append(", mPenDotType=").append(mPenDotType);
        sb.append(", isOpenDeviation=").append(isOpenDeviation);
        sb.append(", mPenDataType=").append(mPenDataType);
        sb.append("").append(mPenEnableLed);
        sb.append("").append(mPenLedConfig);
        sb.append(", mUsbStatus=").append(mUsbStatus);
        sb.append('}');
        return sb.toString();
    }
}
