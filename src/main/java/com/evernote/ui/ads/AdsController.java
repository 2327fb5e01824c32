/*
 * Picks and shows one ad after an ads request and keeps each account's ad state on disk. start()
 * restores saved AdsData on a background thread, registers this controller with a new
 * AdsVersionStore and starts an AdsRequest. AdsResponseObserver then calls onAdsFetched or
 * onRequestFailed. Each of these checks the data, calls showAd and saves it. showAd prefers target
 * ads whose media file is already cached and otherwise asks the host to download one. It records
 * the pick in displayedAdId so that markNeverShow can flag that ad.
 */
package com.evernote.ui.ads;

import app.config2.ConfigManager;
import logging2.Logger2;
import com.evernote.ui.HomeActivity;
import com.evernote.util.AccountUtils;
import com.evernote.util.ThreadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;

/**
 * 广告控制器
 * 控制广告网络请求，保存广告数据到内存和sd卡里，处理广告播放的逻辑
 */
public class AdsController implements AdsVersionStore.Listener{

    protected static final Logger2 LOGGER = Logger2.forClass(AdsController.class);
    /**
     * Created in start(); the observer reads its listener to send results back to this controller.
     */
    private AdsVersionStore versionStore;
    private Host host;
    /**
     * Id of the ad most recently picked in showAd, 0 until a pick happens; markNeverShow acts on
     * it.
     */
    private int displayedAdId;
    /**
     * When false, showAd reports onAdFailed instead of showing anything, even if cached ads exist.
     */
    private boolean enabled = true;
    /**
     * 广告数据保存路径
     */
    private final String cacheDir =AccountUtils.file().getCacheDir() + "/ads"+ (AccountUtils.accountManager().isLoggedIn() ? AccountUtils.accountManager().getAccount().getInfo().getUserId():"guest");

    /**
     * A null host is accepted; showAd then still queues media URLs and scans the cache but
     * displays nothing.
     */
    public AdsController(Host host) {
        this.host = host;
    }


    /**
     * Callbacks driven by showAd; when a host is set, each showAd call ends in exactly one of
     * them.
     */
    public interface Host {
        void noAdToShow();

        void onAdFailed();

        /**
         * showClose receives the ad's allowNeverShow flag; calling the callback's onDisplayed
         * records one display for the chosen ad.
         */
        void downloadAd(int adType, String url, String adLink, boolean showClose, DisplayCallback displayCallback);

        void displayCachedAd(int adType, java.io.File file, String adLink, boolean showClose);
    }

    public abstract static class DisplayCallback{
        public abstract void onDisplayed();
    }

    /**
     * Null until the background restore in start() assigns it; the fetch callbacks and saveAdsData
     * read it.
     */
    private AdsData adsData;
    /**
     * Returns the text after the last slash, e.g. "a/b/c.png" gives "c.png" and "a/b/" gives "b"
     * because split drops trailing empty strings. This name is the cache key for media files, so
     * URLs ending in the same segment share one file.
     */
    public static String getFileName(String url){
        String[] strings = url.split("/");
        return strings[strings.length - 1];
    }


