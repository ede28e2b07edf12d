/*
 * Wraps the private "sp" shared-preferences store and saves the chosen locale code under
 * "preferred_locale" through an asynchronous apply().
 */
package app.cardreader

import android.content.Context
import android.content.SharedPreferences

class AppPreferences(context: Context) {
    val preferences: SharedPreferences = context.getSharedPreferences("sp", Context.MODE_PRIVATE)

    fun saveLocale(localeCode: String) {
        preferences.edit().putString("preferred_locale", localeCode).apply()
    }
}
