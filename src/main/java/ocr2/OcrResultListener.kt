package ocr2

import android.app.Activity
import android.content.Intent
import com.obnevio.ocr.bean.OcrImage
import java.util.ArrayList

/**
 * The OCR flow (OcrEngine) as its image recogniser and its starters see it: where recognised
 * images go, and what the next recognition is for.
 */
interface OcrResultListener {
    /** Takes the recognised images: into the target note, or saved as a new note. */
    fun deliverResults(images: ArrayList<OcrImage>?)

    fun hideLoading()

    /** Title of the note that the next results are saved as. */
    fun setPendingTitle(title: String, subtitle: String?)

    fun setFromNote(fromNote: Boolean)

    /** The note the next results go into; null saves them as a new note. */
    fun setTargetNote(note: Any?)

    fun handleWidgetIntent(intent: Intent?, activity: Activity)

    /** Recognises the image at a file or content uri. */
    fun ocrFromFilePath(resUriString: String)
}
