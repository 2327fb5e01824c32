/*
 * Mediates between a ResultCallback view and an OcrIdentifyInteractor that it creates with itself
 * as the result sink. Identify calls are forwarded down to the interactor, and recognition results
 * go straight up to the view. emitImage lets the view show a type 0 entry before any recognition
 * has run.
 */
package com.obnevio.ocr.identify;

import android.text.TextUtils;

import interceptor.AppEventBusHolder;

import com.obnevio.ocr.bean.OcrImage;

import java.util.List;
import java.util.Objects;

public class OcrIdentifyPresenter {
    private ResultCallback view;
    private OcrIdentifyInteractor interactor;

    public OcrIdentifyPresenter(ResultCallback view){
        this.view = view;
        this.interactor = new OcrIdentifyInteractor(this);
    }

    /**
     * An empty or null path produces no image, and the view is not called.
     */
    public void emitImage(String imagePath){
        final OcrImage ocrImage = createImage(imagePath);
        if(ocrImage == null){
            return;
        }
        view.onImageReady(ocrImage);
    }


    /**
     * Cancels every request tagged with the interactor and then clears it, so this must be the
     * last call, because the identify methods need the interactor.
     */
    public void destroy(){
        AppEventBusHolder.getInstance().cancelTag(Objects.requireNonNull(interactor));
        interactor = null;
    }

    public OcrImage createImage(String imagePath){
        if(TextUtils.isEmpty(imagePath)){
            return null;
        }
        final OcrImage ocrImage = new OcrImage();
        ocrImage.setSelected(false);
        ocrImage.setImagePath(imagePath);
        ocrImage.setText(null);
        ocrImage.setType(0);
        return ocrImage;
    }

    /**
     * Called by the interactor's callbacks once per image.
     */
    public void notifyResult(final int code, final String path, final OcrImage ocrImage){
        view.onResult(code, path, ocrImage);
    }

    public void identifyAll(List<String> imagePathList){
        interactor.identifyAll(imagePathList);
    }

    public void identify(String imagePath){
        interactor.identify(imagePath);
    }

    public void identifyImage(OcrImage ocrImage){
        interactor.identifyImage(ocrImage);
    }
}
