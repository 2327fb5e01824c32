// Stand-in for the QQ open SDK's JSON helper: the response text of a QQ request read as a JSON object.
package openutil;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonParser {

    private JsonParser() {
    }

    public static JSONObject parseJson(String response) throws JSONException {
        return new JSONObject(response);
    }
}
