/*
 * Keeps one process-wide record of the connected pen: identity (name, MAC address, model,
 * versions, passcode), binding and pairing flags, battery, storage, sync and firmware status.
 * getInstance creates it lazily under a lock on the class and hands every caller the same object,
 * so a value written anywhere is seen everywhere. The private constructor fills the defaults, and
 * reset later restores only the address, the name and the bound flag. setPenName writes through
 * getInstance rather than through the receiver, which is the same object because only getInstance
 * can construct one.
 */
package com.obnevio.ralverix.notebook;

import logging2.Logger2;
import com.evernote.util.StringUtils2;

public class PenConfig {
    protected static final Logger2 logger = Logger2.forClass(PenConfig.class);
    public boolean autoReconnect;

    public int storageTotal;

    public boolean syncing;

    public int penStatus;

    public int batteryLevel;
    public String penName = "";

    public boolean updateAvailable;

    public long lastSyncTime;
    public int errorCode;

    public int storageUsed;
    public String macAddress;

    public boolean bound;

    public int penMode;

    /**
     * volatile, so a thread passing the unlocked null check in getInstance sees a fully
     * constructed object and not a half-published reference.
     */
    private static volatile PenConfig instance;
    public boolean vibrateEnabled;
    public boolean notifyEnabled;
    public long lastActiveTime;

    public String hardwareVersion;

    public boolean paired;
    public int penVersion;

    /**
     * Only the address, the name and the bound flag go back to their constructor defaults;
     * battery, storage, firmware and status fields keep their last values.
     */
    public void reset() {
        macAddress = "00:00:00:00:00:2F";
        penName = "";
        bound = false;
    }

    /**
     * An empty incoming name is ignored. Otherwise force overwrites any stored name, and without
     * force the name is only filled in when none is stored: with "PenA" stored, ("PenB", false)
     * changes nothing and ("PenB", true) stores "PenB".
     */
    public void setPenName(boolean force, String penName) {
        if(StringUtils2.isEmpty(penName)) {
            return;
        }
        if(force || StringUtils2.isEmpty(PenConfig.getInstance().penName)) {
            PenConfig.getInstance().penName = penName;
            logger.debug("ralverix  name,setName with:" + penName, null);
        }
    }

    public String model;
    public String passcode;
    public int firmwareVersionCode;
    public boolean firmwareUpgrading;

    private PenConfig() {
        penName = "";
        model = "B736_OID1-V10000";
        hardwareVersion = "MCUF_R01";
        passcode = "0000";
        macAddress = "00:00:00:00:00:2F";
        bound = false;
        autoReconnect = false;
        lastActiveTime = 0;
        firmwareVersionCode = 0;
        batteryLevel = 0;
        storageTotal = 0;
        storageUsed = 0;
        errorCode = 0;
        firmwareUpgrading = false;
        syncing = false;
        penStatus = 0;
        notifyEnabled = true;
        vibrateEnabled = true;
        updateAvailable = false;
    }

    /**
     * Double-checked locking: the first null check avoids taking the lock once the instance
     * exists, and the second, inside the lock, stops two threads that both saw null from each
     * building one.
     */
    public static PenConfig getInstance() {
        if (instance == null) {
            synchronized (PenConfig.class) {
                if (instance == null) {
                    instance = new PenConfig();
                }
            }
        }
        return instance;
    }
}
