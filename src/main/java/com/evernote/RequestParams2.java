/*
 * Mutable holder of an optional name and a map of extra values.
 */
package com.evernote;

import java.util.HashMap;
import java.util.Map;

public class RequestParams2 {
    public String name = null;

    public Map<String, Object> extras = new HashMap<String, Object>();

    public RequestParams2() {
    }
}
