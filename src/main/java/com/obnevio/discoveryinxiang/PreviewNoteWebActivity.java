/*
 * Shows a web preview of a note inside a WebView and lets page and native screen drive each other:
 * the page calls into JsBridge, and native code answers by running discoveryBridge.exec(...)
 * scripts through loadUrl. onCreate loads the preview URL built from getWebHost and the intent's
 * note GUID, then starts a FreshmanChecker whose callbacks decide whether the cover stays shown
 * and whether instructions open once the page reports it has mounted. Publishing starts from a
 * native button and ends in processPublishResult. A cover image is cropped through the cropping
 * library, uploaded with OkHttp in onActivityResult, and its public URL is handed back to the
 * page.
 */
package com.obnevio.discoveryinxiang;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evernote.util.AccountUtils;

import com.evernote.client.tracker.Tracker;
import com.evernote.ui.HomePageActivity;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.EvernoteActivity;
import com.evernote.util.ToastUtils;
import com.evernote.util.KeyboardUtils;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.obnevio.R;
import com.obnevio.discoveryinxiang.util.FreshmanChecker;

import device.DeviceInfo;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PreviewNoteWebActivity extends EvernoteActivity implements View.OnClickListener,
        FreshmanChecker.FreshmanCallback {

  private WebView webView;
  /**
   * Set by the page's previewPageMounted call; onResult polls it so its script call is only made
   * after the page has signalled.
   */
  private boolean pageMounted;
  /**
   * Overlay shown while the instructions are open; hidden by the page's agree button, by a failed
   * freshman check, or by a non-freshman result.
   */
  private View cover;
  /**
   * Intent data string, used in the preview URL and in the upload's serviceData; when empty,
   * onActivityResult ignores every result.
   */
  private String noteGuid;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.preview_note_web_activity);

    webView = findViewById(R.id.web_view);
    cover = findViewById(R.id.cover);

    findViewById(R.id.close).setOnClickListener(this);
    findViewById(R.id.title).setOnClickListener(this);
    findViewById(R.id.title_explain).setOnClickListener(this);
    findViewById(R.id.publish).setOnClickListener(this);


    // Wide viewport with overview mode fits the page to the screen width, text zoom 100 ignores
    // system font scaling, and LOAD_NO_CACHE fetches the preview fresh on each load.
    final WebSettings settings = webView.getSettings();
    settings.setUseWideViewPort(true);
    settings.setLoadWithOverviewMode(true);
    settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
    settings.setTextZoom(100);
    settings.setJavaScriptEnabled(true);
    settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    settings.setUserAgentString(DeviceInfo.getUserAgent());
    settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

    // The page reaches JsBridge as window.discoveryHandlers; only its @JavascriptInterface methods
    // are callable from script.
    webView.addJavascriptInterface(new JsBridge(), "discoveryHandlers");
    noteGuid = getIntent().getDataString();
    // A plain WebViewClient keeps navigation inside this WebView instead of handing links to
    // another app.
    webView.setWebViewClient(new WebViewClient());
    webView.loadUrl(getWebHost().concat("/everhub/preview/").concat(Uri.encode(noteGuid)));
    // The checker answers through onResult, onCachedResult or onRequestFailed below.
    new FreshmanChecker().checkFreshman(this);

  }

  public static String getWebHost() {
    String url = AccountUtils.accountManager().getAccount().getAccountInfo().getServiceUrl();
    if (url.contains("stage")) {//stage环境：在第一段域名后追加 -www
      StringBuilder appUrlOffline = new StringBuilder();
      String[] split = url.split("\\.");
      for (int i = 0; i < split.length; i++) {
        if (i == 0) {
          appUrlOffline.append(split[i]);
          appUrlOffline.append("-www");
        } else {
          appUrlOffline.append(split[i]);
        }
        // Dots go back between parts but not after the last one.
        if (i != split.length - 1) {
          appUrlOffline.append(".");
        }
      }
      return appUrlOffline.toString();
    }
    // String.replace swaps every occurrence of "app", not just the first.
    return url.replace("app", "www");
  }

  /**
   * The page's script calls these methods on a WebView background thread, not the UI thread, which
   * is why view changes here are posted to webView.
   */
  class JsBridge {

    /**
     * Receives the outcome of publishBlogNote. SUCCESS shows a toast and opens the user's own home
     * page a second later; REJECTED_BY_AUTO_AUDIT shows an error toast; any other code shows
     * nothing. The activity finishes in every case.
     */
    @JavascriptInterface
    public void processPublishResult(String statusCode) {
      LOGGER.logInfo("statusCode: " + statusCode);
      //需要支持 SUCCESS/REJECTED_BY_AUTO_AUDIT
      if (TextUtils.equals(statusCode, "SUCCESS")) {
        ToastUtils.show(R.string.note_feeds_publish_success);
        // The one-second delay means the home page opens after finish() below has already been
        // requested.
        webView.postDelayed(new Runnable() {
          @Override public void run() {
            HomePageActivity.startOwnHomePage(PreviewNoteWebActivity.this, "");
          }
        }, 1000);
      } else if (TextUtils.equals(statusCode, "REJECTED_BY_AUTO_AUDIT")){
        ToastUtils.show(R.string.note_feeds_publish_error_sys_upgradle);
      }
      finish();
    }

    @JavascriptInterface
    public void previewPageMounted() {
      LOGGER.info("previewPageMounted", null);
      pageMounted = true;
    }

    @JavascriptInterface
    public void didTapInstructionAgreeButton() {
      // Called when the user accepts the instructions in the page; the cover is hidden on the UI
      // thread.
      webView.post(new Runnable() {
        @Override public void run() {
          cover.setVisibility(View.GONE);
        }
      });
    }

    /**
     * Opens the cropper with guidelines and a fixed 295:200 aspect ratio; the cropped image comes
     * back through onActivityResult.
     */
    @JavascriptInterface
    public void showImagePicker() {
      LOGGER.logInfo("PreviewNoteWebActivity:showImagePicker");
      CropImage.ActivityBuilder builder = CropImage.activity();
      builder.setGuidelines(CropImageView.Guidelines.ON);
      builder.setAspectRatio(295, 200);
      builder.setCropMenuCropButtonTitle(getString(R.string.complete));
      builder.start(PreviewNoteWebActivity.this);
    }
  }

  @Override
  public void onBackPressed() {
    showQuitDialog();
  }

  private void showQuitDialog() {
    // The negative button, labelled exit, finishes the activity; the positive one, labelled
    // cancel, only dismisses.
    new ENAlertDialogBuilder(this)
        .setMessage(R.string.note_feeds_preview_quit_dialog_title)
        .setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialog, int which) {
            finish();
          }
        })
        .setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
          }
        })
        .create()
        .show();
  }

  @Override public void onClick(View v) {
    // Close is tracked, then asks to quit; title and its explanation hide the keyboard, show the
    // cover and ask the page to open its instructions; publish asks the page to run
    // publishBlogNote, which reports back via processPublishResult.
    switch (v.getId()) {
      case R.id.close: {
        Tracker.trackEvent("discover", "note_preview", "click_close", null);
        showQuitDialog();
      }
      break;
      case R.id.title_explain:
      case R.id.title: {
        if (webView != null) {
          webView.post(new Runnable() {
            @Override public void run() {
              KeyboardUtils.hideKeyboard(PreviewNoteWebActivity.this);
              cover.setVisibility(View.VISIBLE);
              webView.loadUrl("javascript:discoveryBridge.exec('openInstruction')");
            }
          });
        }
      }
      break;
      case R.id.publish: {
        if (webView != null) {
          webView.post(new Runnable() {
            @Override public void run() {
              Tracker.trackEvent("discover", "note_preview", "click_publish", null);
              webView.loadUrl("javascript:discoveryBridge.exec('publishBlogNote')");
            }
          });
        }
      }
      break;
    }
  }

  /**
   * Results with code 203 and RESULT_OK upload the cropped file as multipart form data and pass
   * the returned public URL to the page as the new snapshot.
   */
  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (TextUtils.isEmpty(noteGuid)) {
      return;
    }
    // 裁剪完成后上传封面图
    if (requestCode == 203) {
      final CropImage.ActivityResult result = data != null
          ? (CropImage.ActivityResult) data.getParcelableExtra("CROP_IMAGE_EXTRA_RESULT") : null;
      if (resultCode == RESULT_OK) {
        final File f = new File(result.getUri().getPath());
        String authToken = "";
        // If reading the token throws, authToken stays the empty string and the upload still goes
        // out with that header.
        try {
          authToken = AccountUtils.accountManager().getCurrentAccount().getInfo().getAuthToken();
        } catch (Exception e) {
          LOGGER.error("Got Exception in doPost while building request", e);
        }
        String noteGuid = this.noteGuid;
        // serviceData names the target note and always declares the image as PNG.
        JSONObject mJSONObject = new JSONObject();
        try {
          mJSONObject.put("noteGuid", noteGuid);
          mJSONObject.put("mime", "image/png");
          mJSONObject.put("extension", "png");
        } catch (JSONException e) {
          e.printStackTrace();
        }
        RequestBody fileBody = RequestBody.create(MediaType.parse("image/*"), f);
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        builder.addFormDataPart("file", f.getName(), fileBody);
        builder.addFormDataPart("serviceType", "2");
        builder.addFormDataPart("serviceData", mJSONObject.toString());
        RequestBody requestBody = builder.build();
        Request.Builder requestBuilder = new Request.Builder();
        // The upload goes to the account's service URL, not the www host from getWebHost.
        requestBuilder.url(getAccount().getInfo().getServiceUrl() + "/files/common-services/uploaded/single");
        requestBuilder.header("auth", authToken);
        requestBuilder.method("POST", requestBody);
        Request request = requestBuilder.build();
        OkHttpClient client = new OkHttpClient();
        // OkHttp runs these callbacks off the UI thread, so the script call below is posted to
        // webView.
        client.newCall(request).enqueue(new Callback() {
          @Override
          public void onResponse(Call call, Response response) throws IOException {
            // With no body the method returns before the temp file is deleted.
            if (response.body() == null) {
              return;
            }
            String body = response.body().string();
            LOGGER.info("Upload Img success. " + body, null);
            String publicAccessUrl = null;
            try {
              JSONObject jsonObject = new JSONObject(body);
              // optString gives an empty string when the field is missing, and that empty value is
              // still sent to the page.
              publicAccessUrl = jsonObject.optString("publicAccessUrl");
            } catch (JSONException e) {
              LOGGER.error("Upload Img response is not valid JSON", e);
              f.delete();
              return;
            }
            LOGGER.info("Upload Img url : " + publicAccessUrl, null);
            if (webView != null) {
              final String finalPublicAccessUrl = publicAccessUrl;
              webView.post(new Runnable() {
                @Override
                public void run() {
                  webView.loadUrl(new StringBuilder("javascript:discoveryBridge.exec('changeSnapShot','")
                      .append(finalPublicAccessUrl).append("')").toString());
                }
              });
            }
            // The cropped file is removed once its URL has been handed on; onFailure leaves it in
            // place.
            boolean delete = f.delete();
            LOGGER.error("Temp Img file is del : " + delete, null);
          }

          @Override
          public void onFailure(Call call, IOException e) {
            LOGGER.error(new StringBuilder("Upload Img failed. ").append(e.getMessage()).toString(), null);
          }
        });
      } else if (resultCode == 204) {
        Objects.requireNonNull(result);
      }
    }
  }

  /**
   * The runnable re-posts itself every second until pageMounted is true, then shows the cover only
   * for freshmen and calls openInstruction with the flag, e.g. exec('openInstruction', true).
   */
  @Override
  public void onResult(final boolean isFreshman) {
    LOGGER.info("feeds_preview isFreshman : " + isFreshman, null);
    if (webView != null) {
      webView.postDelayed(new Runnable() {

        @Override public void run() {
          if (!pageMounted) {
            webView.postDelayed(this, 1000);
          } else {
            cover.setVisibility(isFreshman ? View.VISIBLE : View.GONE);
            webView.loadUrl(new StringBuilder("javascript:discoveryBridge.exec('openInstruction', ")
                .append(isFreshman).append(")").toString());
          }
        }
      }, 1000);
    }
  }

  @Override
  public void onCachedResult(boolean isFreshman) {
    if (!isFreshman) {
      cover.setVisibility(View.GONE);
    }
  }

  @Override
  public void onRequestFailed() {
    if (webView != null) {
      webView.post(new Runnable() {
        @Override public void run() {
          cover.setVisibility(View.GONE);
        }
      });
    }
  }
}
