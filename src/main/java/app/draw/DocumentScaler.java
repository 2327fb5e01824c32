/*
 * Computes a document's content scale factor from the screen density and stores it on the
 * document. The density is adjusted either by a zoom source or by a fixed divisor and multiplier
 * pair.
 */
package app.draw;

import android.content.res.Resources;

import com.evernote.skitchkit.models.SkitchDomDocument;

import h9.ZoomSource;

public class DocumentScaler {

  private Float scaleDivisor;

  private Float scaleMultiplier;
  
  private ZoomSource zoomSource;
  
  private Resources resources;


  
  public DocumentScaler(Resources resources, Float scaleDivisor, Float scaleMultiplier) {
    if(resources == null)throw new IllegalArgumentException("Can not give null resources");
    this.resources = resources;
    this.scaleDivisor = scaleDivisor;
    this.scaleMultiplier = scaleMultiplier;
  }

  
  public DocumentScaler(Resources resources, ZoomSource zoomSource) {
    if(resources == null)throw new IllegalArgumentException("Can not give null resources");
    this.resources = resources;
    this.zoomSource = zoomSource;
  }



  public void applyContentScale(SkitchDomDocument document) {
    float cs = resources.getDisplayMetrics().density;
    // The zoom source takes precedence over the divisor pair; e.g. density 2 with zoom 2 gives 2 *
    // (0.5 * 1.6) = 1.6. With neither set, the factor is the bare density.
    if(zoomSource != null){
      cs *= (1/zoomSource.getZoomLevel() * 1.6f);
    } else if (scaleDivisor != null) {
      cs *= (1/scaleDivisor * scaleMultiplier);
    }

    document.setContentScaleFactor(cs);     
}



}
