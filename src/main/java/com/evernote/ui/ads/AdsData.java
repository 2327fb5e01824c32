/*
 * Holds the locally known ads, keyed by ad ID, and is serialized whole to a file between sessions.
 * Server JSON is parsed into AdModel entries, merged into the saved map while keeping local
 * display counts, and pruned of expired ads along with their cached media files. getTargetAds then
 * filters what may be shown now and keeps only the ads that share the highest priority. Display
 * counts, and the -1 "never display" marker, live in the same AdModel objects, so they persist on
 * the next save.
 */
package com.evernote.ui.ads;

import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.AccountUtils;
import com.evernote.util.HandlerUtil;
import com.evernote.util.StringUtils2;
import com.evernote.util.TabletUtils;

import logging2.Logger2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdsData implements Serializable {
    protected static final Logger2 LOGGER = Logger2.forClass(AdsData.class);
    /**
     * Null until setAdsMap or mergeAndCheck runs, which is also the state after readData fails and
     * returns a new instance; most readers check for null first.
     */
    private HashMap<Integer, AdsData.AdModel> mAdsMap;

    public AdsData() {
    }

    /**
     * Reads the "ads" array and keeps only entries that covertJsonToAds accepts. When two entries
     * share an id, the later one replaces the earlier one in the map.
     */
    public static HashMap<Integer, AdsData.AdModel> convertJsonToAdsList(JSONObject json) {
        HashMap<Integer, AdsData.AdModel> list = new HashMap();
        JSONArray adsArray = json.optJSONArray("ads");

        for (int j = 0; j < adsArray.length(); ++j) {
            JSONObject temp = adsArray.optJSONObject(j);
            AdsData.AdModel model = AdsData.AdModel.covertJsonToAds(temp);
            if (model != null) {
                list.put(model.id, model);
            }
        }

        return list;
    }

    /**
     * Any failure to open or deserialize, such as a missing file on first run, is swallowed and
     * yields an empty AdsData whose map is still null.
     */
    public static AdsData readData(String path) {
        AdsData data = null;

        try {
            try (FileInputStream inputStream = new FileInputStream(new File(path));
                 ObjectInputStream objectInputStream = new ObjectInputStream(inputStream)) {
                data = (AdsData) objectInputStream.readObject();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data != null ? data : new AdsData();
    }

    /**
     * Writing is posted to HandlerUtil, so the object is serialized when the runnable runs, not
     * when this method is called. Changes made in between are therefore included in the file.
     */
    public static void saveAsSerializable(final String path, final AdsData data) {
        HandlerUtil.post((new Runnable() {
            @Override
            public void run() {
                try {
                    FileOutputStream outputStream = new FileOutputStream(new File(path));
                    ObjectOutputStream objectOutputStream = new ObjectOutputStream(outputStream);
                    objectOutputStream.writeObject(data);
                    objectOutputStream.close();
                    outputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }));
    }

    public void addDisplayTimes(int adsID) {
        // Unknown IDs are ignored. The put stores back the same object whose counter was just
        // incremented.
        if (this.mAdsMap.containsKey(adsID)) {
            AdsData.AdModel model = this.mAdsMap.get(adsID);
            ++model.displayTimes;
            this.mAdsMap.put(adsID, model);
        }

    }

    /**
     * Removes every ad whose endTime has passed and deletes its cached media. The file name is the
     * last URL segment, matching how AdsManager locates cached files.
     */
    public void check() {
        if (this.mAdsMap != null) {
            Iterator<Map.Entry<Integer, AdsData.AdModel>> iterator = this.mAdsMap.entrySet().iterator();

            while (iterator.hasNext()) {
                AdsData.AdModel model = iterator.next().getValue();
                if (model.endTime < System.currentTimeMillis()) {
                    LOGGER.info(new StringBuilder("ads_flow checking 删除id为").append(model.id)
                            .append("的广告，因为————> 是否失效:")
                            .append(model.endTime < System.currentTimeMillis()).toString(), null);
                    // Removal goes through the iterator because changing the map directly while
                    // iterating it would throw ConcurrentModificationException.
                    iterator.remove();
                    File file = new File(AccountUtils.file().getCacheDir(), AdsManager.getFileName(model.mediaUrl));
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        }

    }

    public HashMap<Integer, AdsData.AdModel> getAdsMap() {
        return this.mAdsMap;
    }

    /**
     * Returns -1 for a null or empty map, which ResponseObserver reads as "no ads received, keep
     * the stored version".
     */
    public int getMaxAdsVersion() {
        int maxVersion = -1;
        if (this.mAdsMap != null) {
            for (Map.Entry<Integer, AdModel> entry : this.mAdsMap.entrySet()) {
                AdModel adModel = entry.getValue();
                if (maxVersion < adModel.adsVersion) {
                    maxVersion = adModel.adsVersion;
                }
            }
        }

        return maxVersion;
    }

    public List<String> getMediaUrlList() {
        List<String> result = new ArrayList();
        if (this.mAdsMap != null) {
            for (Map.Entry<Integer, AdModel> entry : this.mAdsMap.entrySet()) {
                AdModel adModel = entry.getValue();
                result.add(adModel.mediaUrl);
            }
        }

        return result;
    }

    /**
     * An ad qualifies when the account may see it (a signed-in account, or guestVisible), it is
     * enabled, not marked never-display, shown fewer than visibleTimes times, and now lies
     * strictly between startTime and endTime. For example, qualifying priorities 2, 5, 3, 5 give a
     * result with the two priority-5 ads.
     */
    public List<AdsData.AdModel> getTargetAds() {
        List<AdsData.AdModel> targetAds = new ArrayList();
        if (this.mAdsMap != null && this.mAdsMap.size() != 0) {
            long now = System.currentTimeMillis();
            // Starting at 0 means ads with priority 0 are collected until a higher one appears,
            // and ads with a negative priority are never returned.
            int topPriority = 0;
            Iterator iterator = this.mAdsMap.keySet().iterator();

            while (iterator.hasNext()) {
                Integer adID = (Integer) iterator.next();
                AdsData.AdModel model = this.mAdsMap.get(adID);
                boolean visibleOnAccount = AccountUtils.accountManager().hasAccount() || model.guestVisible;
                if (visibleOnAccount && model.enabled && model.displayTimes != -1 && model.displayTimes < model.visibleTimes && model.startTime < now && now < model.endTime) {
                    // A higher priority discards everything collected so far, and an equal
                    // priority joins the current group.
                    if (topPriority < model.priority) {
                        targetAds.clear();
                        targetAds.add(model);
                        topPriority = model.priority;
                    } else if (topPriority == model.priority) {
                        targetAds.add(model);
                    }
                }
            }

            LOGGER.info(new StringBuilder("ads_flow 筛选当前可展示的广告，从size=")
                    .append(this.mAdsMap.size())
                    .append("的列表中获得target广告 长度为")
                    .append(targetAds.size()).toString(), null);
        }

        return targetAds;
    }

    /**
     * Adds or replaces ads from newData, then runs check. Ads missing from newData are kept until
     * they expire.
     */
    public void mergeAndCheck(HashMap<Integer, AdsData.AdModel> newData) {
        if (this.mAdsMap == null) {
            this.mAdsMap = new HashMap();
        }

        LOGGER.info(new StringBuilder("ads_flow 广告map的长度为")
                .append(this.mAdsMap.size()).toString(), null);
        if (newData != null) {
            Iterator iterator = newData.keySet().iterator();

            while (iterator.hasNext()) {
                Integer integer = (Integer) iterator.next();
                int adId = integer;
                AdsData.AdModel model = newData.get(integer);
                // For an ID already known, the local display count replaces the server's value, so
                // a refresh cannot reset how often an ad was shown or undo a never-display mark.
                if (this.mAdsMap.containsKey(adId)) {
                    LOGGER.info(new StringBuilder("ads_flow 次数替换：将id为")
                            .append(adId).append("的广告的displayTimes从").append(model.displayTimes)
                            .append("改成").append(this.mAdsMap.get(adId).displayTimes)
                            .toString(), null);
                    model.displayTimes = this.mAdsMap.get(adId).displayTimes;
                }

                this.mAdsMap.put(adId, model);
            }
        }

        this.check();
        LOGGER.info(new StringBuilder("ads_flow check后，广告map的长度为")
                .append(this.mAdsMap.size()).toString(), null);
    }

    public void setAdsMap(HashMap<Integer, AdsData.AdModel> mAdsMap) {
        this.mAdsMap = mAdsMap;
    }

    /**
     * Setting -1 removes the ad from getTargetAds, because that method rejects displayTimes == -1
     * before the visibleTimes comparison.
     */
    public void setNeverDisplay(int ad) {
        if (this.mAdsMap.containsKey(ad)) {
            AdsData.AdModel model = this.mAdsMap.get(ad);
            model.displayTimes = -1;
            this.mAdsMap.put(ad, model);
        }

    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (this.mAdsMap != null) {
            Iterator<Map.Entry<Integer, AdsData.AdModel>> iterator = this.mAdsMap.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry<Integer, AdsData.AdModel> entry = iterator.next();
                AdsData.AdModel model = entry.getValue();
                builder.append(new StringBuilder("(id:").append(model.id).toString());
                builder.append(" visibleTimes:" + model.visibleTimes + " displayTimes:" + model.displayTimes + " guestVisble:" + model.guestVisible + ")");
            }
        }

        return builder.toString();
    }

    /**
     * A single ad as parsed from JSON. displayTimes is local state: it counts shows, and -1 means
     * the user chose never to see the ad again.
     */
    public static class AdModel implements Serializable {
        public boolean allowNeverShow;
        public boolean enabled;
        public boolean guestVisible;
        public boolean isShowBtn;
        public int adsVersion;
        public int btnColor;
        public int displayTimes;
        public int id;
        public int mediaType;
        public int priority;
        public int visibleTimes;
        public long endTime;
        public long startTime;
        public int location;
        public String link;
        public String mediaUrl;
        public String btnText;

        public AdModel() {
        }

        /**
         * Returns null for null JSON, for a mediaType other than 1 (image) or 2 (GIF), or when the
         * chosen media URL is empty. Missing keys fall back to the opt* defaults: 0, false or an
         * empty string.
         */
        public static AdsData.AdModel covertJsonToAds(JSONObject json) {
            if (json == null) {
                return null;
            } else {
                int mediaType = json.optInt("mediaType");
                if (mediaType != 1 && mediaType != 2) {
                    return null;
                }

                AdsData.AdModel ads;

                try {
                    ads = new AdsData.AdModel();
                    ads.adsVersion = json.optInt("adsVersion");
                    ads.id = json.optInt("id");
                    ads.priority = json.optInt("priority");
                    ads.startTime = json.optLong("startTime");
                    ads.endTime = json.optLong("endTime");
                    ads.visibleTimes = json.optInt("visibleTimes");
                    ads.link = json.optString("link");
                    ads.location = json.optInt("location");
                    ads.mediaType = mediaType;
                    // Picks the asset for the screen shape. Tablets use mediaXxUrl. A phone of
                    // 1080x2340 has a ratio of about 0.46, which is below 0.51, so it uses
                    // mediaXUrl. A phone of 1080x1920 has a ratio of 0.5625 and uses mediaUrl.
                    if (TabletUtils.isTablet()) {
                        ads.mediaUrl = json.optString("mediaXxUrl");
                    } else if (((float) DisplayUtils.getScreenWidth()) / DisplayUtils.getScreenHeight() < 0.51F) {
                        ads.mediaUrl = json.optString("mediaXUrl");
                    } else {
                        ads.mediaUrl = json.optString("mediaUrl");
                    }

                    ads.enabled = json.optBoolean("enabled");
                    ads.guestVisible = json.optBoolean("guestVisible");
                    ads.allowNeverShow = json.optBoolean("allowNeverShow");
                    ads.isShowBtn = json.optBoolean("isShowBtn");
                    ads.btnText = json.optString("btnText");
                    ads.btnColor = json.optInt("btnColor");
                } catch (Exception e) {
                    e.printStackTrace();
                    AdsData.LOGGER.info("ads_flow 解析广告json失败", null);
                    ads = null;
                }

                if (ads != null && StringUtils2.isEmpty(ads.mediaUrl)) {
                    return null;
                } else {
                    Logger2 logger = AdsData.LOGGER;
                    logger.info(new StringBuilder("ads_flow json解析 adsModel.mediaUrl ")
                            .append(ads.id).append(" ").append(ads.mediaUrl).toString(), null);
                    return ads;
                }
            }
        }

        public static boolean isGIF(int mediaType) {
            return mediaType == 2;
        }

        public static boolean isImage(int mediaType) {
            return mediaType == 1;
        }
    }
}
