/*
 * Sends local images to an OCR endpoint on the signed-in account's service URL and reports each
 * outcome to the presenter, and separately fetches the OCR quota. A list is processed one request
 * at a time: identifyAll or identify start at index 0, and every outcome path (HTTP failure,
 * parsed success or failure, or an error while building the request) calls notifyResult and then
 * processNext, which starts the following index. identifyImage re-runs one existing OcrImage with
 * no list, so nothing is chained after it. Result images carry type 1 when text was found, 3 when
 * the words list was empty, and 2 on failure.
 */
package com.obnevio.ocr.identify;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

import app.net.callback.ResponseHandler;
import interceptor.AppEventBusHolder;
import httprequest.ApiRequest;
import imagecodec.ImageEncoder;

import com.evernote.Evernote;
import com.evernote.client.tracker.Tracker;
import com.evernote.util.AccountUtils;
import com.evernote.util.StringUtils2;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obnevio.R;
import com.obnevio.ocr.bean.OcrIdentifyResult;
import com.obnevio.ocr.bean.OcrIdentifyResultBean;
import com.obnevio.ocr.bean.OcrImage;
import com.obnevio.ocr.bean.OcrLimitResultBean;
import com.obnevio.ocr.bean.OcrResult;
import com.obnevio.wxapi.WechatLoginHelper;
import logging2.Logger2;

