/*
 * Contract for an editor that builds note content and records a CE version.
 */
package com.evernote.note.composer.richtext.ce;

public interface CeEditor {
    String buildContent(boolean isHtml, boolean stripGWebInfo, boolean stripMinitmlAlternative);
    void setCEVersion(String version);
}
