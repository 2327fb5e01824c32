package daltetro.export;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;

import com.evernote.skitchkit.models.SkitchDomDocument;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;

import daltetro.pdf.DaltetroPdfRenderer;
import daltetro.pdf.ExportContext;
import logging2.Logger2;

/**
 * Draws a plan's markup onto the PDF the stamper writes: each page of the markup that has elements goes onto the
 * PDF page of the same number (over its content), through a DaltetroPdfRenderer. Markup pages beyond the PDF's
 * pages are left out (and logged).
 */
public class MultipageExporter implements Runnable {

    private static final Logger2 LOGGER = Logger2.forClass(MultipageExporter.class);

    private final PdfStamper writer;
    private final ExportPlan plan;
    private final Resources resources;
    private final Context context;
    private final Uri inputPdf;
    private final String outputPdf;

    public MultipageExporter(PdfStamper writer, ExportPlan plan, Resources resources, Context context, Uri inputPdf,
            String outputPdf) {
        this.writer = writer;
        this.plan = plan;
        this.resources = resources != null ? resources : context.getResources();
        this.context = context;
        this.inputPdf = inputPdf;
        this.outputPdf = outputPdf;
    }

    @Override
    public void run() {
        PdfReader reader = writer.getReader();
        DaltetroPdfRenderer renderer = new DaltetroPdfRenderer(new ExportContext(writer, reader, null, resources));
        int pdfPages = reader.getNumberOfPages();
        int drawn = 0;
        for (int i = 0; i < plan.getPageCount(); i++) {
            SkitchDomDocument drawing = plan.getPageDrawing(i);
            if (drawing == null) {
                continue;
            }
            if (i >= pdfPages) {
                LOGGER.warn("markup of page " + (i + 1) + " has no page in " + inputPdf + " (" + pdfPages + " pages)", null);
                continue;
            }
            renderer.render(drawing, i + 1);
            drawn++;
        }
        LOGGER.info("exported markup of " + drawn + " pages of " + inputPdf + " for " + outputPdf, null);
    }
}
