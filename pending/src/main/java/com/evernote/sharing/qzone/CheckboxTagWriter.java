package com.evernote.sharing.qzone;

import com.evernote.markup.ElementViewAdder;
import com.evernote.markup.JsEvent;
import com.evernote.markup.JsRequest;
import com.evernote.markup.RangeRequester;

import app.helper.ValueBuilders;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;

/**
 * Writes each to-do item as an HTML checkbox input.
 */
public class CheckboxTagWriter extends ElementViewAdder {

    public CheckboxTagWriter(JsEvent jsEvent, RangeRequester rangeRequester) {
        super(jsEvent, rangeRequester);
    }

    @Override
    public void writeElement(Writer writer, Map<String, String> attributes) throws IOException {
        JsRequest jsRequest = new JsRequest(writer);
        jsRequest.startTag("input");
        jsRequest.attribute("name", ValueBuilders.newBuilderFrom("todo-").append(todoIndex).toString());
        jsRequest.attribute("type", "checkbox");
        todoIndex++;
        // Only the exact string "true" checks the box; a missing or different value leaves it
        // unchecked.
        if ("true".equals(attributes.get("checked"))) {
            jsRequest.attribute("checked", "checked");
        }

        jsRequest.endTag("input");
    }
}
