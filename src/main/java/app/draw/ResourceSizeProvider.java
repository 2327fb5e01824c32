/*
 * Reads drawing sizes from the app's dimension and color resources. It maps each SizeLevel to one
 * resource for text, tool arrows, lines and corner radii, and also supplies a square stamp rect
 * and a shadow style. Each getter looks its value up on every call, and the rect and style are new
 * objects each time, so callers may change them.
 */
package app.draw;

import android.content.Context;
import android.content.res.Resources;

import com.evernote.skitchkit.models.SkitchDomRect;
import com.obnevio.R;

public class ResourceSizeProvider implements SizeProvider {

  /**
   * Protected so that subclasses can read density and dimensions for their own scaling.
   */
  protected Resources resources;

  public ResourceSizeProvider(Context context) {
    this.resources = context.getResources();
  }
  
  
  /**
   * Resources.getDimension returns the value in pixels. The default branch is reached only for a
   * level not listed, and a null level throws NullPointerException at the switch.
   */
  @Override
  public float getTextSize(SizeLevel size) {
    float retval = 0;
    
    switch (size) {
    case SMALL :
      retval = resources.getDimension(R.dimen.text_small);
      break;
    case MEDIUM:
      retval = resources.getDimension(R.dimen.text_medium);
      break;
    case LARGE:
      retval = resources.getDimension(R.dimen.text_large);
      break;
    case XLARGE:
      retval = resources.getDimension(R.dimen.text_xlarge);
      break;
    case XXLARGE:
      retval = resources.getDimension(R.dimen.text_xxlarge);
      break;
    default:
      retval = resources.getDimension(R.dimen.text_medium);
    }

    return retval;
  }

  /**
   * Uses the same level-to-resource mapping as getTextSize, over the tool_arrow dimensions.
   */
  @Override
  public float getToolArrowSize(SizeLevel size) {
    float retval = 0;
    
    switch (size) {
    case SMALL :
      retval = resources.getDimension(R.dimen.tool_arrow_small);
      break;
    case MEDIUM:
      retval = resources.getDimension(R.dimen.tool_arrow_medium);
      break;
    case LARGE:
      retval = resources.getDimension(R.dimen.tool_arrow_large);
      break;
    case XLARGE:
      retval = resources.getDimension(R.dimen.tool_arrow_xlarge);
      break;
    case XXLARGE:
      retval = resources.getDimension(R.dimen.tool_arrow_xxlarge);
      break;
    default:
      retval = resources.getDimension(R.dimen.tool_arrow_medium);
    }

    return retval;
  }

  @Override
  public float getLineWidth(SizeLevel size) {
    float retval = 0;
    
    switch (size) {
    case SMALL :
      retval = resources.getDimension(R.dimen.line_small);
      break;
    case MEDIUM:
      retval = resources.getDimension(R.dimen.line_medium);
      break;
    case LARGE:
      retval = resources.getDimension(R.dimen.line_large);
      break;
    case XLARGE:
      retval = resources.getDimension(R.dimen.line_xlarge);
      break;
    case XXLARGE:
      retval = resources.getDimension(R.dimen.line_xxlarge);
      break;
    default:
      retval = resources.getDimension(R.dimen.line_medium);
    }
    
    return retval;
  }

  /**
   * The size is truncated to whole pixels before it is stored; e.g. 47.9 becomes 47.
   */
  @Override
  public SkitchDomRect getStampRect() {
    int size = (int)resources.getDimension(R.dimen.stamp_default_size);  
    SkitchDomRect rect = new SkitchDomRect();
    rect.setHeight(size);
    rect.setWidth(size);
    return rect;
  }

  /**
   * Not part of SizeProvider, so only callers that hold this class or a subclass can get corner
   * radii.
   */
  public float getCornerRadius(SizeLevel size) {
    switch (size) {
    case SMALL :
      return resources.getDimension(R.dimen.corner_radius_small);
    case MEDIUM:
      return resources.getDimension(R.dimen.corner_radius_medium);
    case LARGE:
      return resources.getDimension(R.dimen.corner_radius_large);
    case XLARGE:
      return resources.getDimension(R.dimen.corner_radius_xlarge);
    case XXLARGE:
      return resources.getDimension(R.dimen.corner_radius_xxlarge);
    default:
      return resources.getDimension(R.dimen.corner_radius_medium);
    }
    
  }

  public Resources getResources(){
	  return this.resources;
  }

  /**
   * Builds a new ShadowStyle from the shadow color, offset and radius resources.
   */
  public ShadowStyle getShadowStyle() {
    ShadowStyle shadowStyle = new ShadowStyle(); 
    shadowStyle.setColor(resources.getColor(R.color.shadow_color));
    shadowStyle.setOffset(resources.getDimension(R.dimen.shadow_offset));
    shadowStyle.setRadius(resources.getDimension(R.dimen.shadow_radius));  
    return shadowStyle;
  }
  
  


}
