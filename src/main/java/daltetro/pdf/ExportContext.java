/*
 * Carries the stamper, reader and resources for one export into DaltetroPdfRenderer's constructor.
 * The iText document is stored but no getter returns it, and every value is kept exactly as
 * passed.
 */
package daltetro.pdf;

import android.content.res.Resources;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;

public class ExportContext {
    private PdfStamper writer;
    private PdfReader reader;
    private com.itextpdf.text.Document document;
    private Resources resources;

    public ExportContext(PdfStamper writer, PdfReader reader, com.itextpdf.text.Document document, Resources resources) {
        this.writer = writer;
        this.reader = reader;
        this.document = document;
        this.resources = resources;
    }

    public PdfStamper getWriter() {
        return writer;
    }

    public PdfReader getReader() {
        return reader;
    }

    public Resources getResources() {
        return resources;
    }
}
