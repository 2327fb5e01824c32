/*
 * Writes the attributes of an image tag for one resource, found by hash through the provider,
 * which must be a ResourceResolver because both lookups cast to it. It writes the class attribute
 * first, then width and height only when the configured size matches the resource's stored
 * dimensions, then the remaining dynamic attributes. Those come first in attributeOrder, then in
 * the map's own order, with each key written at most once and reserved names skipped.
 */
package com.evernote.android.edam;

import com.evernote.database.type.Resource;

import logging2.Logger2;

import html.BaseTagWriter;
import html.Dimensions;
import html.HtmlAttributeWriter;
import html.ResourceProvider;
import html.ResourceRenderer;

import java.io.IOException;
import java.io.Writer;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Writes the attributes of the <code>&lt;img&gt;</code> tag for an image resource.
 */
public class ImageResourceTagWriter extends BaseTagWriter {
    private static final Logger2 logger = Logger2.forClass(ImageResourceTagWriter.class);

    /**
     * Reserved names are never written by the generic loops: class, width and height are handled
     * explicitly above them, and hash and type are never written at all.
     */
    private static Set<String> excludedAttributes = new HashSet<>();
    private static Set<String> reservedAttributes = new HashSet<>();
    static {
        excludedAttributes.add("hash");
        excludedAttributes.add("type");
        reservedAttributes.add("class");
        reservedAttributes.addAll(excludedAttributes);
        reservedAttributes.add("width");
        reservedAttributes.add("height");
    }

    protected final Dimensions size;

    public ImageResourceTagWriter(ResourceProvider resourceProvider, ResourceRenderer resourceRenderer, Dimensions size) {
      super(resourceProvider, resourceRenderer);
      this.size = size;
    }

    @Override
    protected void writeImageResourceTag(Writer output, String hash, List<String> attributeOrder,
                                        Map<String, String> dynamicAttributes, String className) throws IOException {
      logger.debug("writeImageResourceTagAttributes()", null);

      HtmlAttributeWriter attrWriter = new HtmlAttributeWriter(output);
      // This aliases the shared static set, so the loops below work on a copy; adding to this set
      // directly would change reservedAttributes for every later call.
      Set<String> excluded = reservedAttributes;

      // An unknown hash returns before anything is written, so the tag gets no attributes at all.
      Resource res = ((ResourceResolver)resourceProvider).getResource(hash);
      if (res == null) {
        return;
      }

      //
      // Add class attribute.
      //
      String customClass = null;
      // Ink images get "ink-img" and never the long-clickable class; every other image gets
      // "pretty-img long-clickable".
      if (res.mInkSignature == null) {
        customClass = "pretty-img long-clickable";
      } else {
        customClass = "ink-img";
      }
      // The caller's long-clickable is removed so only customClass decides it; for example "note
      // long-clickable" with a non-ink image becomes "note  pretty-img long-clickable".
      if(className != null && className.length() > 0) {
        attrWriter.writeAttribute("class", className.replace("long-clickable", "") + " " + customClass);
      } else {
        attrWriter.writeAttribute("class", customClass);
      }

      //
      // Width and height are only written when the requested size
      // matches the actual image.
      //
      Dimensions dims = ((ResourceResolver)this.getResourceProvider()).getDimensions(hash);
      // The width and height values come from the caller's dynamic attributes, not from the
      // resource's own dimensions.
      if (size != null && size.matches(dims)) {
          if (dynamicAttributes.containsKey("width")) {
              attrWriter.writeAttribute("width", dynamicAttributes.get("width"));
          }

          if (dynamicAttributes.containsKey("height")) {
              attrWriter.writeAttribute("height", dynamicAttributes.get("height"));
          }
      }

      //
      // Add other attributes.
      //
      Set<String> written = new HashSet<>(excluded);
      for (String key : attributeOrder) {
        // Set.add returns false for reserved keys and for keys already written, so a duplicate in
        // attributeOrder is skipped, and order entries missing from the map are ignored.
        if (dynamicAttributes.containsKey(key) && written.add(key)) {
          attrWriter.writeAttribute(key, dynamicAttributes.get(key));
        }
      }
      for (Map.Entry<String,String> pair : dynamicAttributes.entrySet()) {
        // Attributes not named in the order list come out in the map's iteration order.
        if (written.add(pair.getKey())) {
          attrWriter.writeAttribute(pair.getKey(), pair.getValue()); 
        }
      }
    }
}
