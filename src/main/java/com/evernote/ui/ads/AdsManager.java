/*
 * Coordinates the ad flow for one host screen. loadAds restores the saved AdsData on the handler
 * and then starts an AdsRequest on the IO scheduler. ResponseObserver calls back into mergeAndShow
 * on success, or into onRequestFailed on error or timeout. Both paths update the data, let
 * displayAd pick an ad and hand it to the AdHost, and then persist the data. So loadAds must run
 * before either callback, because both dereference adsData.
 */
package com.evernote.ui.ads;

import com.evernote.ui.HomeActivity;
import com.evernote.util.AccountUtils;
import com.evernote.util.HandlerUtil;

import app.config2.ConfigManager;

import io.reactivex.internal.operators.observable.ObservableCreate;

import logging2.Logger2;

import io.reactivex.plugins.RxJavaPlugins;

import schedulers.RxSchedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class AdsManager implements AdsChecker.Listener {
    protected static final Logger2 LOGGER = Logger2.forClass(AdsManager.class);
    private final String cacheDir;
    private AdsChecker checker;
    private AdHost host;
    private AdsData adsData;
    private boolean shouldShow;
    private int displayedAdId;

    public AdsManager(AdsManager.AdHost host) {
        this.shouldShow = true;
        // The path of the serialized AdsData file. The user ID, or "guest", is appended directly
        // after "/ads", so each account has its own file.
        this.cacheDir = AccountUtils.file().getCacheDir() + "/ads" + (AccountUtils.accountManager().hasAccount() ? AccountUtils.accountManager().getAccount().getInfo().getUserId() : "guest");
        this.host = host;
    }

    //使用链接里的资源名作为硬盘缓存的文件名
    public static String getFileName(String url) {
        // For "a/b/c.png" this returns "c.png". A URL with no slash is returned whole.
        String[] tempSplit = url.split("/");
        String fileName = tempSplit[tempSplit.length - 1];
        return fileName;
    }

    /**
     * Queues every known media URL for download, then prefers target ads whose media is already
     * cached. If shouldShow is false, or there is no host, no ad is shown.
     */
    private void displayAd() {
        Logger2 mediaLogger = MediaDownloader.LOGGER;
        MediaDownloader.getInstance().addUrls(this.adsData.getMediaUrlList());
        List<AdsData.AdModel> adList = this.adsData.getTargetAds();
        List<AdsData.AdModel> tempList = null;

        for (int i = 0; i < adList.size(); ++i) {
            AdsData.AdModel adModel = adList.get(i);
            File cachedMediaFile = new File(AccountUtils.file().getCacheDir(), getFileName(adModel.mediaUrl));
            LOGGER.info(new StringBuilder("ads_flow id = ").append(adModel.id)
                    .append("的资源有无缓存 ").append(cachedMediaFile.exists()).toString(), null);
            if (cachedMediaFile.exists()) {
                if (tempList == null) {
                    tempList = new ArrayList<>();
                }

                tempList.add(adModel);
            }
        }

        // A null host ends the flow silently, after downloads have been queued but before any host
        // callback.
        AdHost host = this.host;
        if (host == null) {
            return;
        }

        if (this.shouldShow) {
            if (tempList != null && tempList.size() != 0) {
                int size = tempList.size();
                // Picks uniformly at random among the cached target ads. For example, with 3
                // cached ads, nextInt(3) gives an index from 0 to 2.
                int index = (new Random()).nextInt(size);
                LOGGER.info("ads_flow 在size=" + size
                        + "的广告列表中选出index=" + index + "显示", null);
                AdsData.AdModel ad = tempList.get(index);
                File cachedMediaFile = new File(AccountUtils.file().getCacheDir(), getFileName(ad.mediaUrl));
                // Checks the file again because it could have been removed since the scan above,
                // in which case the host is told the ad failed.
                if (cachedMediaFile.exists()) {
                    LOGGER.info(new StringBuilder("ads_flow 当前展示id为").append(ad.id)
                            .append("的有缓存广告 ").append(cachedMediaFile.getAbsolutePath()).toString(), null);
                    this.displayedAdId = ad.id;
                    // The host (AdHost) shows the ad.
                    AdsManager.AdHost currentHost = this.host;
                    int mediaType = ad.mediaType;
                    String adLink = ad.link;
                    boolean allowNeverShow = ad.allowNeverShow;
                    boolean isShowBtn = ad.isShowBtn;
                    String btnText = ad.btnText;
                    int btnColor = ad.btnColor;
                    currentHost.displayCachedAd(mediaType, cachedMediaFile, adLink, allowNeverShow, isShowBtn, btnText, btnColor);
                    // For a cached ad, the display count rises as soon as the host has been handed
                    // the file.
                    this.adsData.addDisplayTimes(ad.id);
                    LOGGER.info("ads_flow 当前展示id为" + ad.id + "的有缓存广告的可见次数减1", null);
                } else {
                    this.host.onAdFailed();
                }
            } else if (adList.isEmpty()) {
                host.onNoAdToShow();
            } else {
                int size = adList.size();
                int index = (new Random()).nextInt(size);
                LOGGER.info("ads_flow 在size=" + size
                        + "的广告列表中选出index=" + index + "显示", null);
                final AdsData.AdModel ad = adList.get(index);
                LOGGER.info(new StringBuilder("ads_flow 当前展示id为").append(ad.id)
                        .append("的无缓存广告").toString(), null);
                this.displayedAdId = ad.id;
                AdsManager.AdHost currentHost = this.host;
                int mediaType = ad.mediaType;
                String mediaUrl = ad.mediaUrl;
                String adLink = ad.link;
                boolean allowNeverShow = ad.allowNeverShow;
                boolean isShowBtn = ad.isShowBtn;
                String btnText = ad.btnText;
                int btnColor = ad.btnColor;
                // For an ad that is not cached, the count rises only if the host reports through
                // this callback that the downloaded ad was actually shown.
                DisplayCallback callback = new DisplayCallback() {
                    @Override
                    public void onDisplayed() {
                        AdsManager.this.adsData.addDisplayTimes(ad.id);
                        LOGGER.info(new StringBuilder("ads_flow 当前id为").append(ad.id)
                                .append("的广告可见次数减1").toString(), null);
                    }
                };
                currentHost.downloadAd(mediaType, mediaUrl, adLink, allowNeverShow, isShowBtn, btnText, btnColor, callback);
            }
        } else {
            host.onAdFailed();
        }
    }

    /**
     * Runs merge, display and save in that order so that display counts added by displayAd are
     * included in the saved file.
     */
    public void mergeAndShow(AdsData adsData) {
        this.adsData.mergeAndCheck(adsData.getAdsMap());
        this.displayAd();
        this.saveData();
    }

    public void onRequestFailed() {
        this.adsData.check();
        this.displayAd();
        this.saveData();
    }

    /**
     * The checker is created before the post so that the runnable can wire it to this manager. The
     * request timeout comes from config and defaults to 2000 ms. A timeout reaches
     * ResponseObserver.onError and so onRequestFailed.
     */
    public void loadAds() {
        this.checker = new AdsChecker();
        HandlerUtil.post((new Runnable() {
            @Override
            public void run() {
                AdsManager.this.adsData = AdsData.readData(AdsManager.this.cacheDir);
                LOGGER.info(new StringBuilder("ads_flow 恢复数据：")
                        .append(AdsManager.this.adsData.toString()).toString(), null);
                AdsManager.this.checker.setManager(AdsManager.this);
                AdsChecker currentChecker = AdsManager.this.checker;
                AdsRequest requester = new AdsRequest(currentChecker);
                RxJavaPlugins.onAssembly(new ObservableCreate<>(requester)).observeOn(RxSchedulers.io())
                        .timeout(ConfigManager.getInstance().getValue("ad_request_timeout", 2000L).longValue(), TimeUnit.MILLISECONDS)
                        .subscribeOn(RxSchedulers.io())
                        .subscribe(new ResponseObserver(currentChecker));
            }
        }));
    }

    /**
     * Skips saving when loading has not yet produced data.
     */
    public void saveData() {
        AdsData data = this.adsData;
        if (data == null) {
            return;
        }
        AdsData.saveAsSerializable(this.cacheDir, data);
        LOGGER.info(new StringBuilder("ads_flow 持久化ads数据：").append(this.adsData.toString())
                .toString(), null);
    }

    public void setShouldShow(boolean shouldShow) {
        this.shouldShow = shouldShow;
    }

    /**
     * Uses the ID of the ad shown most recently. Before any display this is 0, and an unknown ID
     * is ignored by setNeverDisplay.
     */
    public void neverDisplayCurrent() {
        this.adsData.setNeverDisplay(this.displayedAdId);
    }

    /**
     * Implemented by the screen that renders ads. Exactly one of these methods is called per
     * displayAd that reaches the host.
     */
    public interface AdHost {
        void displayCachedAd(int mediaType, File file, String adLink, boolean allowNeverShow, boolean isShowBtn, String btnText, int btnColor);

        void downloadAd(int mediaType, String mediaUrl, String adLink, boolean allowNeverShow, boolean isShowBtn, String btnText, int btnColor, DisplayCallback callback);

        void onAdFailed();

        void onNoAdToShow();
    }

    /**
     * Passed with downloadAd so that the host can report when the downloaded ad was actually
     * shown.
     */
    public abstract static class DisplayCallback {
       public abstract void onDisplayed();
    }
}
