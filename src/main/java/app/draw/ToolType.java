/*
 * Names each drawing tool and pairs it with a lowercase string. toString returns that string and
 * fromString maps it back to the tool.
 */
package app.draw;

public enum ToolType {
  PEN               ("pen"), 
  MARKER            ("marker"), 
  LINE              ("line"), 
  ARROW             ("arrow"), 
  CIRCLE            ("circle"), 
  RECTANGLE         ("rectangle"), 
  TEXT              ("text"), 
  CUTTER            ("cutter"), 
  CROP              ("crop"),
  PIXELATOR         ("pixelator"),
  ROUND_RECT        ("round_rect"),
  PAN               ("pan"),
  STAMP             ("stamp");
  
  private String mStringRepresentation;

  private ToolType(String stringRepresentation) {
    this.mStringRepresentation = stringRepresentation;
  } 
  @Override
  public String toString() {
    return mStringRepresentation;
  }
  /**
   * Checks for an exact, case-sensitive match against each tool string in turn. An unknown string
   * returns null, so callers must check the result. A null argument throws NullPointerException
   * from text.equals.
   */
  public static ToolType fromString(String text) {
    if (text.equals("pen"))   return PEN;
    else if (text.equals("marker"))  return MARKER;
    else if (text.equals("line"))  return LINE;
    else if (text.equals("arrow"))  return ARROW;
    else if (text.equals("circle"))  return CIRCLE;
    else if (text.equals("rectangle"))  return RECTANGLE;
    else if (text.equals("text"))  return TEXT;
    else if (text.equals("cutter"))  return CUTTER;
    else if (text.equals("crop"))  return CROP;
    else if (text.equals("pixelator"))  return PIXELATOR;
    else if (text.equals("round_rect"))  return ROUND_RECT;
    else if (text.equals("pan"))  return PAN;
    else if (text.equals("stamp"))  return STAMP;
    
    // Reached only when no tool string matched, e.g. "Pen" or "round-rect".
    return null;
  }      
}
