/*
 * Counts usage sessions per login and per app package, where a session is a distinct 15-minute
 * interval in which an event is recorded. One shared instance keeps both maps in memory, loads
 * them in init from a JSON string in SharedPreferences, and rewrites the whole JSON after every
 * change. persist writes through the preferences field that init sets; before that, it only logs
 * an error and changes stay in memory. Login events also stamp a process-wide time that
 * isPromptDue compares with the start of the day.
 */
package com.evernote.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.evernote.AppPrefs;
import com.evernote.client.Account2;

import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import com.evernote.client.login.LoginInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionManager {
    /**
     * Static and never persisted, so it is 0 after each process start until recordLoginEvent sets
     * it.
     */
    private static long lastActivityTime = 0L;
    /**
     * Keyed by LoginInfo; keys loaded from storage are built from the stored username and host.
     */
    protected Map<LoginInfo, SessionInfo> loginSessions = new HashMap();
    /**
     * Keyed by app package name.
     */
    protected Map<String, SessionInfo> appSessions = new HashMap();
    protected SharedPreferences preferences;

    protected static class SessionInfo {
        private int sessionCount = 0;
        /**
         * Index of the last 15-minute interval counted, i.e. epoch millis / 900000; 0 means none
         * counted yet.
         */
        private long lastInterval = 0;

        public SessionInfo() {
            this(0, 0);
        }

        public SessionInfo(int sessionCount2, long j) {
            this.sessionCount = sessionCount2;
            this.lastInterval = j;
        }

        public long getLastInterval() {
            return this.lastInterval;
        }

        public int getSessionCount() {
            return this.sessionCount;
        }

        public void increment() {
            this.sessionCount++;
        }

        /**
         * Only the count is cleared. lastInterval stays, so another event in the same interval
         * still won't count.
         */
        public void reset() {
            this.sessionCount = 0;
        }

        public void setLastInterval(long interval) {
            this.lastInterval = interval;
        }
    }

    /**
     * Holder class, so the single instance is created when getInstance first touches
     * InstanceHolder.
     */
    static class InstanceHolder {
        static SessionManager INSTANCE = new SessionManager();

        InstanceHolder() {
        }
    }

    protected SessionManager() {
    }

    private JSONObject toLoginJson(LoginInfo loginInfo, SessionInfo sessionInfo) throws JSONException {
        // Uses the same field names loadLoginSession reads, with Type Login so loadPersisted
        // routes the entry back there.
        JSONObject jSONObject = new JSONObject().put("Type", "Login");
        jSONObject.put("LoginHost", loginInfo.getServiceHost());
        jSONObject.put("LoginUsername", loginInfo.getUsername());
        jSONObject.put("SessionCount", sessionInfo.getSessionCount());
        jSONObject.put("SessionLastInterval", sessionInfo.getLastInterval());
        return jSONObject;
    }

    public static SessionManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private boolean loadAppSession(JSONObject jSONObject) throws JSONException {
        String string = jSONObject.getString("AppPackageName");
        if (TextUtils.isEmpty(string)) {
            Log.e("EDAMUsage", "loadAppSession() - appPackageName is empty");
            return false;
        }
        Map<String, SessionInfo> map = this.appSessions;
        int i = jSONObject.getInt("SessionCount");
        // Stored values are read as int and widened to long. Current interval numbers (millis /
        // 900000) are about two million, well inside int range.
        int i2 = jSONObject.getInt("SessionLastInterval");
        StringBuilder sb = new StringBuilder();
        sb.append("found session for app=");
        sb.append(string);
        Log.d("EDAMUsage", sb.toString());
        // A later entry with the same package name replaces an earlier one.
        map.put(string, new SessionInfo(i, (long) i2));
        return true;
    }

    private boolean loadLoginSession(JSONObject jSONObject) throws JSONException {
        String string = jSONObject.getString("LoginUsername");
        String string2 = jSONObject.getString("LoginHost");
        if (string2 == null || string == null) {
            StringBuilder sb = new StringBuilder();
            sb.append("load() - loginHost or loginUsername is null - host=");
            sb.append(string2);
            sb.append(" username=");
            sb.append(string);
            Log.e("EDAMUsage", sb.toString());
            return false;
        }
        // Only the loaded username and host are passed; the other constructor arguments are fixed
        // as false, null or 0.
        LoginInfo loginInfo = new LoginInfo(false, string, null, string2, null, null, 0);
        Map<LoginInfo, SessionInfo> map = this.loginSessions;
        int i = jSONObject.getInt("SessionCount");
        int i2 = jSONObject.getInt("SessionLastInterval");
        map.put(loginInfo, new SessionInfo(i, (long) i2));
        return true;
    }

    private void updateSession(SessionInfo sessionInfo, @Nullable Account2 account) {
        // Sessions are counted per 15-minute interval
        long j = System.currentTimeMillis() / 900000;
        // Counts at most once per interval. Events at 1,800,000 ms and 2,699,999 ms both fall in
        // interval 2 and count once, while one at 2,700,000 ms starts interval 3 and counts again.
        if (j != sessionInfo.getLastInterval()) {
            if (account != null) {
                LoginInfo loginInfo = account.getAccountInfo().getLoginInfo();
                // onNewSession fires only for login sessions, checked by identity against the map
                // entry for the account's LoginInfo. App events pass a null account and never
                // reach it.
                if (loginInfo != null && sessionInfo == this.loginSessions.get(loginInfo)) {
                    account.getAsyncExecutor().onNewSession();
                }
            }
            sessionInfo.increment();
            sessionInfo.setLastInterval(j);
            // Each new interval rewrites the stored JSON at once, so counts survive a process
            // restart.
            persist();
        }
    }

    public void recordAppEvent(String str) {
        if (TextUtils.isEmpty(str)) {
            Log.e("EDAMUsage", "event() appPackageName is empty");
            return;
        }
        try {
            SessionInfo sessionInfo = this.appSessions.get(str);
            // The first event for a package creates an entry at count 0 and interval 0, which
            // updateSession then raises to 1.
            if (sessionInfo == null) {
                sessionInfo = new SessionInfo(0, 0);
                this.appSessions.put(str, sessionInfo);
            }
            updateSession(sessionInfo, null);
        } catch (Exception e2) {
            Log.e("EDAMUsage", "", e2);
        }
    }

    public int getSessionCount(String str) {
        // Empty or unknown package names yield 0 rather than an error.
        if (TextUtils.isEmpty(str)) {
            Log.e("EDAMUsage", "getSessionCount() appPackageName is empty");
            return 0;
        }
        SessionInfo sessionInfo = this.appSessions.get(str);
        if (sessionInfo != null) {
            return sessionInfo.getSessionCount();
        }
        return 0;
    }

    public int getLoginSessionCount(LoginInfo loginInfo) {
        SessionInfo sessionInfo = this.loginSessions.get(loginInfo);
        if (sessionInfo == null) {
            return 0;
        }
        return sessionInfo.getSessionCount();
    }

    public boolean isPromptDue() {
        // A test preference can force no prompt regardless of activity.
        boolean noUserInteraction = AppPrefs.TestPrefs.usageNoUserInteraction.getValue();
        if (noUserInteraction) {
            return false;
        }
        // True only if a login event in this process happened at or after the start of today, as
        // TimeUtils computes it from Calendar.getInstance().
        if (lastActivityTime >= TimeUtils.getStartOfDayMillis(Calendar.getInstance())) {
            return true;
        }
        return false;
    }

    public void init(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (defaultSharedPreferences.contains("AndroidEDAMUsage")) {
            // Move data saved in the default preferences to the dedicated file
            this.preferences = defaultSharedPreferences;
            // Order matters: load from the old location, switch to the EDAMUsage file (mode 0 is
            // MODE_PRIVATE), write there, then remove the old key, so data is copied before it is
            // deleted.
            loadPersisted();
            this.preferences = context.getSharedPreferences("EDAMUsage", 0);
            persist();
            defaultSharedPreferences.edit().remove("AndroidEDAMUsage").apply();
            return;
        }
        this.preferences = context.getSharedPreferences("EDAMUsage", 0);
        // Loaded entries are added to whatever the maps already hold, replacing equal keys.
        loadPersisted();
    }

    protected void loadPersisted() {
        String string = this.preferences.getString("AndroidEDAMUsage", null);
        if (string != null) {
            try {
                JSONObject jSONObject = new JSONObject(string);
                try {
                    // The value is discarded; every entry is parsed the same way whatever the
                    // version.
                    jSONObject.getInt("Version");
                } catch (JSONException e) {
                    // The version is optional
                }
                JSONArray jSONArray = jSONObject.getJSONArray("SessionInfos");
                if (jSONArray != null) {
                    int length = jSONArray.length();
                    for (int i = 0; i < length; i++) {
                        // Each entry has its own try, so one malformed entry is logged and skipped
                        // while the rest still load.
                        try {
                            JSONObject entry = jSONArray.getJSONObject(i);
                            if (entry != null) {
                                String type;
                                try {
                                    type = entry.getString("Type");
                                } catch (Exception e) {
                                    // Entries without a type are login sessions
                                    type = "Login";
                                }
                                // Any Type other than Login, not just App, goes to loadAppSession.
                                if (type.equals("Login")) {
                                    loadLoginSession(entry);
                                } else {
                                    loadAppSession(entry);
                                }
                            }
                        } catch (Exception e) {
                            Log.e("EDAMUsage", "Error parsing session entry", e);
                        }
                    }
                } else {
                    Log.w("EDAMUsage", "load() - Session array is null");
                }
            } catch (Exception e) {
                // Unparsable JSON or a missing SessionInfos array ends loading here with an error
                // log; the maps keep what they held.
                Log.e("EDAMUsage", "load() - Error while loading persisted session data", e);
            }
        }
    }

    public void recordLoginEvent(Account2 account) {
        if (account != null) {
            try {
                LoginInfo loginInfo = account.getAccountInfo().getLoginInfo();
                if (loginInfo != null) {
                    // The activity time is stamped on every login event, even within an interval
                    // that does not count as a new session.
                    lastActivityTime = System.currentTimeMillis();
                    SessionInfo sessionInfo = this.loginSessions.get(loginInfo);
                    if (sessionInfo == null) {
                        sessionInfo = new SessionInfo(0, 0);
                        this.loginSessions.put(loginInfo, sessionInfo);
                    }
                    updateSession(sessionInfo, account);
                }
            } catch (Exception e2) {
                Log.e("EDAMUsage", "", e2);
            }
        }
    }

    protected void persist() {
        // With both maps empty nothing is written, so an earlier stored JSON is never replaced by
        // an empty one.
        if (!this.loginSessions.isEmpty() || !this.appSessions.isEmpty()) {
            try {
                JSONObject jSONObject = new JSONObject();
                jSONObject.put("Version", 2);
                // Starting with an empty array makes accumulate append to it, so SessionInfos
                // stays an array even with one entry, as loadPersisted requires. Without it, a
                // single entry would be stored as a bare object.
                jSONObject.put("SessionInfos", new JSONArray());
                // Iterates over a copy of the entry set, so the map itself is not traversed while
                // entries are read.
                for (Map.Entry<LoginInfo, SessionInfo> entry : new HashSet<>(this.loginSessions.entrySet())) {
                    try {
                        LoginInfo loginInfo = entry.getKey();
                        SessionInfo sessionInfo = entry.getValue();
                        if (loginInfo == null) {
                            Log.e("EDAMUsage", "loginInfo is null");
                            continue;
                        }
                        if (sessionInfo == null) {
                            Log.e("EDAMUsage", "sessionInfo is null");
                            continue;
                        }
                        jSONObject.accumulate("SessionInfos", toLoginJson(loginInfo, sessionInfo));
                    } catch (Exception e) {
                        Log.e("EDAMUsage", "persist() - Error while creating JSON for session - " + entry.getKey());
                    }
                }
                for (Map.Entry<String, SessionInfo> entry : new HashSet<>(this.appSessions.entrySet())) {
                    try {
                        String appPackageName = entry.getKey();
                        SessionInfo sessionInfo = entry.getValue();
                        if (TextUtils.isEmpty(appPackageName)) {
                            Log.e("EDAMUsage", "appPackageName is empty");
                            continue;
                        }
                        if (sessionInfo == null) {
                            Log.e("EDAMUsage", "sessionInfo is null");
                            continue;
                        }
                        // Built inline with the same fields toLoginJson writes, but with Type App
                        // and AppPackageName in place of host and username.
                        JSONObject appJson = new JSONObject();
                        appJson.put("Type", "App");
                        appJson.put("AppPackageName", appPackageName);
                        appJson.put("SessionCount", sessionInfo.getSessionCount());
                        appJson.put("SessionLastInterval", sessionInfo.getLastInterval());
                        jSONObject.accumulate("SessionInfos", appJson);
                    } catch (Exception e) {
                        Log.e("EDAMUsage", "persist() - Error while creating JSON for session - " + entry.getKey());
                    }
                }
                // apply() writes to disk asynchronously; the in-memory maps remain the live copy.
                this.preferences.edit().putString("AndroidEDAMUsage", jSONObject.toString()).apply();
            } catch (Exception e) {
                Log.e("EDAMUsage", "Exception while persisting session info", e);
            }
        }
    }

    public void resetApp(String str) {
        if (TextUtils.isEmpty(str)) {
            Log.e("EDAMUsage", "reset() appPackageName is empty");
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("reset() app=");
        sb.append(str);
        Log.d("EDAMUsage", sb.toString());
        SessionInfo sessionInfo = this.appSessions.get(str);
        // Unknown packages are left alone and nothing is persisted.
        if (sessionInfo != null) {
            sessionInfo.reset();
            persist();
        }
    }

    public void resetLogin(LoginInfo loginInfo) {
        // Works like resetApp but is keyed by LoginInfo and has no empty check; an unknown login
        // does nothing.
        SessionInfo sessionInfo = this.loginSessions.get(loginInfo);
        if (sessionInfo != null) {
            sessionInfo.reset();
            persist();
        }
    }
}
