/*
 * Singleton cache for the hot tag list: loadHotTags sends a request for page 0 with up to 50 tags,
 * and the callback stores the parsed result in tagList. While tagList is null, every call sends a
 * new request. Once it is set, calls return the cached list without network access and never
 * invoke the given callback.
 */
package com.obnevio.discoveryinxiang;

import logging2.Logger2;
import interceptor.AppEventBusHolder;
import httprequest.ApiRequest;

import com.obnevio.discoveryinxiang.model.PopTagList;

public class PopTagRepository {

    public interface TagListCallback {
        void onLoaded(PopTagList tags);

        void onError();
    }

    protected static final Logger2 log = Logger2.forClass(PopTagRepository.class);

    /**
     * Written only by PopTagListCallback on success; stays null after a failure.
     */
    PopTagList tagList;


    private PopTagRepository() {
    }


    public PopTagList loadHotTags(TagListCallback callback) {
        if (tagList == null) {
            String basePath = com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().getServiceUrl();
            String url = basePath + "/third/discovery/client/restful/public/tag/hot";
            ApiRequest requestBody = AppEventBusHolder.getInstance().newRequest();
            requestBody.setUrl(url);
            requestBody.addParam("pageSize", "50");
            requestBody.addParam("pageNum", "0");
            requestBody.execute(new PopTagListCallback(this, callback));
        }

        return tagList;
    }

    /**
     * Holder idiom: INSTANCE is created when Holder is first loaded, not when PopTagRepository is.
     */
    static class Holder {
        static PopTagRepository INSTANCE = new PopTagRepository();
    }
}
