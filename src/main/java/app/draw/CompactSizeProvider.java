/*
 * Scales the text, arrow and line sizes of the resource-based provider by 0.66, and fixes the
 * stamp to a square with a side of 66.
 */
package app.draw;

import android.content.Context;

import com.evernote.skitchkit.models.SkitchDomRect;

public class CompactSizeProvider extends ResourceSizeProvider{
  public CompactSizeProvider(Context context) {
    super(context);
  }

  @Override
  public float getTextSize(SizeLevel size) {
    return super.getTextSize(size) * 0.66f;
  }

  @Override
  public float getToolArrowSize(SizeLevel size) {
    return super.getToolArrowSize(size) * 0.66f;
  }

  @Override
  public float getLineWidth(SizeLevel size) {
    return super.getLineWidth(size) * 0.66f;
  }

  @Override
  public SkitchDomRect getStampRect() {
    // Ignores the resource stamp size: the side is always 100 * 0.66 = 66, not the scaled resource
    // dimension.
    final float value = 100 * 0.66f;
    SkitchDomRect r = super.getStampRect();
    r.setWidth(value);
    r.setHeight(value);
    return r;
  }  
}
