package ocr2;

/**
 * Result of saving the OCR note (OcrNoteSaver.saveNote): onSuccess with the saved note's guid,
 * onFail when the note could not be saved.
 */
public interface SaveCallback {
    void onSuccess(String noteGuid);

    void onFail();
}
