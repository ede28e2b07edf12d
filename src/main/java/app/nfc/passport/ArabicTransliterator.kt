/*
 * Decodes text written as backslash-u hex escapes into characters and logs a rough Latin spelling
 * next to it. A single shared instance, created lazily, holds an active flag that init sets.
 */
package app.nfc.passport

import android.util.Log

class ArabicTransliterator {
    companion object {
        @Volatile
        private var instance: ArabicTransliterator? = null

        // Decodes "\\uXXXX" escapes; the Latin transliteration is only logged.
        fun transliterateUnicode(text: String): String {
            val sb = StringBuilder()
            text.split("\\\\u".toRegex()).drop(1).forEach {
                sb.append(it.toInt(16).toChar())
            }
            val arabicString = sb.toString()
            val charMap = mapOf(
                'ا' to 'a', 'أ' to 'a', 'إ' to 'a', 'آ' to 'a', 'ب' to 'b',
                'ت' to 't', 'ث' to "th", 'ج' to 'j', 'ح' to 'h', 'خ' to "kh",
                'د' to 'd', 'ذ' to "dh", 'ر' to 'r', 'ز' to 'z', 'س' to 's',
                'ش' to "sh", 'ص' to 's', 'ض' to 'd', 'ط' to 't', 'ظ' to 'z',
                'ع' to 'a', 'غ' to "gh", 'ف' to 'f', 'ق' to 'q', 'ك' to 'k',
                'ل' to 'l', 'م' to 'm', 'ن' to 'n', 'ه' to 'h', 'و' to 'w',
                'ي' to 'y', '\u0621' to 'a', 'ة' to 'a'
            )
            // Characters without a mapping pass through unchanged; some values are Strings, so
            // joinToString relies on each value's toString.
            val englishString = arabicString.map { charMap[it] ?: it }.joinToString("")
            Log.d("TAG", "getEncodedString: $sb---$englishString")
            // The decoded text is returned, not the Latin form.
            return sb.toString()
        }

        /** Marks the decoder as in use for the chip texts being read. */
        fun init() {
            getInstance().active = true
        }

        fun getInstance(): ArabicTransliterator {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = ArabicTransliterator()
                    }
                }
            }
            return instance!!
        }
    }

    var active = false


}
