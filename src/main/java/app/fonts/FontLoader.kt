/*
 * Maps the configured font name and a requested weight to bundled font resources, as an Android
 * Typeface or as a Compose FontFamily. loadFont reads SdkConfig.fontName on every call, normalises
 * it and matches the (name, weight) pair. Unknown names fall back to the regular, pingmedium and
 * header_bold faces. createFontFamily builds a family with Normal, Medium and Bold faces, chosen
 * by a string match.
 */
package app.fonts

import android.content.Context
import android.graphics.Typeface
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.core.content.res.ResourcesCompat
import rentabex.verify.sdk.utils.SdkConfig
import rentabex.verify.sdkNew.R

 object FontLoader {
     fun loadFont(context: Context, weight: SdkFontWeight): Typeface {
         // Trimming and lowercasing make the match tolerant of case and padding, so " Lato "
         // becomes "lato" and matches the lato entries; inner spacing must still match exactly.
         val key = SdkConfig.fontName.trim().lowercase()

         // Each branch compares a whole Pair, so both the name and the weight must be equal for a
         // branch to be taken.
         val fontRes = when (Pair(key, weight)) {
             // Ping AR + LT
             "ping ar + lt" to SdkFontWeight.REGULAR -> R.font.regular
             "ping ar + lt" to SdkFontWeight.MEDIUM -> R.font.pingmedium
             "ping ar + lt" to SdkFontWeight.BOLD -> R.font.header_bold

             // Inter
             "inter" to SdkFontWeight.REGULAR -> R.font.interregular
             "inter" to SdkFontWeight.MEDIUM -> R.font.intermedium
             "inter" to SdkFontWeight.BOLD -> R.font.interbold

             // Lato
             "lato" to SdkFontWeight.REGULAR -> R.font.latoregular
             "lato" to SdkFontWeight.MEDIUM -> R.font.latomedium
             "lato" to SdkFontWeight.BOLD -> R.font.latobold

             // Space Grotesk
             "space grotesk" to SdkFontWeight.REGULAR -> R.font.spacegroteskregular
             "space grotesk" to SdkFontWeight.MEDIUM -> R.font.spacegroteskmedium
             "space grotesk" to SdkFontWeight.BOLD -> R.font.spacegroteskbold

             // Poppins
             "poppins" to SdkFontWeight.REGULAR -> R.font.poppinsregular
             "poppins" to SdkFontWeight.MEDIUM -> R.font.poppinsmedium
             "poppins" to SdkFontWeight.BOLD -> R.font.poppinsbold

             // Public Sans
             "public sans" to SdkFontWeight.REGULAR -> R.font.publicsansregular
             "public sans" to SdkFontWeight.MEDIUM -> R.font.publicsansmedium
             "public sans" to SdkFontWeight.BOLD -> R.font.publicsansbold

             // **NO EXACT MATCH → USE FALLBACK**
             else -> when (weight) {
                 // The fallback keeps the requested weight. For example, the name "roboto" with
                 // BOLD gives header_bold, and REGULAR or any other weight gives regular.
                 SdkFontWeight.MEDIUM -> R.font.pingmedium
                 SdkFontWeight.BOLD -> R.font.header_bold
                 else -> R.font.regular
             }
         }

         // ResourcesCompat.getFont can return null, and the !! turns that into a
         // NullPointerException instead of a nullable result.
         return ResourcesCompat.getFont(context, fontRes)!!
     }
     /**
      * Compose picks the face by FontWeight, so text styled with other weights is matched to the
      * nearest of these three.
      */
     fun createFontFamily(): FontFamily {

         // The subject is a fixed literal rather than SdkConfig.fontName, so this always returns
         // the space grotesk family whatever is configured.
         return when ("space grotesk".trim().lowercase()) {

             "ping ar + lt" -> FontFamily(
                 Font(R.font.regular, FontWeight.Normal),
                 Font(R.font.pingmedium, FontWeight.Medium),
                 Font(R.font.header_bold, FontWeight.Bold)
             )

             "inter" -> FontFamily(
                 Font(R.font.interregular, FontWeight.Normal),
                 Font(R.font.intermedium, FontWeight.Medium),
                 Font(R.font.interbold, FontWeight.Bold)
             )

             "lato" -> FontFamily(
                 Font(R.font.latoregular, FontWeight.Normal),
                 Font(R.font.latomedium, FontWeight.Medium),
                 Font(R.font.latobold, FontWeight.Bold)
             )

             "space grotesk" -> FontFamily(
                 Font(R.font.spacegroteskregular, FontWeight.Normal),
                 Font(R.font.spacegroteskmedium, FontWeight.Medium),
                 Font(R.font.spacegroteskbold, FontWeight.Bold)
             )



             "public sans" -> FontFamily(
                 Font(R.font.publicsansregular, FontWeight.Normal),
                 Font(R.font.publicsansmedium, FontWeight.Medium),
                 Font(R.font.publicsansbold, FontWeight.Bold)
             )


             else -> FontFamily(
                 Font(R.font.regular, FontWeight.Normal),
                 Font(R.font.pingmedium, FontWeight.Medium),
                 Font(R.font.header_bold, FontWeight.Bold)
             )
         }
     }
}
