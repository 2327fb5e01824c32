/*
 * Process-wide singleton holding the current pen binding: its mac address and name, plus
 * connecting and offline-sync flags. The binding is restored from app preferences, from the
 * last-bound key if set, otherwise from the first stored bound-pen entry. A fixed placeholder mac
 * marks the unbound state.
 */
package com.obnevio.ralverix.notebook;

import com.evernote.AppPreferences;
import com.evernote.util.StringUtils2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import logging2.Logger2;
import logging2.Logger2;
import kotlin.Pair;

public class PenBindingManager {
    protected static final Logger2 logger = Logger2.forClass(PenBindingManager.class);
    /**
     * Being volatile lets the double-checked locking in getInstance publish a fully built instance
     * to other threads.
     */
    private static volatile PenBindingManager instance = null;
    public String defaultOid = "B736_OID1-V10000";
    // placeholder address used while no pen is bound
    public String penMac = "00:00:00:00:00:2F";
    public String penName = "";
    public boolean dataReady = false;
    public int syncCount = 0;
    public int bindStatus = 0;
    public int selectedIndex = -1;
    public boolean autoConnect = false;
    public boolean bindingChanged = false;
    private boolean offlineSyncing = false;
    private boolean penConnecting = false;

    private PenBindingManager() {
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from creating two
     * instances.
     */
    public static PenBindingManager getInstance() {
        if (instance == null) {
            synchronized (PenBindingManager.class) {
                if (instance == null) {
                    instance = new PenBindingManager();
                }
            }
        }
        return instance;
    }

    /** Bound pens stored as "mac=name" entries. */
    public ArrayList<Pair<String, String>> loadBoundPens() {
        ArrayList<Pair<String, String>> arrayList = new ArrayList<>();
        try {
            List<String> list = AppPreferences.getStringList("RALVERIX_PEN_BINDED");
            if (list != null && !list.isEmpty()) {
                for (int i = 0; i < list.size(); i++) {
                    // The -1 limit keeps a trailing empty part, so "mac=" yields an empty name. An
                    // entry with no "=" throws ArrayIndexOutOfBoundsException at split[1].
                    String[] split = list.get(i).split("=", -1);
                    arrayList.add(new Pair<>(split[0], split[1]));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return arrayList;
    }

    public void restoreLastBoundPen() {
        // The current address is passed as the fallback argument. Only a null or empty result
        // drops through to the stored bound-pen list.
        String stringValue = AppPreferences.getStringValue("RALVERIX_LAST_BINDED", getInstance().penMac);
        if (stringValue != null && !stringValue.isEmpty()) {
            this.penMac = stringValue;
            this.penName = AppPreferences.updateKeyValueList("RALVERIX_PEN_BINDED", stringValue, null, 1);
            return;
        }
        restoreBindingFromStore();
    }

    public boolean isPenBound() {
        // XOR with true negates the comparison, so any address other than the placeholder counts
        // as bound.
        return (this.penMac.equals("00:00:00:00:00:2F") ^ true);
    }

    public boolean isPenConnecting() {
        return this.penConnecting;
    }

    public boolean isOfflineSyncing() {
        return this.offlineSyncing;
    }

    public void resetBinding() {
        this.penMac = "00:00:00:00:00:2F";
        this.penName = "";
        this.dataReady = false;
    }

    public void resetOfflineSyncState() {
        this.offlineSyncing = false;
        Logger2.logInfo("【离线数据同步】重置状态");
    }

    public void setPenConnecting(boolean connecting) {
        this.penConnecting = connecting;
    }

    /**
     * An empty name is ignored. Otherwise force overwrites the name, and without force the name is
     * set only if none is stored yet.
     */
    public void setPenName(boolean force, String name) {
        if (StringUtils2.isEmpty(name)) {
            return;
        }
        if (force || StringUtils2.isEmpty(getInstance().penName)) {
            getInstance().penName = name;
            Logger2 log = logger;
            log.debug("ralverix  name,setName with:" + name, (Throwable) null);
        }
    }

    public void restoreBindingFromStore() {
        ArrayList<Pair<String, String>> boundPens = loadBoundPens();
        if (boundPens.isEmpty()) {
            resetBinding();
            return;
        }
        Pair<String, String> pair = boundPens.get(0);
        this.penMac = pair.getFirst();
        this.penName = pair.getSecond();
    }

    /**
     * Repeated calls while a sync runs do nothing, so the start is logged once until
     * resetOfflineSyncState clears the flag.
     */
    public void startOfflineSync() {
        if (this.offlineSyncing) {
            return;
        }
        this.offlineSyncing = true;
        Logger2.logInfo("【离线数据同步】已开始离线同步");
    }
}