import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class OcrIdentifyInteractor {

    protected static final Logger2 logger = Logger2.forClass(OcrIdentifyInteractor.class);
    /**
     * Only set by the one-argument constructor; the recognition callbacks report through it, while
     * fetchQuota and createThumbnail do not use it.
     */
    private OcrIdentifyPresenter presenter;


    public OcrIdentifyInteractor() {
    }

    public OcrIdentifyInteractor(OcrIdentifyPresenter presenter){
        this.presenter = presenter;
    }

    /**
     * Builds the failure entry with type 2 and no text, keeping the original's selection flag
     * (false when there is none), and always decodes a fresh thumbnail from disk even if the
     * original already had one.
     */
    private OcrImage buildImage(String path, OcrImage originOcrImage){
        OcrImage ocrImage = new OcrImage();
        ocrImage.setSelected(originOcrImage == null ? false : originOcrImage.isSelected());
        ocrImage.setImagePath(path);
        ocrImage.setThumbnail(createThumbnail(path));
        ocrImage.setText(null);
        ocrImage.setType(2);
        return ocrImage;
    }

    // Recognizes the given image, or the list entry at position; after the result, the next list entry follows
    private void recognize(final OcrImage originOcrImage, List<String> imagePathList, int position){
        // Copies captured by the anonymous callback so a response can chain to the entry after
        // this one.
        final int cachedPosition = position;
        final List<String> imagePathListCache = imagePathList;
        final String imagePath;
        // With an original image, the list and position are ignored; otherwise position must be a
        // valid index into the list.
        if(originOcrImage == null) {
            imagePath = imagePathList.get(position);
        }else{
            imagePath = originOcrImage.getImagePath();
        }
        final String path = imagePath;
        final ResponseHandler callback = new ResponseHandler() {
            @Override
            public void onFailure(int code, String msg) {
                logger.debug("statusCode=" + code + "onFailure ;error=" + msg, null);
                Tracker.trackEvent("ocr", "failed_ocr", "", null);
                OcrImage ocrImage = buildImage(path, originOcrImage);
                presenter.notifyResult(code, path, ocrImage);
                // Chaining only happens for list-driven calls; identifyImage passes a null list,
                // so a single re-run stops after its own result.
                if(imagePathListCache != null) {
                    processNext(cachedPosition, imagePathListCache);
                }
            }

            @Override
            public void onSuccess(int code, String msg) {
                logger.debug("onSuccess ; code=" + code + ", response=" + msg, null);
                // An empty body returns before the try block, reporting a failed image and starting
                // the next entry.
                if (StringUtils2.isEmpty(msg)) {
                    presenter.notifyResult(code, path, buildImage(path, originOcrImage));
                    if(imagePathListCache != null) {
                        processNext(cachedPosition, imagePathListCache);
                    }
                    return;
                }
                StringBuilder ocrIdentifyResult = new StringBuilder();
                // Unlike buildImage, the success path reuses the original's thumbnail and only
                // decodes one when there is no original.
                OcrImage ocrImage = new OcrImage();
                ocrImage.setImagePath(path);
                ocrImage.setSelected(originOcrImage == null ? false : originOcrImage.isSelected());
                ocrImage.setThumbnail(originOcrImage == null ? createThumbnail(path) : originOcrImage.getThumbnail());
                // Each early return below still runs the finally block, so every branch notifies
                // the presenter exactly once and advances the list.
                try {
                    if(code != HttpURLConnection.HTTP_OK){
                        Tracker.trackEvent("ocr", "failed_ocr", "", null);
                        ocrImage.setType(2);
                        return;
                    }
                    // Parsing has two stages: the envelope's content.result is itself a JSON
                    // string, which is parsed again into OcrIdentifyResultBean below.
                    Type type = new TypeToken<OcrResult<OcrIdentifyResult>>() {
                    }.getType();
                    Gson gson = new Gson();
                    OcrResult<OcrIdentifyResult> ocrIdentifyResultOcrResult = gson.fromJson(msg, type);
                    // Besides HTTP 200, the envelope's own code must be 200 and its result string
                    // non-empty.
                    if (ocrIdentifyResultOcrResult == null || ocrIdentifyResultOcrResult.getCode() != 200 || ocrIdentifyResultOcrResult.getContent() == null ||
                            StringUtils2.isEmpty(ocrIdentifyResultOcrResult.getContent().getResult())) {
                        Tracker.trackEvent("ocr", "failed_ocr", "", null);
                        ocrImage.setType(2);
                        return;
                    }
                    Gson gson2 = new Gson();
                    OcrIdentifyResultBean result = gson2.fromJson(ocrIdentifyResultOcrResult.getContent().getResult(), OcrIdentifyResultBean.class);
                    if (result == null || result.getWordsResult() == null) {
                        Tracker.trackEvent("ocr", "failed_ocr", "", null);
                        ocrImage.setType(2);
                        return;
                    }
                    // Counted as a success once a words list is present, even if that list turns
                    // out to be empty.
                    Tracker.trackEvent("ocr", "success_ocr", "", null);

                    List<OcrIdentifyResultBean.WordsResult> wordsResultList = result.getWordsResult();
                    if (wordsResultList.size() == 0) {
                        ocrImage.setType(3);
                        return;
                    }
                    // Each entry becomes one line ending in a newline, e.g. words "ab" and "cd"
                    // give "ab\ncd\n" with type 1.
                    for (OcrIdentifyResultBean.WordsResult wordsResult : wordsResultList) {
                        ocrIdentifyResult.append(wordsResult.getWords());
                        ocrIdentifyResult.append("\n");
                    }
                    if (!StringUtils2.isEmpty(ocrIdentifyResult.toString())) {
                        ocrImage.setType(1);
                        ocrImage.setText(ocrIdentifyResult.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ocrImage.setType(2);
                    Tracker.trackEvent("ocr", "failed_ocr", "", null);
                }finally {
                    presenter.notifyResult(code, path, ocrImage);
                    if(imagePathListCache != null) {
                        processNext(cachedPosition, imagePathListCache);
                    }
                }
            }
        };

        try {
            // Account lookups and image encoding can throw here; those errors are handled by the
            // catch below instead of reaching the callback.
            String ocrServer = AccountUtils.accountManager().getAccount().getInfo().getServiceUrl();
            String serverurl = ocrServer + "/third/ocr/v1/ocr";
            String encodeImage = ImageEncoder.encode(path);
            final JSONObject authTokenObject = new JSONObject();
            WechatLoginHelper.addSignature(authTokenObject);
            String authToken = AccountUtils.accountManager().getAccount().getAuthToken();
            authTokenObject.put("authToken", authToken);
            authTokenObject.put("image", encodeImage);
            final ApiRequest request = AppEventBusHolder.getInstance().newRequest();
            // Tagging with the interactor lets OcrIdentifyPresenter.destroy cancel in-flight
            // requests through cancelTag.
            request.tag(this);
            request.url(serverurl);
            // Retry is enabled for recognition requests only; the quota request below does not set
            // it.
            request.setShouldRetry(true);
            request.body(authTokenObject.toString());
            request.execute(callback);
            Tracker.trackEvent("ocr", "send_a_photo", "", null);
        } catch (Exception e) {
            e.printStackTrace();
            // A failure while building the request reports the fixed code 11414 with a type 2
            // image, then goes on to the next list entry.
            OcrImage ocrImage = buildImage(imagePath, originOcrImage);
            presenter.notifyResult(11414, imagePath, ocrImage);
            if(imagePathListCache != null) {
                processNext(cachedPosition, imagePathListCache);
            }
        }
    }

    /**
     * Posts the signed auth token to the getLimit endpoint and reports either the parsed limit
     * content or a failure code; a failure while building the request reports 11414, the same
     * fixed code recognize uses.
     */
    public void fetchQuota(final QuotaCallback quotaCallback){
        final ResponseHandler callback = new ResponseHandler() {
            @Override
            public void onFailure(int code, String msg) {
                logger.debug(Thread.currentThread().getName() + "onFailure ;error=" + msg, null);
                quotaCallback.onQuotaFailed(code);
            }

            @Override
            public void onSuccess(int code, String msg) {
                logger.debug("getQuotaSuccess response=" + msg, null);
                try {
                    if (code != HttpURLConnection.HTTP_OK) {
                        quotaCallback.onQuotaFailed(code);
                        return;
                    }

                    Type quotaResultType = new TypeToken<OcrResult<OcrLimitResultBean>>() {
                    }.getType();

                    Gson gson = new Gson();
                    OcrResult<OcrLimitResultBean> ocrLimitResultBeanOcrResult = gson.fromJson(msg, quotaResultType);
                    if(ocrLimitResultBeanOcrResult.getCode() != 200 || ocrLimitResultBeanOcrResult.getContent() ==null){
                        // A non-200 envelope code is passed on as the status, so callers can
                        // receive either HTTP codes or envelope codes.
                        quotaCallback.onQuotaFailed(ocrLimitResultBeanOcrResult.getCode());
                        return;
                    }
                    quotaCallback.onQuotaLoaded(ocrLimitResultBeanOcrResult.getContent());
                }catch (Exception ex){
                    ex.printStackTrace();
                    // Parse errors report the HTTP code, which is 200 at this point.
                    quotaCallback.onQuotaFailed(code);
                }
            }
        };
        try {
            String ocrQuotaServer = AccountUtils.accountManager().getAccount().getInfo().getServiceUrl();
            String ocrQuotaUrl = ocrQuotaServer + "/third/ocr/v1/getLimit";
            final JSONObject authTokenObject = new JSONObject();
            WechatLoginHelper.addSignature(authTokenObject);
            String authToken = AccountUtils.accountManager().getAccount().getAuthToken();
            authTokenObject.put("authToken", authToken);
            final ApiRequest request = AppEventBusHolder.getInstance().newRequest();
            request.tag(this);
            request.url(ocrQuotaUrl);
            request.body(authTokenObject.toString());
            request.execute(callback);
        }catch (Exception ex){
            ex.printStackTrace();
            quotaCallback.onQuotaFailed(11414);
        }
    }
    /**
     * Advances by one index and stops after the last entry: for a list of size 3, position 2 gives
     * next 3, which is not below 3, so the chain ends.
     */
    private void processNext(int position,List<String> imagePath) {
        final int next = position + 1;
        final List<String> imagePathCache = imagePath;
        if (next > 0 && imagePathCache != null && next < imagePathCache.size()) {
            recognize(null, imagePathCache, next);
        }
    }

    /**
     * Decodes in two passes: first it reads only the bounds, then it decodes a subsampled bitmap
     * and center-crops it to the exact thumbnail size, recycling the intermediate bitmap. For
     * example, a 4000x3000 image with a 200x200 thumbnail gives ratios 20 and 15, so the sample
     * size is 15; the decoder rounds this down to 8, giving 500x375 before the crop.
     */
    public Bitmap createThumbnail(String imagePath) {
        final int THUMBNAIL_SIZE_WIDTH = Evernote.getAppContext().getResources().getDimensionPixelSize(R.dimen.ocr_thumbnail_width);
        final int THUMBNAIL_SIZE_HEIGHT = Evernote.getAppContext().getResources().getDimensionPixelSize(R.dimen.ocr_thumbnail_height);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        options.inJustDecodeBounds = false;
        int heightRatio = (int) Math.floor(options.outHeight / THUMBNAIL_SIZE_HEIGHT);
        int widthRatio = (int) Math.floor(options.outWidth / THUMBNAIL_SIZE_WIDTH);
        // sample by the smaller of the two ratios
        if (heightRatio > widthRatio) {
            heightRatio = widthRatio;
        }
        // An image smaller than the thumbnail gives a ratio of 0, which falls back to 1, meaning a
        // full-size decode.
        options.inSampleSize = heightRatio > 0 ? heightRatio : 1;
        Bitmap bmp = BitmapFactory.decodeFile(imagePath, options);
        return ThumbnailUtils.extractThumbnail(bmp, THUMBNAIL_SIZE_WIDTH, THUMBNAIL_SIZE_HEIGHT, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    /**
     * A null or empty list does nothing; otherwise results arrive one at a time in list order.
     */
    public void identifyAll(List<String> imagePathList){
        if(imagePathList == null || imagePathList.size() == 0){
            return;
        }
        recognize(null, imagePathList, 0);
    }

    /**
     * Wraps the path in a one-element list so it goes through the same chain, which ends after
     * this entry.
     */
    public void identify(String imagePath){
        List<String> imagePathList = new ArrayList<>();
        imagePathList.add(imagePath);
        if(imagePathList.size() == 0){
            return;
        }
        recognize(null, imagePathList, 0);
    }

    /**
     * Re-recognizes an existing entry, keeping its selection flag and, on success, its thumbnail.
     */
    public void identifyImage(OcrImage ocrImage){
        recognize(ocrImage, null, 0);
    }
}
