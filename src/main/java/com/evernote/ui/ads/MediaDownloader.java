/*
 * Keeps one process-wide list of ad media URLs and downloads them through Glide into the app cache
 * directory. Each file is named by the last path segment of its URL. AdsController queues URLs
 * with addUrls, and downloadAll starts a download for each queued URL. download skips any URL
 * whose file already exists. On success, Glide's file is copied to the cache name.
 */
package com.evernote.ui.ads;

import com.evernote.util.FileUtils2;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.evernote.Evernote;
import logging2.Logger2;
import com.evernote.util.FileUtil;
import com.evernote.util.AccountUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class MediaDownloader {
    protected static final Logger2 LOGGER = Logger2.forClass(MediaDownloader.class);
    /**
     * Holds each URL once; entries are only ever added, so every downloadAll revisits them all and
     * relies on the existence check.
     */
    private List<String> pendingUrls = new ArrayList<>();

    private MediaDownloader(){
    }

    public static MediaDownloader getInstance(){
        return SingletonHolder.INSTANCE;
    }


    /**
     * Duplicates, both within urls and against earlier calls, are dropped.
     */
    public void addUrls(List<String> urls){
        synchronized (this){


            for(String s:urls){
                synchronized (this){
                    if(!pendingUrls.contains(s)){
                        pendingUrls.add(s);
                    }
                }
            }
        }
    }

    /**
     * Holds the same lock as addUrls, so the list cannot change during the loop; each download
     * only starts an asynchronous Glide request.
     */
    public synchronized void downloadAll(){
        for(int i = 0;i<pendingUrls.size();i++){
            download(pendingUrls.get(i),null);
        }
    }

    public interface DownloadCallback{
        void onSuccess(File adFile);
        void onFailure();
    }
    public void download(final String url, final DownloadCallback callback){

        // Returns without calling the callback when the file is already cached.
        File adFile = new File(AccountUtils.file().getCacheDir(),AdsController.getFileName(url));
        if(adFile.exists()){
            return;
        }
        final RequestBuilder<File> requestBuilder = com.bumptech.glide.Glide.with(Evernote.getAppContext())
                .downloadOnly();

        requestBuilder
                .listener(new RequestListener() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                        LOGGER.debug("ads_flows MediaResDownloader 下载失败 : " + AdsController.getFileName(url), null);
                        if(callback != null){
                            callback.onFailure();
                        }
                        // Returning false lets Glide go on with its own failure handling.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(final Object resource, Object model, Target target,
                                      DataSource dataSource, boolean isFirstResource) {
                        final File file = (File) resource;
                        // The copy, not Glide's file, is what AdsController later finds by name.
                        FileUtils2.copyFile(file,new File(AccountUtils.file().getCacheDir(), AdsController.getFileName(url)));
                        LOGGER.debug("ads_flows MediaResDownloader 下载成功 : " + AdsController.getFileName(url), null);
                        if(callback != null){
                            // Passes Glide's own file, not the copy.
                            callback.onSuccess(file);
                        }
                        // Returning true tells Glide the resource was handled, so the target is
                        // not notified.
                        return true;
                    }
                })
                .load(url);
                // submit() starts the request without a view target.
                requestBuilder.submit();

        LOGGER.debug("ads_flows MediaResDownloader 开始下载 : " + url, null);
}


    /**
     * The holder class delays creating the instance until getInstance is first called.
     */
    private static class SingletonHolder {
        private static MediaDownloader INSTANCE = new MediaDownloader();

    }
}
