/*
 * Indexes a list of resources by their hex hash and answers per-hash lookups: a display filename,
 * an attachment-type class name from the file extension, image dimensions, the raw resource, and a
 * URI. The map is filled once in the constructor and only read afterwards. isLinked and account
 * are used only to build URIs. An unknown hash makes every lookup return null.
 */
package com.evernote.android.edam;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.evernote.client.Account2;
import com.evernote.database.type.Resource;
import com.evernote.publicinterface.ProviderContract.ResourceUriBuilder;
import com.evernote.util.MimeTypeResolver;

import logging2.Logger2;

import html.Dimensions;
import html.ResourceProvider;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResourceResolver implements ResourceProvider {
  protected static final Logger2 logger = Logger2.forClass(ResourceResolver.class);

  private Map<String, Resource> resourcesByHash;

  private boolean isLinked;
  private final Account2 account;

  /**
   * Maps each file extension to an attachment type class name.
   */
  private static final Map<String, String> extensionIconTypes
    = Collections.unmodifiableMap(
      new HashMap<String, String>() {{
        // Keys are lowercase, and getAttachmentType lowercases the extension before the lookup, so
        // "PDF" and "pdf" both match.
        put("key", "attachment-type-pres");
        put("pages", "attachment-type-doc");
        put("numbers", "attachment-type-xls");
        put("pptx", "attachment-type-pres");
        put("ppt", "attachment-type-pres");
        put("pps", "attachment-type-pres");
        put("ppsx", "attachment-type-pres");
        put("pptm", "attachment-type-pres");
        put("xlsx", "attachment-type-xls");
        put("xls", "attachment-type-xls");
        put("csv", "attachment-type-xls");
        put("xlsm", "attachment-type-xls");
        put("docx", "attachment-type-doc");
        put("doc", "attachment-type-doc");
        put("rtf", "attachment-type-doc");
        put("txt", "attachment-type-doc");
        put("log", "attachment-type-doc");
        put("docm", "attachment-type-doc");
        put("pdf", "attachment-type-pdf");
      }});

  /**
   * @param resources The resources to resolve
   */
  public ResourceResolver(Context context, List<? extends Resource> resources, boolean isLinked, Account2 account) {
    this.resourcesByHash = new HashMap<>();
    this.isLinked = isLinked;
    this.account = account;
    // A null list leaves the map empty, so every lookup returns null.
    if (resources != null) {
        for (Resource res : resources) {
          // If two resources share a hash, the later one in the list replaces the earlier one.
          this.resourcesByHash.put(res.getHashHex(), res);
        }
    }
  }

  public String getFileName(String hash) {
    Resource res = resourcesByHash.get(hash);
    if (res == null) {
      return null;
    }

    String filename = res.mFileName;
    // With no filename, the name is the guid plus the MIME subtype: guid "abc" with "image/png"
    // gives "abc.png". A MIME type that has no slash, or that starts with one, adds no extension.
    // "image/" gives "abc.".
    if (TextUtils.isEmpty(filename)) {
      filename = res.mGuid;
      String mime = res.mMime;
      if (mime != null) {
        int idx = mime.indexOf('/');
        if (idx > 0 && mime.length() > idx) {
          filename += "." + mime.substring(idx + 1);
        }
      }
    }

    return filename;
  }

  /**
   * For "Report.XLSX", if getExtension yields "XLSX", the lowercased key "xlsx" gives
   * "attachment-type-xls". An empty or unmapped extension falls back to "attachment-type-unknown".
   */
  public String getAttachmentType(String filename) {
    String fileExtension = MimeTypeResolver.getExtension(filename);
    String fileType = null;
    if (!TextUtils.isEmpty(fileExtension)) {
      fileType = extensionIconTypes.get(fileExtension.toLowerCase());
    }

    if (TextUtils.isEmpty(fileType)) {
      fileType = "attachment-type-unknown";
    }

    return fileType;
  }

  /**
   * Looks up the dimensions for a particular resource hash
   *
   * @param hash Hexadecimal hash value of the bytes of the resource
   * @return May be <code>null</code>
   */
  public Dimensions getDimensions(String hash) {
    Resource res = resourcesByHash.get(hash);
    if (res == null) {
      return null;
    }
    int width = res.mWidth;
    int height = res.mHeight;
    Dimensions dims = new Dimensions(width, height);
    // A zero width or height makes the product zero, so 640x0 returns null just as an unknown hash
    // does; callers cannot tell the two cases apart.
    if (width * height == 0) {
      // We want 0x0 images to come back as null
      return null;
    }
    return dims;
  }

  /**
   * ImageResourceTagWriter reaches this through a cast of its provider; it returns null for an
   * unknown hash.
   */
  protected Resource getResource(String hash) {
    return resourcesByHash.get(hash);
  }


  /**
   * Get a URI for the resource.
   *
   * @param hash Hexadecimal hash value of the bytes of the resource
   * @return May be <code>null</code>
   */
  public String getResourceUri(String hash, List<String> attrOrder, Dimensions size) {
    Resource res = resourcesByHash.get(hash);
    if (res == null) {
      logger.debug("Resource hash has no resource. Hash:" + hash, null);
      return null;
    } else if ("application/vnd.evernote.ink".equals(res.mMime)) {
      Uri uri = ResourceUriBuilder.getInkUri(account.getUserId(),
                    this.isLinked, res.mGuid);
      logger.info("Resource URI " + uri + " rendered as ink.", null);
      return uri.toString();
    }
    String mime = res.mMime;
    if (!"image/jpeg".equals(mime) && !"image/gif".equals(mime) && !"image/png".equals(mime)
            && !"audio/wav".equals(mime) && !"audio/x-wav".equals(mime) && !"audio/amr".equals(mime)
            && !"audio/mpeg".equals(mime) && !"text/plain".equals(mime)) {
      "audio/3gp".equals(mime);
    }
    // Every non-ink resource found by hash gets the content URI, whatever its MIME type.
    return ResourceUriBuilder.getContentUri(account.getUserId(),
                    this.isLinked, res.mGuid).toString();
  }


}
