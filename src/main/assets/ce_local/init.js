// The note editor page's settings, read by RichTextComposerCe.buildContent and ReviewComposer, which fill in each
// ${...} value as JavaScript before the script runs in the page. The modern editor is then set up with EN.setup(...)
// as CEInitHelper builds it from the note.
var ceSettings = {
    mutationObserver: ${mutationObserver},
    phoneNumber: "${phoneNumber}",
    ceDebug: ${ceDebug},
    trackStateChanges: ${trackStateChanges},
    trackValueChanges: ${trackValueChanges},
    trackEnabledChanges: ${trackEnabledChanges},
    locale: ${locale},
    richlinkEnabled: ${richlinkEnabled},
    outlineModeEnabled: ${outlineModeEnabled}
};
