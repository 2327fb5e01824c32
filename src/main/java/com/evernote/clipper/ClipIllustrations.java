/*
 * Renders vector drawable resources into PNG files and returns their bytes, together with a file
 * uri, a byte size and dimensions, packed in an Illustration. createIllustration parses the
 * resource, draws it at a pixel size converted from its dp bounds, writes the PNG into the account
 * temp directory and then reads the file back. Any failure is logged and turned into a null
 * result.
 */
package com.evernote.clipper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;

import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.AccountUtils;
import com.evernote.util.FileUtils2;

import java.io.File;
import java.io.FileOutputStream;

import logging2.Logger2;
import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SVGBuilder;

public class ClipIllustrations {
  protected static final Logger2 LOG = Logger2.forTag("ClipActivity");

  /**
   * Writes each byte as two lowercase hex digits; a negative byte is shown unsigned, so {0x0f,
   * (byte) 0xa0} gives "0fa0", and an empty array gives "".
   */
  public static String toHex(byte[] bytes) {
    StringBuilder buffer = new StringBuilder();
    for (byte b : bytes) {
      buffer.append(String.format("%02x", b));
    }
    return buffer.toString();
  }

  /**
   * Renders an svg raw resource into a png file and returns its data.
   */
  public static Illustration createIllustration(Context context, int resource) {
    FileOutputStream out = null;
    try {
      SVGBuilder loader = new SVGBuilder();
      loader.readFromResource(context.getResources(), resource);
      SVG svg = loader.build();

      // The file name comes from the resource id, so rendering the same resource again overwrites
      // the same temp file.
      File file = new File(AccountUtils.file().getTempDir(), resource + ".png");
      out = new FileOutputStream(file);
      RectF r = svg.getBounds();
      // The bounds are in dp, so the bitmap is scaled up to the screen density, while the
      // Illustration keeps the unscaled width and height.
      int width = DisplayUtils.dpToPx(r.width());
      int height = DisplayUtils.dpToPx(r.height());
      Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
      new Canvas(bitmap).drawPicture(svg.getPicture(), new Rect(0, 0, width, height));
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
      // The data must be flushed to disk before the file is read back, because the returned bytes
      // and size come from the file.
      out.flush();
      byte[] pngData = FileUtils2.readFileBytes(file).blockingGet();
      // The casts truncate, so a bound of 24.7 is stored as a width of 24.
      return new Illustration(Uri.fromFile(file), pngData, (int) file.length(), (int) (r.width()), (int) (r.height()));
    } catch (Throwable t) {
      LOG.error("error attaching illustration to draft", t);
      return null;
    } finally {
      // This runs on success and on failure, so the stream is closed even when null is returned.
      if (out != null) {
        try {
          out.close();
        } catch (Exception e) { /* Ignore */ }
      }
    }
  }

  public static class Illustration {
    public Uri uri;
    public byte[] data;
    public int size;
    public int width;
    public int height;

    public Illustration(Uri uri, byte[] data, int size, int width, int height) {
      this.uri = uri;
      this.data = data;
      this.size = size;
      this.width = width;
      this.height = height;
    }
  }
}
