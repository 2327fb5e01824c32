/*
 * Returns the resource-based sizes multiplied by the attached document's content scale factor, or
 * by the screen density when there is no document or it has no factor. setDocument can change the
 * source between calls.
 */
package app.draw;

import android.content.Context;

import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomRect;

public class DocumentSizeProvider extends ResourceSizeProvider {

  private SkitchDomDocument document;

  public DocumentSizeProvider (Context context) {
    super(context);
  }
  
  @Override
  public float getTextSize(SizeLevel size) {
    float rawValue = super.getTextSize(size);
    return scaleValue(rawValue);
  }

  @Override
  public float getToolArrowSize(SizeLevel size) {
    float rawValue = super.getToolArrowSize(size);
    return scaleValue(rawValue);
  }

  @Override
  public float getLineWidth(SizeLevel size) {
    float rawValue = super.getLineWidth(size);
    return scaleValue(rawValue);
  }
  

  
  @Override
  public SkitchDomRect getStampRect() {
    // The stamp stays square because the height is set from the scaled width.
    SkitchDomRect r = super.getStampRect();
    float width = scaleValue(r.getWidth());
    r.setWidth(width);
    r.setHeight(width);
    return r;
  }

  /**
   * Example: a raw value of 10 with a content scale factor of 1.6 gives 16; with no factor at
   * density 3 it gives 30.
   */
  protected float scaleValue(float rawValue) {
    float density = resources.getDisplayMetrics().density;
    if(document != null && document.getContentScaleFactor() != null) {
      return rawValue * document.getContentScaleFactor();      
    } else {
      return rawValue * density;
    }  
  }



  public void setDocument(SkitchDomDocument document) {
    this.document = document;
  }

}
