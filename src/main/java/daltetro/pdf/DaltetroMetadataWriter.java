package daltetro.pdf;

import com.evernote.skitchkit.models.SkitchMultipageDomDocument;
import com.evernote.skitchkit.models.serialization.SkitchDocumentSerializer;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfIndirectReference;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfNumber;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.PdfObject;
import com.itextpdf.text.pdf.PdfString;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidParameterException;

/**
 * Embeds the serialized Daltetro document in the PDF and links it from the catalog through an info
 * dictionary.
 */
public class DaltetroMetadataWriter {
    public void write(SkitchMultipageDomDocument document, PdfStamper writer) throws IOException, InvalidParameterException {
        PdfDictionary catalog = writer.getReader().getCatalog();
        Object dictionaryField = PdfObject.DICTIONARY;
        Object nameField = PdfObject.NAME;
        PdfName type = new PdfName("DaltetroInfo", true);
        PdfDictionary info = new PdfDictionary();

        info.put(PdfName.TYPE, type);
        // OriginalPdfSize records this value before any Daltetro objects are written.
        long origSize = writer.getReader().getFileLength();
        PdfNumber pdfSize = new PdfNumber(origSize);
        // Both references are reserved before writing, so the info dictionary can point at the
        // document and the catalog at the info dictionary.
        PdfIndirectReference daltetroRef = writer.getWriter().getPdfIndirectReference();
        PdfName daltetroDomKey = new PdfName("DaltetroDom", true);
        String metadata = new SkitchDocumentSerializer().serialize(document);
        // getBytes uses UTF-8 so the encoding does not depend on the platform.
        PdfString daltetroText = new PdfString(metadata.getBytes(StandardCharsets.UTF_8));
        // Store the original size and a reference to the serialized document in the info dictionary.
        info.put(new PdfName("OriginalPdfSize", true), pdfSize);
        info.put(daltetroDomKey, daltetroRef);
        // Create reference to the info dictionary.
        PdfIndirectReference info_ref = writer.getWriter().getPdfIndirectReference();
        // Write reference to metadata into to catalog.
        catalog.put(new PdfName("XXDaltetro", true), info_ref);
        // Write serialized document and info dictionary.
        writer.getWriter().addToBody(daltetroText, daltetroRef);
        // The catalog is written last, after both objects it now points to.
        writer.getWriter().addToBody(info, info_ref);
        // Write updated catalog object.
        writer.getWriter().addToBody(catalog, catalog.getIndRef());
    }
}
