package app.nfc.passport

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import org.jmrtd.lds.ImageInfo
import org.jmrtd.lds.icao.DG2File
import org.jmrtd.lds.icao.DG3File
import org.jmrtd.lds.icao.DG5File
import org.jmrtd.lds.icao.DG7File

/** Decodes the first image of a passport's image data group (face, fingerprint, portrait, signature). */
object ImageDecoder {
    /**
     * Every overload decodes only the first image; first() throws NoSuchElementException when the
     * group has none.
     */
    fun decodeImage(context: Context, dg2: DG2File): Bitmap =
        decode(dg2.faceInfos.flatMap { it.faceImageInfos }.first())

    fun decodeImage(context: Context, dg3: DG3File): Bitmap =
        decode(dg3.fingerInfos.flatMap { it.fingerImageInfos }.first())

    fun decodeImage(context: Context, dg5: DG5File): Bitmap = decode(dg5.images.first())

    fun decodeImage(context: Context, dg7: DG7File): Bitmap = decode(dg7.images.first())

    /** JPEG and the other formats the platform reads; a JPEG 2000 or WSQ image throws, as nothing here decodes it. */
    private fun decode(info: ImageInfo): Bitmap {
        // The whole image is read into memory. decodeByteArray returns null for data it cannot
        // read, and that null is turned into the exception below.
        val bytes = info.imageInputStream.readBytes()
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            ?: throw IllegalArgumentException("Cannot decode ${info.mimeType} image")
    }
}
