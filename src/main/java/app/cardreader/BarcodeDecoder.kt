/*
 * Decodes a one-dimensional barcode from a bitmap with ZXing and returns its text, or null when
 * nothing readable is found.
 */
package app.cardreader

import android.graphics.Bitmap
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.GlobalHistogramBinarizer

internal object BarcodeDecoder {

    fun decodeBarcode(bitmap: Bitmap): String? {
        // Holds one packed ARGB int per pixel, read row by row with a stride equal to the width.
        // For example, a 1920x1080 bitmap fills 2,073,600 entries.
        val intArray = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(intArray, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, intArray)
        // Global histogram binarization picks a single black/white threshold for the whole image.
        val binaryBitmap = BinaryBitmap(GlobalHistogramBinarizer(source))
        // Only linear formats are allowed, so QR and other 2D codes in the image are not reported.
        val allowedFormats = listOf(
            BarcodeFormat.CODE_128,
            BarcodeFormat.CODE_39,
            BarcodeFormat.CODE_93,
            BarcodeFormat.CODABAR,
            BarcodeFormat.EAN_13,
            BarcodeFormat.EAN_8,
            BarcodeFormat.ITF,
            BarcodeFormat.UPC_A,
            BarcodeFormat.UPC_E,
        )
        val hints = mapOf(
            DecodeHintType.POSSIBLE_FORMATS to allowedFormats,
            DecodeHintType.CHARACTER_SET to "UTF-8",
            DecodeHintType.TRY_HARDER to true
        )
        // Any failure becomes null instead of propagating, including ZXing's NotFoundException
        // when no barcode is detected.
        return try {
            val result = MultiFormatReader().decode(binaryBitmap, hints)
            result.text
        } catch (e: Exception) {
            null
        }
    }
}
