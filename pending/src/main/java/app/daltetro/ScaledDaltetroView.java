package app.daltetro;

import android.content.Context;

import com.evernote.skitchkit.models.SkitchDomRect;

import app.draw.CompactSizeProvider;
import k9.Stamp;
import p9.DocumentView;

public class ScaledDaltetroView extends BaseDaltetroView {
   /**
    * Transient, so Java serialization skips it; a deserialized view has null here and uses 0.66
    * until setMultiDaltetroView is called.
    */
   private transient DocumentView multiDaltetroView;

   public ScaledDaltetroView(Context context, DocumentView multiDaltetroView) {
      super(context);
      this.multiDaltetroView = multiDaltetroView;
      this.setResourceFactory(new CompactSizeProvider(context));
   }

   @Override
   public float getMatrixAdjustedFontSize() {
      // With no view attached, font size 20 becomes 20 × 0.66 = 13.2.
      float fontSize = super.getFontSize();
      return this.getScaleFactor() * fontSize;
   }

   @Override
   public float getMatrixAdjustedLineWidth() {
      float lineWidth = super.getLineWidth();
      return this.getScaleFactor() * lineWidth;
   }

   @Override
   public SkitchDomRect getMatrixAdjustedStampSize(Stamp stamp) {
      SkitchDomRect stampSize = super.getStampSize(stamp);
      float height = stampSize.getHeight();
      // Both sides use the same factor, keeping the aspect ratio: 100×50 at 0.66 becomes 66×33.
      stampSize.setHeight(this.getScaleFactor() * height);
      float width = stampSize.getWidth();
      stampSize.setWidth(this.getScaleFactor() * width);
      return stampSize;
   }

   @Override
   public float getMatrixAdjustedToolArrowSize() {
      float toolArrowSize = super.getToolArrowSize();
      return this.getScaleFactor() * toolArrowSize;
   }

   public DocumentView getMultiDaltetroView() {
      return this.multiDaltetroView;
   }

   // Falls back to a fixed scale when no multi-daltetro view is attached.
   @Override
   public float getScaleFactor() {
      DocumentView multiDaltetroView = this.multiDaltetroView;
      // Only the daltetro view at index 0 sets the scale, so every page is sized by the first one's
      // zoom.
      return multiDaltetroView != null?multiDaltetroView.getDaltetroView(0).getScale():0.66F;
   }

   public void setMultiDaltetroView(DocumentView multiDaltetroView) {
      this.multiDaltetroView = multiDaltetroView;
   }

   @Override
   public void setupFromContext(Context context) {
      super.setupFromContext(context);
      // Set after the super call so the compact provider is the one in place once setup returns.
      this.setResourceFactory(new CompactSizeProvider(context));
   }
}
