// Stand-in for skitchkit's SkitchDocumentSerializer (com.evernote.skitchkit.models.serialization):
// writes a multi-page markup document as JSON text: {"pages":[{"frame":{..},"nodes":[{"type":..,..}]}]}.
package com.evernote.skitchkit.models.serialization;

import com.evernote.skitchkit.models.SkitchDomArrow;
import com.evernote.skitchkit.models.SkitchDomBitmap;
import com.evernote.skitchkit.models.SkitchDomColor;
import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomEllipse;
import com.evernote.skitchkit.models.SkitchDomLine;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.SkitchDomPolygon;
import com.evernote.skitchkit.models.SkitchDomRect;
import com.evernote.skitchkit.models.SkitchDomStamp;
import com.evernote.skitchkit.models.SkitchDomText;
import com.evernote.skitchkit.models.SkitchDomVector;
import com.evernote.skitchkit.models.SkitchMultipageDomDocument;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SkitchDocumentSerializer {

    public String serialize(SkitchMultipageDomDocument document) {
        try {
            JSONArray pages = new JSONArray();
            for (int i = 0; i < document.getNumberOfPages(); i++) {
                SkitchDomDocument page = document.getPage(i);
                JSONObject json = new JSONObject();
                json.put("frame", rect(page.getFrame()));
                JSONArray nodes = new JSONArray();
                for (SkitchDomNode node : page.getNodes()) {
                    nodes.put(node(node));
                }
                json.put("nodes", nodes);
                pages.put(json);
            }
            return new JSONObject().put("pages", pages).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject node(SkitchDomNode node) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("guid", node.getGuid().toString());
        if (node instanceof SkitchDomVector) {
            SkitchDomVector vector = (SkitchDomVector) node;
            json.put("type", node instanceof SkitchDomArrow ? "arrow" : node instanceof SkitchDomLine ? "line"
                    : node instanceof SkitchDomEllipse ? "ellipse" : node instanceof SkitchDomPolygon ? "polygon" : "vector");
            json.put("path", vector.getPath());
            json.put("strokeColor", color(vector.getStrokeColor()));
            json.put("fillColor", color(vector.getFillColor()));
            json.put("lineWidth", (double) vector.getLineWidth());
        } else if (node instanceof SkitchDomText) {
            SkitchDomText text = (SkitchDomText) node;
            json.put("type", "text");
            json.put("text", text.getText());
            json.put("x", (double) text.getOrigin().getX());
            json.put("y", (double) text.getOrigin().getY());
            json.put("fontSize", (double) text.getFont().getSize());
            json.put("textStyle", text.getTextStyle().name());
            json.put("strokeColor", color(text.getStrokeColor()));
            json.put("fillColor", color(text.getFillColor()));
        } else if (node instanceof SkitchDomStamp) {
            json.put("type", "stamp");
            json.put("frame", rect(((SkitchDomStamp) node).getFrame()));
        } else if (node instanceof SkitchDomBitmap) {
            json.put("type", "bitmap");
            json.put("uri", ((SkitchDomBitmap) node).getUri());
        } else {
            json.put("type", "node");
        }
        return json;
    }

    private static Object color(SkitchDomColor color) {
        return color == null ? JSONObject.NULL : String.format("#%08X", color.argb());
    }

    private static JSONObject rect(SkitchDomRect rect) throws JSONException {
        return new JSONObject().put("x", (double) rect.getX()).put("y", (double) rect.getY())
                .put("width", (double) rect.getWidth()).put("height", (double) rect.getHeight());
    }
}
