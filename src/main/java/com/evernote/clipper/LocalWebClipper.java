package com.evernote.clipper;

import android.text.TextUtils;

import com.evernote.Evernote;
import com.evernote.client.Account2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import logging2.Logger2;

/**
 * This clipper uses web page content that was saved to a local file.
 */
public class LocalWebClipper extends ClipItem {
  protected static final Logger2 LOG6 = Logger2.forTag(LocalWebClipper.class.getSimpleName());

  protected final String clipKey;
  protected String displayName;
  
  public LocalWebClipper(Account2 account, String filePath, String displayName, String clipDir, String clipKey) {
    super(account, filePath, displayName, clipDir, ClipType.LOCAL);
    this.clipKey = clipKey;
    // This field is always "local file". The displayName argument goes only to super.
    this.displayName = "local file";
  }
  
  /**
   * Get the file that the contents will be saved as
   * @param key the key used to find the file
   * @return the file in the local clipper cache directory
   */
  public static File getLocalFile(String key) {
    // Path: <cache dir>/local-web-clipper/<key>.html.
    return new File(new File(Evernote.getAppContext().getCacheDir(), "local-web-clipper"), key + ".html");
  }
  
  /**
   * Write the contents to a file on disk, wrapped in html tags unless it already starts with them.
   * @param key the key to use for the file
   * @param header header information
   * @param text data to write
   */
  public static void writeLocalFile(String key, String header, CharSequence text) {
    File f = getLocalFile(key);
    File dir = f.getParentFile();
    OutputStream os = null;
    try {
      // Any IO failure below is logged and not thrown to the caller.
      if(!dir.exists()) {
        if(!dir.mkdirs()) {
          throw new IOException();
        }      
      }

      if(!f.exists()) {  
        if(!f.createNewFile()) {
          throw new IOException();
        }
      }
      
      // Opening the stream truncates any earlier content of the file.
      os = new FileOutputStream(f);
      if(!TextUtils.isEmpty(header)) {
        // The header goes before the html wrapper. getBytes uses the platform default charset.
        os.write(header.getBytes());
      }

      // Only the first 10 chars are checked, and the check is case-sensitive. Leading whitespace
      // or "<HTML>" makes the text count as a snippet.
      boolean isSnippet = text.subSequence(0, Math.min(10, text.length())).toString().startsWith("<html>") == false;
      
      if(isSnippet) {
        os.write("<html><head></head><body>".getBytes());
      }

      // The text is written in 4096-char chunks. Example: 10000 chars are written as 4096, 4096
      // and 1808. count may pass total on the last step, which ends the loop.
      int len = 4*1024;
      int count = 0;
      final int total = text.length();
      while(count < total) {
        int end = Math.min(count + len, total);
        CharSequence seq = text.subSequence(count, end);

        os.write(seq.toString().getBytes());
        count += len;
      }
      
      if(isSnippet) {
        os.write("</body></html>".getBytes());
      }
      
      os.flush();
    } catch (IOException e) {
      LOG6.error("Could not write local clip info", e);
    } finally {
      if(os != null) {
        try {
          os.close();
        } catch(IOException e) {}
      }
    }
  }

  @Override
  public void prepare() throws IOException {
    File f = getLocalFile(clipKey);
    // If the file does not exist, delete returns false, so prepare throws.
    if(!f.delete()) {
      throw new IOException("could not delete file");
    }
  }
  
}
