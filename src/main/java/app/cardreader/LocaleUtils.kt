/*
 * Applies a language code to a context's resources. "sys_def" resolves to the system's first
 * locale when SupportedLocales lists it, and to English otherwise. The JVM default locale is
 * always set. The resources' configuration is replaced only when the locale string differs from
 * the current one. createConfiguration builds a fresh Configuration that carries only that locale
 * and its layout direction.
 */
package app.cardreader

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.LocaleList
import androidx.core.os.ConfigurationCompat
import java.util.Locale

object LocaleUtils {

    fun applyLocale(baseContext: Context, prefLocaleCode: String) {

        var lang: String? = prefLocaleCode

        //If preference locale is system default then fetch from system
        if (lang == "sys_def") {
            val localList = ConfigurationCompat.getLocales(Resources.getSystem().configuration)
            val localLang = localList.get(0)
            lang = if (localLang != null) localLang.language else null
            // If the system language is "de" and SupportedLocales contains it, "de" is kept. A
            // null or unsupported language gives "en".
            lang = if (SupportedLocales.locales
                    .contains(lang)
            ) lang ?: "en" else "en"
        }
        val sysLocale = Locale(lang)
        var config = baseContext.resources.configuration
        val currentSysLocale: Locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            config.locales.get(0)
        } else {
            config.locale
        }
        Locale.setDefault(sysLocale)
        //If locale changed then create a new configuration and apply it
        if (!currentSysLocale.toString().equals(sysLocale.toString(), ignoreCase = true)) {
            config = createConfiguration(
                sysLocale
            )
            baseContext.resources.updateConfiguration(
                config,
                baseContext.resources.displayMetrics
            )
        }
    }

    internal fun createConfiguration(locale: Locale): Configuration {

        // The new Configuration starts from default values, except for the locale and direction
        // set here.
        val configuration = Configuration()
        configuration.setLayoutDirection(locale)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            configuration.setLocale(locale)
            val localeArray = arrayOf(locale)
            val localeList =
                LocaleList(*localeArray)
            // This also changes the process-wide default locale list, not only this configuration.
            LocaleList.setDefault(localeList)
            configuration.setLocales(localeList)
        } else {
            configuration.setLocale(locale)
        }
        return configuration
    }
}
