package daltetro.pdf;

import com.evernote.skitchkit.models.SkitchMultipageDomDocument;
import com.evernote.skitchkit.models.serialization.SkitchDocumentSerializer;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfIndirectReference;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfNumber;
import com.itextpdf.text.pdf.PdfStamper;
import com.itextpdf.text.pdf.y2_2;

import java.io.IOException;
import java.security.InvalidParameterException;

/**
 * Embeds the serialized Daltetro document in the PDF and links it from the catalog through an info
 * dictionary.
 */
public class DaltetroMetadataWriter {
    public void write(SkitchMultipageDomDocument document, PdfStamper writer) throws IOException, InvalidParameterException {
        PdfDictionary catalog = writer.e().k();
        Object dictionaryField = PdfDictionary.e;
        Object nameField = PdfName.e;
        PdfName type = new PdfName("DaltetroInfo", true);
        PdfDictionary info = new PdfDictionary();

        info.B(PdfName.k6, type);
        // OriginalPdfSize records this value before any Daltetro objects are written.
        long origSize = writer.e().n();
        PdfNumber pdfSize = new PdfNumber(origSize);
        // Both references are reserved before writing, so the info dictionary can point at the
        // document and the catalog at the info dictionary.
        PdfIndirectReference daltetroRef = writer.g().N();
        PdfName daltetroDomKey = new PdfName("DaltetroDom", true);
        String metadata = new SkitchDocumentSerializer().serialize(document);
        // getBytes uses the platform default charset.
        y2_2 daltetroText = new y2_2(metadata.getBytes());
        // Store the original size and a reference to the serialized document in the info dictionary.
        info.B(new PdfName("OriginalPdfSize", true), pdfSize);
        info.B(daltetroDomKey, daltetroRef);
        // Create reference to the info dictionary.
        PdfIndirectReference info_ref = writer.g().N();
        // Write reference to metadata into to catalog.
        catalog.B(new PdfName("XXDaltetro", true), info_ref);
        // Write serialized document and info dictionary.
        writer.g().v(daltetroText, daltetroRef);
        // The catalog is written last, after both objects it now points to.
        writer.g().v(info, info_ref);
        // Write updated catalog object.
        writer.g().v(catalog, catalog.g());
    }
}
