// Stand-in for the ink control's InkSignatureInfo (com.evernote.eninkcontrol.persistence): what the ink
// control records of an ink image it saved (in a file beside the image, <image>.sig, as JSON): its
// guid, whether it is signed and whether it came from the Huawei pen.
package com.evernote.eninkcontrol.persistence;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class InkSignatureInfo {

    public final String guid;
    public final boolean signed;
    public final boolean huawei;

    public InkSignatureInfo(String guid, boolean signed, boolean huawei) {
        this.guid = guid;
        this.signed = signed;
        this.huawei = huawei;
    }

    /** The info saved beside the image at filePath, or null when there is none. */
    public static InkSignatureInfo load(Context context, String guid, String filePath) {
        File file = new File(filePath + ".sig");
        if (!file.isFile()) {
            return null;
        }
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            JSONObject json = new JSONObject(new String(bytes, 0, read, StandardCharsets.UTF_8));
            return new InkSignatureInfo(json.optString("guid", guid), json.optBoolean("signed"), json.optBoolean("huawei"));
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    public void save(String filePath) throws IOException {
        try (FileOutputStream out = new FileOutputStream(filePath + ".sig")) {
            out.write(toSignature().toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The signature as stored with the resource. */
    public JSONObject toSignature() {
        try {
            return new JSONObject().put("guid", guid).put("signed", signed).put("huawei", huawei);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
