/*
 * Clips a page by trying a full-page url clipper first and then the locally saved content, with
 * two attempts for each. attemptCount / 2 picks the active clipper: attempts 0 and 1 use the url
 * clipper, and attempts 2 and 3 use the local one.
 */
package com.evernote.clipper;

import android.text.TextUtils;

import com.evernote.client.Account2;

import html.HtmlStripParser;

import java.io.IOException;
import java.io.StringReader;

/**
 * Combines a url clipper for the full page with a clipper for the locally saved content.
 * Each of them gets two attempts.
 */
public class CombinedWebClipper extends ClipItem {

  private final ClipItem[] clippers;
  
  public CombinedWebClipper(Account2 account, String filePath, String displayName, String clipDir, String sourceUrl, String clipKey) {
    super(account, filePath, displayName, clipDir, ClipType.FULL_PAGE_AND_LOCAL);
    clippers = new ClipItem[] { new UrlWebClipper(account, filePath, displayName, clipDir, ClipType.FULL_PAGE, sourceUrl), new LocalWebClipper(account, filePath, displayName, clipDir, clipKey) };
  }
  
  @Override
  public void prepare() throws Exception {   
    // Clippers are prepared in array order, and an exception from the first stops the second from
    // being prepared.
    for(ClipItem clipper: clippers) {
      clipper.prepare();
    }
  }

  @Override
  public int getMaxAttempts() {
    // With two clippers this is 4.
    return clippers.length * 2;
  }

  @Override
  public String getSourceUrl() {
    ClipItem c = clippers[attemptCount / 2];
    return c.getSourceUrl();
  }

  @Override 
  public boolean isValidUrl(String content) {
    ClipItem c = clippers[attemptCount / 2];
    // For the url clipper, content counts as valid only if stripping its HTML leaves some text, so
    // a page holding only markup is rejected.
    if(c instanceof UrlWebClipper) {
      boolean empty;
      try {
        empty = TextUtils.isEmpty(new HtmlStripParser().parse(new StringReader(content)));
      } catch (IOException e) {
        return false;
      }
      return !empty;
    } else {
      return super.isValidUrl(content);
    }
  }

}
