package com.evernote.android.multishotcamera.magic.zxing.decode;

import androidx.annotation.Nullable;

import com.google.zxing.BarcodeFormat;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The barcode formats the QR / barcode scanner decodes, in groups by kind, and the parsing of the
 * formats a caller asks for (SimpleScanActivity's "extra_scan_formats").
 */
public final class SimpleDecodeFormatManager {

    /** Retail product codes. */
    public static final Set<BarcodeFormat> PRODUCT_FORMATS = Collections.unmodifiableSet(EnumSet.of(
            BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8,
            BarcodeFormat.RSS_14, BarcodeFormat.RSS_EXPANDED));
    /** The other one-dimensional codes. */
    public static final Set<BarcodeFormat> INDUSTRIAL_FORMATS = Collections.unmodifiableSet(EnumSet.of(
            BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODE_128, BarcodeFormat.ITF,
            BarcodeFormat.CODABAR));
    public static final Set<BarcodeFormat> QR_CODE_FORMATS = Collections.unmodifiableSet(EnumSet.of(BarcodeFormat.QR_CODE));
    public static final Set<BarcodeFormat> DATA_MATRIX_FORMATS = Collections.unmodifiableSet(EnumSet.of(BarcodeFormat.DATA_MATRIX));
    public static final Set<BarcodeFormat> AZTEC_FORMATS = Collections.unmodifiableSet(EnumSet.of(BarcodeFormat.AZTEC));
    public static final Set<BarcodeFormat> PDF417_FORMATS = Collections.unmodifiableSet(EnumSet.of(BarcodeFormat.PDF_417));

    private static final Map<String, Set<BarcodeFormat>> FORMATS_FOR_MODE = new HashMap<>();

    static {
        Set<BarcodeFormat> oneDimensional = EnumSet.copyOf(PRODUCT_FORMATS);
        oneDimensional.addAll(INDUSTRIAL_FORMATS);
        FORMATS_FOR_MODE.put("ONE_D_MODE", Collections.unmodifiableSet(oneDimensional));
        FORMATS_FOR_MODE.put("PRODUCT_MODE", PRODUCT_FORMATS);
        FORMATS_FOR_MODE.put("QR_CODE_MODE", QR_CODE_FORMATS);
        FORMATS_FOR_MODE.put("DATA_MATRIX_MODE", DATA_MATRIX_FORMATS);
        FORMATS_FOR_MODE.put("AZTEC_MODE", AZTEC_FORMATS);
        FORMATS_FOR_MODE.put("PDF417_MODE", PDF417_FORMATS);
    }

    private SimpleDecodeFormatManager() {
    }

    /**
     * @param scanFormats names of {@link BarcodeFormat} constants; when given, exactly these
     * @param scanMode    else a group: ONE_D_MODE, PRODUCT_MODE, QR_CODE_MODE, DATA_MATRIX_MODE,
     *                    AZTEC_MODE or PDF417_MODE
     * @return the formats, or null when neither names any (the decoder then tries every group)
     * @throws IllegalArgumentException for a name that is no barcode format
     */
    @Nullable
    public static Set<BarcodeFormat> parseDecodeFormats(@Nullable Iterable<String> scanFormats, @Nullable String scanMode) {
        if (scanFormats != null) {
            Set<BarcodeFormat> formats = EnumSet.noneOf(BarcodeFormat.class);
            for (String format : scanFormats) {
                formats.add(BarcodeFormat.valueOf(format));
            }
            return formats;
        }
        if (scanMode != null) {
            return FORMATS_FOR_MODE.get(scanMode);
        }
        return null;
    }
}
