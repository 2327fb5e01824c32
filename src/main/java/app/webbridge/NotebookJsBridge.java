/*
 * Exposes Java methods to JavaScript running in the official-notebook web activity. getUserInfo
 * returns a session token bundle as JSON. The other methods each take a JSON string from the page,
 * parse it with Gson into a model object and hand the result to the activity. Exceptions from
 * lookups, parsing or the activity are caught and logged rather than raised to the page:
 * getUserInfo then returns an empty object, and the setters do nothing.
 */
package app.webbridge;

import device.DeviceInfo;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.evernote.adapter.ViewUtils;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.officialnotebook.model.NoteInfo;
import com.evernote.officialnotebook.model.Resource;
import com.evernote.officialnotebook.model.ResourceAmount;
import com.evernote.officialnotebook.model.ShareIconVisibility;
import com.evernote.officialnotebook.ui.OfficialNotebookWebActivity;
import com.evernote.share.model.ShareInfo;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.AccountUtils;
import com.evernote.util.StringUtils2;
import com.google.gson.Gson;
import com.google.gson.internal.Primitives;

import java.lang.reflect.Type;
import java.util.Objects;

import com.evernote.officialnotebook.model.NavigationIconType;

import org.json.JSONObject;

import logging2.Logger2;

public class NotebookJsBridge {
  private static final Logger2 LOG = Logger2.forClass(NotebookJsBridge.class);
  /**
   * Receives every parsed value; each setter checks it for null before calling it.
   */
  private OfficialNotebookWebActivity activity;
  private Gson gson;

  /**
   * A single Gson instance is reused for all calls.
   */
  public NotebookJsBridge(OfficialNotebookWebActivity activity) {
    this.gson = new Gson();
    this.activity = activity;
  }

  @JavascriptInterface
  public String getUserInfo() {
    // The account lookup and token exchange all happen before the first put. A failure anywhere
    // there, including requireNonNull throwing when there is no current account, returns the empty
    // object "{}".
    JSONObject result = new JSONObject();

    try {
      String authToken =
          EvernoteService.getSessionForAccount(
                  Objects.requireNonNull(AccountUtils.accountManager().getCurrentAccount()))
              .getAuthenticationToken();
      // The account's auth token is exchanged through the user store for a separate session token.
      // The page receives this session token, not the auth token itself.
      String token =
          EvernoteService.getSessionForAccount(
                  Objects.requireNonNull(AccountUtils.accountManager().getCurrentAccount()))
              .getUserStoreClient()
              .createSessionAuthenticationToken(authToken);
      String consumerKey = EvernoteSession.getConsumerKey();
      String deviceIdentifier = DeviceInfo.getDeviceId();
      result.put("token", token);
      result.put("consumerKey", consumerKey);
      result.put("deviceIdentifier", deviceIdentifier);
    } catch (Exception e) {
      ViewUtils.logError("getUserInfo::exception: ", e, LOG, null);
    }

    return result.toString();
  }

  @JavascriptInterface
  public void saveNote(String json) {
    // An empty json string is logged at debug level and otherwise ignored.
    if (TextUtils.isEmpty(json)) {
      LOG.debug("saveNote:: params is empty.", null);
    } else {
      try {
        // Primitives.wrap leaves a non-primitive class unchanged, so this is a checked cast to
        // NoteInfo. Malformed JSON makes Gson throw, and the catch below logs it.
        NoteInfo noteInfo =
            Primitives.wrap(NoteInfo.class).cast(this.gson.fromJson(json, (Type) NoteInfo.class));
        if (noteInfo != null && this.activity != null) {
          this.activity.onSaveNote(noteInfo);
        }
      } catch (Exception e) {
        ViewUtils.logError("saveNote::exception: ", e, LOG, null);
      }
    }
  }

  @JavascriptInterface
  public void setNavigationIconType(String json) {
    if (StringUtils2.isEmpty(json)) {
      LOG.debug("setNavigationIconType:: params is empty.", null);
    } else {
      try {
        // The parsed value only gates the call. updateNavigationIcon takes no argument, so the
        // type chosen by the page is not passed on.
        NavigationIconType iconType =
                Primitives.wrap(NavigationIconType.class)
                    .cast(this.gson.fromJson(json, (Type) NavigationIconType.class));
        if (iconType != null && this.activity != null) {
          this.activity.updateNavigationIcon();
        }
      } catch (Exception e) {
        ViewUtils.logError("setNavigationIconType::exception: ", e, LOG, null);
      }
    }
  }

  @JavascriptInterface
  public void setNoteResource(String json) {
    if (StringUtils2.isEmpty(json)) {
      LOG.debug("setNoteResource:: params is empty.", null);
    } else {
      try {
        Resource resource =
            Primitives.wrap(Resource.class).cast(this.gson.fromJson(json, (Type) Resource.class));
        if (resource != null && this.activity != null) {
          this.activity.setNoteResource(resource);
        }
      } catch (Exception e) {
        ViewUtils.logError("setNoteResource::exception: ", e, LOG, null);
      }
    }
  }

  @JavascriptInterface
  public void setNoteResourceAmount(String json) {
    if (StringUtils2.isEmpty(json)) {
      LOG.debug("setNoteResourceAmount:: params is empty.", null);
    } else {
      try {
        ResourceAmount amount =
                Primitives.wrap(ResourceAmount.class)
                    .cast(this.gson.fromJson(json, (Type) ResourceAmount.class));
        if (amount != null && this.activity != null) {
          // Only the resourceAmount field of the parsed object reaches the activity.
          this.activity.setResourceAmount(amount.resourceAmount);
        }
      } catch (Exception e) {
        ViewUtils.logError("setNoteResourceAmount::exception: ", e, LOG, null);
      }
    }
  }

  @JavascriptInterface
  public void setShareIconVisibility(String json) {
    if (StringUtils2.isEmpty(json)) {
      LOG.debug("setShareIconVisibility:: params is empty.", null);
    } else {
      try {
        ShareIconVisibility visibility =
                Primitives.wrap(ShareIconVisibility.class)
                    .cast(this.gson.fromJson(json, (Type) ShareIconVisibility.class));
        if (visibility != null && this.activity != null) {
          // Likewise, only the visibility field is forwarded to the activity.
          this.activity.setShareIconVisibility(visibility.visibility);
        }
      } catch (Exception e) {
        ViewUtils.logError("setShareIconVisibility::exception: ", e, LOG, null);
      }
    }
  }

  @JavascriptInterface
  public void setShareInfo(String json) {
    if (StringUtils2.isEmpty(json)) {
      LOG.debug("setShareInfo:: params is empty.", null);
    } else {
      try {
        ShareInfo shareInfo =
            Primitives.wrap(ShareInfo.class).cast(this.gson.fromJson(json, (Type) ShareInfo.class));
        if (shareInfo != null && this.activity != null) {
          // The whole parsed ShareInfo is handed over, unlike the amount and visibility setters,
          // which pass a single field.
          this.activity.setShareInfo(shareInfo);
        }
      } catch (Exception e) {
        ViewUtils.logError("setShareInfo::exception: ", e, LOG, null);
      }
    }
  }
}
