package daltetro.render;

/**
 * A target the Daltetro markup is drawn into (DaltetroPdfRenderer draws into a PDF page canvas). setEnabled asks the
 * sink to switch its drawing on or off; a sink that always draws (the PDF renderer) ignores it.
 */
public interface RenderSink {

    void setEnabled(boolean enabled);
}
