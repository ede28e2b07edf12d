package rentabex.verify.sdk.model

import android.nfc.tech.IsoDep

/** The chip the NFC screen talks to, from its discovery until the read ends. */
object TagProvider {
    private var tag: IsoDep? = null

    fun setTag(isoDep: IsoDep) {
        tag = isoDep
    }

    fun getTag(): IsoDep? = tag

    fun closeTag() {
        try {
            tag?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Cleared even if close throws, so getTag gives null until the next setTag.
        tag = null
    }
}
