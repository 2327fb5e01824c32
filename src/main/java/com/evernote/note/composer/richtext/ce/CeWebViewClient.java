/*
 * Serves resource requests from the rich-text editor's WebView out of local sources and reacts
 * when its renderer fails. Both shouldInterceptRequest overloads go through resolveResource, which
 * picks a branch by the shape of the URL: rewritten androidres content URIs, the CeResourceHandler
 * asset, content and file URIs, or resourceid URLs resolved against the composer's current note
 * and the current account. A null response lets the WebView fetch the URL itself. Renderer crashes
 * and renderer loss are tracked and reported to the composer. Only file URLs are allowed to
 * navigate.
 */
package com.evernote.note.composer.richtext.ce;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.client.tracker.Tracker;
import com.evernote.note.composer.richtext.RichTextComposerCe;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.ui.EvernoteWebViewClient;
import com.evernote.util.AccountUtils;
import com.evernote.util.StringUtils2;
import logging2.Logger2;

import java.io.InputStream;
import java.util.Collections;
import java.util.Map;

public class CeWebViewClient extends EvernoteWebViewClient {

    protected static final Logger2 LOG9 = Logger2.forClass(CeWebViewClient.class);
    private final Map<String, String> corsHeaders = Collections.singletonMap("Access-Control-Allow-Origin", "*");

    @NonNull
    private RichTextComposerCe composer;

    public CeWebViewClient(@NonNull RichTextComposerCe composer) {
        this.composer = composer;
    }

    /**
     * Returns null when a URL matches no branch or its branch fails, so the WebView falls back to
     * its own loading.
     */
    private WebResourceResponse resolveResource(Uri url, int depth) {
        if (url != null && url.toString().startsWith("http://androidres")) {
            //remove scheme "http://androidrescontent" add content://
            try {
                // Swaps the prefix for the content scheme and then splits the path; e.g. path
                // "/a/12/notes/b/c/d" gives ["", "a", "12", "notes", "b", "c", "d"], seven
                // entries.
                String urlStr = url.toString().replace("http://androidrescontent", "content:");
                Uri realUri = Uri.parse(urlStr);
                String[] entries = realUri.getPath().split("/");
                // Only seven entries are accepted: [2] must parse as an int, [3] equal to
                // "linkednotes" sets the boolean, [4] and [6] are passed on, and [1] and [5] are
                // ignored; the example above yields 12, false, "b", "d".
                if (entries == null || entries.length != 7) {
                    return null;
                }
                Uri uri = ProviderContract.ResourceUriBuilder.buildResourceUri(
                        Integer.parseInt(entries[2]),
                        StringUtils2.isEqual(entries[3], "linkednotes"),
                        entries[4],
                        entries[6]);
                // The MIME type comes from the content resolver; a bad number or a missing
                // resource throws, is logged below, and ends at the null return.
                return new WebResourceResponse(Evernote.getAppContext().getContentResolver().getType(uri), "UTF-8",
                        Evernote.getAppContext().getContentResolver().openInputStream(uri));
            } catch (Exception e) {
                LOG9.error("Can't load resource for uri: " + url.toString(), e);
            }

        } else if (CeResourceHandler.isAccessCeUri(url)) {
            // Reached only when the androidres prefix test fails, so androidres URLs never get to
            // the CeResourceHandler branches.
            return CeResourceHandler.handleCeAssetRequest(url);
        } else if (CeResourceHandler.isContentResourceUri(url)) {
            return CeResourceHandler.handleContentResourceRequest(url);
        } else if (CeResourceHandler.isFileResourceUri(url)) {
            return CeResourceHandler.handleFileResourceRequest(url);
        } else if (url != null && url.toString().startsWith("resourceid://")) {
            try {
                LOG9.debug("###### getWebResourceResponse  url = " + url.getPath() + ",,,,,,,," + url.toString(), null);
                // The path is split on "/" and its first two pieces become the resource guid and
                // hash; a path with fewer pieces throws, and the catch returns null.
                String path = url.getPath().replace("resourceid://", "");
                String[] splits = path.split("/");
                String resGuid = splits[0];
                String hash = splits[1];
                String noteId = composer.getNoteGuid();
                // Needs a current account; without one the exception is caught and null is
                // returned.
                int accid = AccountUtils.accountManager().getCurrentAccount().getUserId();
                LOG9.debug("###### getWebResourceResponse  resourceId noteGuid = " + noteId + ",,,," + "resGuid = " + resGuid + ",,,," + "hash = " + hash, null);
                // Builds the account URI notes/<note guid>/hash/<hash>/resources/<resource guid>
                // and streams it with the type the resolver reports.
                Uri rUri = ProviderContract.accountUriBuilder(accid).appendPath("notes").
                        appendPath(noteId).appendPath("hash").appendPath(hash)
                        .appendPath("resources").appendPath(resGuid).build();
                InputStream stream = Evernote.getAppContext().getContentResolver().openInputStream(rUri);
                WebResourceResponse response = new WebResourceResponse(Evernote.getAppContext().getContentResolver().getType(rUri), "UTF-8",stream);
                return response;
            } catch (Exception e) {
                LOG9.info("###### getWebResourceResponse error = " + e.getMessage(), null);
                return null;
            }
        } else {
            // Any other URL is not intercepted; it is only logged, and only when the feature check
            // passes.
            if (AccountUtils.features().isEnabled()) {
                LOG9.debug("getWebResourceResponse(): " + url, null);
            }
        }

        return null;
    }

    @Override
    protected boolean handleRenderCrash() {
        // Runs the base handling first, then records the crash and tells the composer; returns
        // true whatever the base returned.
        super.handleRenderCrash();

        Tracker.trackEvent("performance", "webview", "crash", null);
        composer.onWebViewCrashed();
        return true;
    }

    @Override
    protected boolean handleRenderGone() {
        super.handleRenderGone();

        // Renderer loss reaches the composer the same way as a crash and differs only in the
        // tracking label.
        Tracker.trackEvent("performance", "webview", "garbege_collected", null);
        composer.onWebViewCrashed();
        return true;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // Newer WebView callback; it resolves exactly as the String overload below does.
        return resolveResource(request.getUrl(), 2);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        LOG9.debug(String.format("shouldOverrideUrlLoading %s", request), null);
        return super.shouldOverrideUrlLoading(view, request);
    }

    @SuppressWarnings("deprecation")
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return resolveResource(Uri.parse(url), 2);
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        LOG9.debug(String.format("shouldOverrideUrlLoading %s", url), null);
        // only file URLs are loaded by the WebView itself; everything else is swallowed
        try {
            // getScheme() returns null for a URL without a scheme, which makes startsWith throw.
            String scheme = Uri.parse(url).getScheme();
            if (scheme.startsWith("file")) {
                return false;
            }
        } catch (java.lang.NullPointerException e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        LOG9.debug("Page did finish loading", null);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        LOG9.error(String.format("Error occurred: %s", description), null);
    }

    /**
     * The cast is unconditional, so this client must be attached to a CeWebView or a
     * ClassCastException follows.
     */
    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
        ((CeWebView) view).setCurrentScale(oldScale, newScale);
    }

}
