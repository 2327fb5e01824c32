package ink;

import android.content.Context;
import android.net.Uri;

import com.evernote.eninkcontrol.persistence.InkSignatureInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signature that marks a resource as a handwriting (ink) image: the JSON that the ink control
 * records beside the image it saved, kept with the resource (column ink_signature).
 */
public class InkSignature {

    private final JSONObject json;

    public InkSignature(JSONObject json) {
        this.json = json;
    }

    /** The signature of the ink image saved at uri (a file uri), or null when the image has none. */
    public static InkSignature compute(Context context, Uri uri, String mime) {
        if (uri == null || uri.getPath() == null || !"file".equals(uri.getScheme())) {
            return null;
        }
        InkSignatureInfo info = InkSignatureInfo.load(context, uri.getLastPathSegment(), uri.getPath());
        return info == null ? null : new InkSignature(info.toSignature());
    }

    /** The signature of an attachment that the editor reports by its href and mime; only images carry one. */
    public static InkSignature parse(Context context, Uri uri, String mime) {
        if (mime == null || !mime.startsWith("image/")) {
            return null;
        }
        return compute(context, uri, mime);
    }

    /** True for ink drawn with the Huawei pen. */
    public boolean isHuawei() {
        return json.optBoolean("huawei");
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject(json.toString());
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
