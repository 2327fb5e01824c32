// Stand-in for svg-android's SVGBuilder (com.larvalabs.svgandroid; not served by a registry): reads
// an SVG document from a raw resource and builds it into an SVG. Parsing and drawing are handed on
// to AndroidSVG (com.caverock:androidsvg-aar), which the build already has.
package com.larvalabs.svgandroid;

import android.content.res.Resources;

import com.caverock.androidsvg.SVGParseException;

public class SVGBuilder {

    private Resources resources;
    private int resId;

    public SVGBuilder readFromResource(Resources resources, int resId) {
        this.resources = resources;
        this.resId = resId;
        return this;
    }

    /** Parses the document read and renders it; a document that does not parse throws. */
    public SVG build() {
        try {
            return new SVG(com.caverock.androidsvg.SVG.getFromResource(resources, resId));
        } catch (SVGParseException e) {
            throw new IllegalArgumentException("SVG resource " + resId + " could not be parsed", e);
        }
    }
}
