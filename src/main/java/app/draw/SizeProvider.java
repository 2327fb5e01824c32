/*
 * Size lookups for drawing tools by SizeLevel, plus the default stamp rectangle.
 */
package app.draw;

import com.evernote.skitchkit.models.SkitchDomRect;

public interface SizeProvider {

  public float getTextSize(SizeLevel size);
  
  public float getToolArrowSize(SizeLevel size);
  
  public float getLineWidth(SizeLevel size);

  public SkitchDomRect getStampRect();
}
