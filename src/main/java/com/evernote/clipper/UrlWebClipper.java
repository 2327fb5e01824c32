package com.evernote.clipper;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.evernote.Evernote;
import com.evernote.client.Account2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * This clipper takes the url of a web page. For a tweet the url is replaced by the
 * first link found in the tweet content.
 */
public class UrlWebClipper extends ClipItem {
  protected final String url;
  protected final String key;
  
  public UrlWebClipper(Account2 account, String filePath, String displayName, String clipDir, ClipType type, String sourceUrl) {
    super(account, filePath, displayName, clipDir, type);

    // If any step fails, sourceUrl stays the tweet url. The id is whatever follows the last '/'.
    if (!TextUtils.isEmpty(sourceUrl) && sourceUrl.contains("twitter.com")) {
      // extract the status id from the url
      String id = sourceUrl.substring(sourceUrl.lastIndexOf("/") + 1);

      String htmlContent = null;
      try {
        URL url = new URL("https://api.twitter.com/1/statuses/oembed.json?id=" + id);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        StringBuilder response = new StringBuilder("");
        BufferedReader in = null;
        try {
          in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
          String inputLine;
          while ((inputLine = in.readLine()) != null) {
            response.append(inputLine);
          }
          JSONObject json = new JSONObject(response.toString());
          StringBuilder html = new StringBuilder(json.getString("html"));
          // keep the paragraph holding the tweet text
          htmlContent = html.substring(html.indexOf("<p>"), html.indexOf("</p>"));
        } catch (IOException e) {
          e.printStackTrace();
          htmlContent = null;
        } finally {
          if (in != null) {
            try {
              in.close();
            } catch (IOException e) {}
          }
        }
      } catch (Exception e) {
        ClipLog.LOG.debug("Error getting tweet content", e);
      }
      // Get the first tag <a href="...">text</a> that is not a mention or a hashtag
      if (htmlContent != null && !htmlContent.isEmpty()) {
        // Group 1 is the href and group 2 the link text. Links whose text holds nested tags are
        // not matched.
        Pattern pattern = Pattern.compile("<a[^>]+href=\"([^\"]+)\"[^>]*>([^<]+)</a>");
        Matcher matcher = pattern.matcher(htmlContent);
        while (matcher.find()) {
          String href = matcher.group(1);
          String content = matcher.group(2);
          ClipLog.LOG.debug(href, null);
          ClipLog.LOG.debug(content, null);
          // prefer a picture link or the url over a mention or a hashtag
          if (!content.startsWith("@") && !content.startsWith("#")) {
            if (content.contains("pic.twitter.com")) {
              // For picture links the visible text is used as the url. It has no scheme, so the
              // prefix step below adds one.
              sourceUrl = content;
            } else {
              sourceUrl = href;
            }
            break;
          }
        }
      }
    }

    if (!TextUtils.isEmpty(sourceUrl) && !sourceUrl.startsWith("http")) {
      sourceUrl = "http://" + sourceUrl;
    }
    
    // try to fix broken urls before we go any further
    Context context = Evernote.getAppContext();
    try {
      // Any "==" in the url sends it to the repair branch through the catch.
      if(sourceUrl.contains("==")) {
        throw new URISyntaxException(sourceUrl, "==");
      }      
    } catch (URISyntaxException | IllegalArgumentException ex) {
      // The repair runs only when this secure setting equals 1.
      if(Settings.Secure.getInt(context.getContentResolver(), "accessibility_script_injection", 0) == 1) {
        String hostname = sourceUrl;
        
        int hostEndIdx = hostname.indexOf('?');
        if(hostEndIdx != -1) {
          // The index now points just past '?', so the kept prefix still ends with '?'.
          hostEndIdx++;
          
          /* 
           * Some query components hold a value with further '=' characters,
           * e.g. "url=str1=str2". Such values get url encoded so the query
           * can be parsed.
           */
          String[] hostnameParts = hostname.substring(hostEndIdx).split("&");
          for(int i = 0; i != hostnameParts.length; i++) {
            String part = hostnameParts[i];
            int indexEq = part.indexOf('=');
            // Equal indexes mean the part holds zero or one '='.
            if(indexEq == part.lastIndexOf('=')) {
              // at most one equal sign, continue without change
              continue;
            } 
            
            // The key keeps its '='. Example: "url=a=b" gives key "url=" and value "a=b", which
            // encodes to "a%3Db".
            String key = part.substring(0, indexEq + 1);
            String value = part.substring(indexEq + 1);
            
            try {
              value = URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
              throw new AssertionError("All Java implementations support UTF-8");
            }
            
            hostnameParts[i] = key + value;
          }
          
          String queryString = TextUtils.join("&", hostnameParts);
          sourceUrl = sourceUrl.substring(0, hostEndIdx) + queryString;
        }
      }
    }
    
    this.url = sourceUrl;
    // The key is derived from the final, possibly rewritten url.
    this.key = ClipperUtil.getHost(sourceUrl);    
  }
  
  @Override
  public String getSourceUrl() {
    return url;
  }
  
}
