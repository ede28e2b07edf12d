package app.cardreader

import android.graphics.Bitmap

/** What the screens of one verification share besides the scan session: the cropped face, consent, errors. */
object AppSingleton {
    /** The face cropped from the document's front, uploaded as the OCR face image. */
    var faceBitmap: Bitmap? = null
    /**
     * All values keep their contents for the process until overwritten.
     */
    var errorMessage: String? = null
    var errorCode: String? = null
    var consentData: String? = null
    var consentTimestamp: String? = null

    /**
     * Returns the object itself, for callers written against getInstance.
     */
    fun getInstance(): AppSingleton = this
}
