/*
 * Response handler for the hot tag request. On success it logs the body, parses it with Gson into
 * the repository's cached tag list and passes that list to the optional caller callback. On
 * failure it logs the body and reports an error.
 */
package com.obnevio.discoveryinxiang;


import app.net.callback.ResponseHandler;

import com.google.gson.Gson;
import com.obnevio.discoveryinxiang.model.PopTagList;

class PopTagListCallback extends ResponseHandler {
    final PopTagRepository owner;
    final PopTagRepository.TagListCallback callback;

    PopTagListCallback(PopTagRepository repository, PopTagRepository.TagListCallback listCallback) {
        owner = repository;
        callback = listCallback;
    }

    @Override
    public void onSuccess(int i, String result) {
        PopTagRepository.log.info("everhub_list_data 请求结束：" + result, null);
        // Overwrites any earlier cache. A body that Gson parses to null leaves the cache empty, so
        // the next loadHotTags call sends another request.
        owner.tagList = new Gson().fromJson(result, PopTagList.class);
        // the hot-tags screen loads with no callback and reads the cached list
        if (callback != null) {
            callback.onLoaded(owner.tagList);
        }
    }

    @Override
    public void onFailure(int i, String result) {
        PopTagRepository.log.info("everhub_list_data 请求异常：" + result, null);
        if (callback != null) {
            callback.onError();
        }
    }
}
