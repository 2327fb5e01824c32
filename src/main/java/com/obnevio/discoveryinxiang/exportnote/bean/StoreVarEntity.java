/*
 * A Gson-mapped pair of id lists whose serialized names, lineList and annotateList, match the keys
 * NoteHtmlExporter writes into its id map; removeSyncedEntries reads them to skip entries already
 * exported.
 */
package com.obnevio.discoveryinxiang.exportnote.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StoreVarEntity {
    @SerializedName("lineList")
    private List<String> lineList;
    @SerializedName("annotateList")
    private List<String> annotateList;

    public List<String> getAnnotateList() {
        return annotateList;
    }

    public List<String> getLineList() {
        return lineList;
    }


    public void setAnnotateList(List<String> annotateList) {
        this.annotateList = annotateList;
    }

    public void setLineList(List<String> lineList) {
        this.lineList = lineList;
    }
}
