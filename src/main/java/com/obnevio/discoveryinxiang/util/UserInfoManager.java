/*
 * Holds the current user's public profile for the whole process, backed by default preferences.
 * Getters return the in-memory profile once one is loaded and fall back to the last values saved
 * in preferences before that. requestPersonalInfo fetches the profile, and saveUserInfo stores it
 * in memory, in userInfoLiveData and in preferences. The avatar callback is told the new avatar
 * URL.
 */
package com.obnevio.discoveryinxiang.util;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import interceptor.AppEventBusHolder;
import httprequest.ApiRequest;
import app.net.callback.ResponseHandler;
import com.evernote.AppPreferences;
import com.evernote.util.AccountUtils;
import com.google.gson.Gson;
import com.obnevio.discoveryinxiang.model.CommonUserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoManager {
    /**
     * Null until saveUserInfo or setBackgroundImageUrl runs; while it is null, every getter reads
     * preferences.
     */
    private CommonUserInfo userInfo;
    /**
     * Holds one listener at a time; setCallback replaces it.
     */
    private AvatarCallback callback;
    /**
     * Updated with setValue, which LiveData allows only on the main thread, so saveUserInfo and
     * setBackgroundImageUrl must be called there.
     */
    public MutableLiveData<CommonUserInfo> userInfoLiveData = new MutableLiveData<>();

    private UserInfoManager(){

    }

    /**
     * The holder class creates the instance on first access, and class initialization makes that
     * creation thread-safe.
     */
    public static UserInfoManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * True only for an account flagged as a China account that is not also a business account.
     */
    public static boolean isLoggedIn() {
        return com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().isChinaAccount() && !com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().isBusinessAccount();
    }

    public String getAvatarUrl() {
        if (userInfo == null) {
            return AppPreferences.getDefaultPreferences().getString("pref_key_profile_avatar_url", "");
        }
        return userInfo.avatarUrl;
    }

    public String getBackgroundImageUrl() {
        if (userInfo == null) {
            return AppPreferences.getDefaultPreferences().getString("pref_key_profile_bg_url", "");
        }
        return userInfo.backgroundImageUrl;
    }

    /**
     * Builds a new object on each call from the getters, so every field follows the same
     * memory-or-preferences rule; the user id falls back to 0.
     */
    public CommonUserInfo getUserInfo() {
        CommonUserInfo mine = new CommonUserInfo();
        mine.avatarUrl = getAvatarUrl();
        mine.nickname = getNickname();
        mine.userId = userInfo == null ? AppPreferences.getDefaultPreferences().getInt("pref_key_profile_uid", 0) : userInfo.userId;
        mine.backgroundImageUrl = getBackgroundImageUrl();
        mine.introduction = getIntroduction();
        mine.registerTime = getRegisterTime();
        mine.encryptedUserId = getEncryptedUserId();
        return mine;
    }

    public String getEncryptedUserId() {
        if (userInfo == null) {
            return AppPreferences.getDefaultPreferences().getString("pref_key_profile_encrypted_user_id", "");
        }
        return userInfo.encryptedUserId;
    }

    public String getIntroduction() {
        if (userInfo == null) {
            return AppPreferences.getDefaultPreferences().getString("pref_key_profile_intro", "");
        }
        return userInfo.introduction;
    }

    public String getNickname() {
        if (userInfo == null) {
            return AppPreferences.getDefaultPreferences().getString("pref_key_profile_nickname", "");
        }
        return userInfo.nickname;
    }

    public long getRegisterTime() {
        if (userInfo == null) {
            return AppPreferences.getDefaultPreferences().getLong("pref_key_profile_register_time", 0);
        }
        return userInfo.registerTime;
    }

    public void requestPersonalInfo() {
        // Stays empty if fetching the token throws, and the request still goes out.
        String auth = "";
        try {
            auth = AccountUtils.accountManager().getAccount().getInfo().getAuthToken();
        } catch (Exception e) {
        }

        ApiRequest builder = AppEventBusHolder.getInstance().newRequest();
        builder.addHeader("auth", auth);
        builder.setUrl(AccountUtils.accountManager().getAccount().getInfo().getServiceUrl() + "/third/profile/public/restful/public-user-profile");
        builder.execute(new ResponseHandler() {
            @Override
            public void onFailure(int errorCode, String msg) {
                // Failures are only logged, and the callback is not called.
                Log.d("requestPersonalInfo", msg);
            }

            @Override
            public void onSuccess(int code, String result) {
                JSONObject obj = null;
                try {
                    obj = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (obj == null) {
                    return;
                }

                // A reply that is not JSON, or that has no userProfile object, changes nothing.
                JSONObject userProfile = obj.optJSONObject("userProfile");
                if (userProfile == null) {
                    return;
                }

                Gson gson = new Gson();
                // Gson maps the JSON fields onto CommonUserInfo by field name.
                CommonUserInfo info = gson.fromJson(userProfile.toString(), CommonUserInfo.class);
                saveUserInfo(info);
                if (callback != null) {
                    callback.onAvatarChanged(info.avatarUrl);
                }
            }
        });

    }

    /**
     * Memory and LiveData always take the whole new object. Preferences are written only for
     * fields that are set: a zero id or time, or an empty string, keeps the stored value. The
     * introduction is stored whenever it is non-null, even when empty.
     */
    public synchronized void saveUserInfo(CommonUserInfo newInfo) {
        if (newInfo == null) {
            return;
        }

        userInfo = newInfo;
        userInfoLiveData.setValue(newInfo);

        SharedPreferences sharedPreferences = AppPreferences.getDefaultPreferences();
        if (newInfo.userId != 0) {
            sharedPreferences.edit().putInt("pref_key_profile_uid", newInfo.userId).apply();
        }

        if (!TextUtils.isEmpty(newInfo.nickname)) {
            sharedPreferences.edit().putString("pref_key_profile_nickname", newInfo.nickname).apply();
        }

        if (newInfo.introduction != null) {
            sharedPreferences.edit().putString("pref_key_profile_intro", newInfo.introduction).apply();
        }

        if (!TextUtils.isEmpty(newInfo.avatarUrl)) {
            sharedPreferences.edit().putString("pref_key_profile_avatar_url", newInfo.avatarUrl).apply();
        }

        if (!TextUtils.isEmpty(newInfo.backgroundImageUrl)) {
            sharedPreferences.edit().putString("pref_key_profile_bg_url", newInfo.backgroundImageUrl).apply();
        }

        if (newInfo.registerTime != 0) {
            sharedPreferences.edit().putLong("pref_key_profile_register_time", newInfo.registerTime).apply();
        }

        if (!TextUtils.isEmpty(newInfo.encryptedUserId)) {
            sharedPreferences.edit().putString("pref_key_profile_encrypted_user_id", newInfo.encryptedUserId).apply();
        }
    }

    /**
     * Writes preferences first. If no profile is in memory, it seeds one from the preference
     * fallbacks through getUserInfo, which already sees the new URL, and then posts it.
     */
    public void setBackgroundImageUrl(String url) {
        if (TextUtils.isEmpty(url)){
            return;
        }

        AppPreferences.getDefaultPreferences().edit().putString("pref_key_profile_bg_url", url).apply();
        if (userInfo == null) {
            userInfo = SingletonHolder.instance.getUserInfo();
        }
        userInfo.backgroundImageUrl = url;
        userInfoLiveData.setValue(userInfo);
    }

    public void setCallback(AvatarCallback callback) {
        this.callback = callback;
    }

    public static class SingletonHolder {
        private static UserInfoManager instance = new UserInfoManager();
    }

    /**
     * Called with the avatar URL after every successful profile fetch, even when the URL has not
     * changed.
     */
    public interface AvatarCallback {
        void onAvatarChanged(String url);
    }
}
