/*
 * Fixed annotation colors, each holding a packed ARGB int. Eight opaque base colors are paired
 * with highlighter versions that keep the same RGB but use a lower alpha byte.
 */
package app.draw;

public enum AnnotationColor {

  YELLOW (0xFFFFF700),
  ORANGE (0xFFFF8017), 
  GREEN  (0xFF00E800), 
  BLUE   (0xFF1977FF),
  PINK   (0xFFFC0C59), 
  RED    (0xFFFF0000),
  WHITE  (0xFFFFFFFF), 
  BLACK  (0xFF000000),
  HIGHLIGHTER_YELLOW (0x66FFF700),
  HIGHLIGHTER_ORANGE (0x66FF8017),
  HIGHLIGHTER_GREEN (0x6600E800),
  HIGHLIGHTER_BLUE (0x661977FF),
  HIGHLIGHTER_PINK (0x66FC0C59),
  HIGHLIGHTER_RED (0x66FF0000),
  HIGHLIGHTER_WHITE (0x66FFFFFF),
  HIGHLIGHTER_BLACK (0x66000000);
  
  

  
  private final int argb;

  AnnotationColor(int argb) {
    this.argb=argb;
  }
  
  public int argb() {
    return argb;
  }
  
  /**
   * Maps a base color to its highlighter twin. A highlighter color falls to the default branch and
   * returns itself.
   */
  public AnnotationColor getHighlighterColor() {
    switch(this) {
      case YELLOW : return HIGHLIGHTER_YELLOW;
      case ORANGE : return HIGHLIGHTER_ORANGE;
      case GREEN  : return HIGHLIGHTER_GREEN;
      case BLUE   : return HIGHLIGHTER_BLUE;
      case PINK   : return HIGHLIGHTER_PINK;
      case RED    : return HIGHLIGHTER_RED;
      case WHITE  : return HIGHLIGHTER_WHITE;
      case BLACK  : return HIGHLIGHTER_BLACK;
      default: return this;
    }
  }

  /**
   * Masks off the alpha byte, so the color becomes fully transparent; e.g. 0x66FF0000 becomes
   * 0x00FF0000.
   */
  public int zeroedArgb() {
    return  argb & 0xFFFFFF;
  }
  

        

}
