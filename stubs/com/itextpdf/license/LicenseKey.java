// Stand-in for iText's licence-key loader (com.itextpdf.license, part of the commercial iText licence, not served):
// there is no licence to check a key against, so every key is refused.
package com.itextpdf.license;

import java.io.IOException;
import java.io.InputStream;

public final class LicenseKey {

    private LicenseKey() {
    }

    /** Refuses the key file: no iText licence can be confirmed here. */
    public static void loadLicenseFile(InputStream licenseFile) throws IOException {
        licenseFile.close();
        throw new IOException("iText licence key refused");
    }
}