    /**
     * 展示广告的入口
     * 更新MediaDownloader里面缓存,
     * 获取目标广告列表,从本地获取已缓存广告，去展示已缓存的广告
     */
    private void showAd() {
        // Every media URL is queued with MediaDownloader before a pick is made, so uncached ads
        // can be fetched by a later downloadAll.
        MediaDownloader.getInstance().addUrls(adsData.getMediaUrlList());

        // Collects the target ads whose media file already exists; cachedAdsList stays null when
        // none do.
        List<AdsData.AdModel> adItemList = adsData.getTargetAds();
        ArrayList<AdsData.AdModel> cachedAdsList = null;
        for (int i = 0; i < adItemList.size(); i++) {
            AdsData.AdModel adItem = adItemList.get(i);
            // Media files sit directly in the app cache directory, not under the per-account
            // cacheDir used for the serialized data.
            File adFile = new File(AccountUtils.file().getCacheDir(), getFileName(adItem.mediaUrl));
            LOGGER.debug("ads_flow id = "+adItem.id+"的资源有无缓存 "+adFile.exists(),null);
            if(adFile.exists()){
                if(cachedAdsList == null){
                    cachedAdsList = new ArrayList<>();
                }
                cachedAdsList.add(adItem);
            }
        }

        // The cache scan above runs even without a host; only the display is skipped.
        if(host == null){
            return;
        }
        if(enabled){
            // 在本地已缓存的目标广告中随机点一个展示
            if(cachedAdsList != null && cachedAdsList.size() != 0){
                int size = cachedAdsList.size();
                // Uniform pick, e.g. a size of 3 gives index 0, 1 or 2.
                int index = new Random().nextInt(size);

                LOGGER.debug("ads_flow 在size="+size+"的广告列表中选出index="+index+"显示",null);

                AdsData.AdModel adItem = cachedAdsList.get(index);
                File adFile = new File(AccountUtils.file().getCacheDir(), getFileName(adItem.mediaUrl));
                // Existence is checked again; if the file is gone now, the host gets onAdFailed
                // instead.
                if(adFile.exists()){
                    LOGGER.debug("ads_flow 当前展示id为"+adItem.id+"的有缓存广告 "+adFile.getAbsolutePath(),null);
                    displayedAdId = adItem.id;
                    //本地已缓存，直接播放并记录展示次数
                    ((HomeActivity)host).displayCachedAd(adItem.mediaType,adFile,adItem.link,adItem.allowNeverShow);
                    // Counted as soon as the file is handed over, unlike the download path, where
                    // counting waits for onDisplayed.
                    adsData.addDisplayTimes(adItem.id);

                    LOGGER.debug("ads_flow 当前展示id为"+adItem.id+"的有缓存广告的可见次数减1",null);

                }else{
                    ((HomeActivity)host).onAdFailed();
                }

            }else{
                // 本地没有已缓存好的广告图片，
                // 此时 如果adItemList长度不为0 展示网络广告
                //      如果adItemList长度为0 展示正常的activity图
                if( adItemList.isEmpty()){
                    // No target ads at all, so the host falls back to its normal view.
                    host.noAdToShow();
                }else{
                    int size = adItemList.size();
                    // With nothing cached, the pick is made from the full target list.
                    int index = new Random().nextInt(size);

                    LOGGER.debug("ads_flow 在size="+size+"的广告列表中选出index="+index+"显示",null);

                    final AdsData.AdModel adItem = adItemList.get(index);
                    LOGGER.debug("ads_flow 当前展示id为"+adItem.id+"的无缓存广告",null);
                    // Set before the download finishes, so markNeverShow refers to this ad from
                    // now on.
                    displayedAdId = adItem.id;
                    ((HomeActivity) host).downloadAd(adItem.mediaType,adItem.mediaUrl,adItem.link,adItem.allowNeverShow,new DisplayCallback(){
                        @Override
                        public void onDisplayed() {
                            // Counted only when the host calls onDisplayed, so a download that
                            // never shows adds nothing.
                            adsData.addDisplayTimes(adItem.id);
                            LOGGER.debug("ads_flow 当前id为"+adItem.id+"的广告可见次数减1",null);
                        }
                    });
                }
            }
        }else{
            ((HomeActivity)host).onAdFailed();
        }
    }

    /**
     * 广告信息拉取完成
     */
    public void onAdsFetched(AdsData adsData) {

        //合并数据，并check所有广告
        this.adsData.mergeAndCheck(adsData.getAdsMap());
        //在网络请求后广告展示，
        showAd();
        //持久化存储数据
        saveAdsData();

    }

    /**
     * 广告信息拉取失败
     */
    public void onRequestFailed() {
        //本地数据check
        adsData.check();
        //展示广告
        showAd();
        //持久化存储数据
        saveAdsData();
    }


    /**
     * Must run before any fetch callback, because it creates the version store and restores
     * adsData.
     */
    public void start() {
        versionStore = new AdsVersionStore();
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                //恢复广告数据
                adsData = AdsData.readData(cacheDir);
                LOGGER.debug("ads_flow 恢复数据："+adsData.toString(),null);
                // The listener is registered after adsData is restored and before the request
                // starts. The request's timeout comes from the config key ad_request_timeout, 2000
                // ms by default. On timeout RxJava signals onError, so the observer takes the
                // onRequestFailed path.
                versionStore.setListener(AdsController.this);
                //开始网络请求
                Observable.create(new AdsRequest(new AdsChecker())).observeOn(io.reactivex.schedulers.Schedulers.io())
                        .timeout(ConfigManager.getInstance().getValue("ad_request_timeout", 2000L).longValue(), TimeUnit.MILLISECONDS)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new AdsResponseObserver(versionStore));
            }
        });
    }



    /**
     * 持久化存储  远程广告数据
     */
    public void saveAdsData() {
        // Skips saving while nothing has been restored yet.
        if(adsData == null){
            return;
        }
        // Written to the per-account cacheDir, the same path start() restores from.
        AdsData.saveAsSerializable(cacheDir, adsData);

        LOGGER.debug("ads_flow 持久化ads数据："+adsData.toString(),null);

    }

    /**
     * Takes effect on the next showAd call.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Uses displayedAdId, so it flags the most recent pick from showAd.
     */
    public void markNeverShow(){
        adsData.setNeverDisplay(displayedAdId);
    }
}
