package rentabex.verify.sdk.ui

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Resources
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.ConfigurationCompat
import app.cardreader.AppPreferences
import app.cardreader.ConnectivityMonitor
import app.cardreader.LocaleUtils
import app.cardreader.SupportedLocales
import app.nfc.passport.ActivityCallback
import app.nfc.passport.MessageLogger
import org.koin.core.component.KoinComponent
import java.util.Locale

open class BaseActivity: AppCompatActivity(), KoinComponent, ActivityCallback {
    lateinit var storage: AppPreferences
    private lateinit var oldPrefLocaleCode: String
    protected var isThemeApplied = true
    protected val isInternetAvailable: Boolean get() = isThemeApplied
    val logger = MessageLogger(this::class.java.simpleName)


    override fun onAvailable() {
        logger.log("onAvailable: ")
        isThemeApplied = true
    }

    override fun onDestroy() {
        super.onDestroy()
        ConnectivityMonitor.instance.unregisterConnectivity(this)
    }

    /**
     * Attaches the base context and sets override configurations for proper language setup.
     * This function is overridden because `attachBaseContext` is used to apply configurations
     * before the Activity's context is initialized, ensuring locale or resource overrides.
     *
     * @param newBase The original context provided by the system.
     * @override Overrides `attachBaseContext` from the Android framework.
     */
    final override fun attachBaseContext(newBase: Context) {
        // storage is filled lazily here because attachBaseContext runs before onCreate, so no
        // field initializer or injection has happened yet.
        if (!::storage.isInitialized) {
            storage = AppPreferences(newBase)
        }
        val localeCode: String = storage.preferences.getString(
            "preferred_locale", "sys_def"
        )!!

        // Specify the preference storage name
        val preferenceStorageName = "sp"
        val sharedPreferences: SharedPreferences = newBase.getSharedPreferences(
            preferenceStorageName,
            Context.MODE_PRIVATE
        )

        // Retrieve the preferred locale code from shared preferences
        val prefLocaleCode = sharedPreferences.getString(
            "preferred_locale",
            "sys_def"
        )!!

        // Save the retrieved locale code to a variable
        oldPrefLocaleCode = prefLocaleCode

        // Resolve the system default to a supported language code
        val finalPrefLocaleCode =
            if (prefLocaleCode == "sys_def") {
                // Get the system default locale's language
                val defaultAppLocale = ConfigurationCompat.getLocales(Resources.getSystem().configuration).get(0)
                // The system locale list can be empty, so get(0) may be null; a null language
                // fails the contains check and falls back to "en".
                val finalLocaleCode = defaultAppLocale?.language

                // Check if the language code is supported
                if (SupportedLocales.locales.contains(finalLocaleCode)) {
                    // The elvis operator is only there to satisfy the type checker, since a null
                    // code cannot pass the contains check.
                    finalLocaleCode ?: "en"
                } else {
                    "en" // Fallback to English if not supported
                }
            } else prefLocaleCode

        // Create a locale configuration using the final locale code
        val configuration = LocaleUtils.createConfiguration(Locale(finalPrefLocaleCode))
        // The override has to be applied before super.attachBaseContext, because the base context
        // and its resources are fixed once that call returns; applying it afterwards throws.
        applyOverrideConfiguration(configuration)

        super.attachBaseContext(newBase)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The registration result becomes isThemeApplied; onAvailable sets it back to true later.
        isThemeApplied = ConnectivityMonitor.instance.registerConnectivity(this,this)
        // Update Activity title
        try {
            val finalIntentFlags: Int = PackageManager.GET_META_DATA

            val activityInfo = packageManager.getActivityInfo(componentName, finalIntentFlags)

            // A labelRes of 0 means the manifest gives no label for this activity, so the default
            // title is kept.
            if (activityInfo.labelRes != 0) {
                setTitle(activityInfo.labelRes)
            }

        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

// Reset decorView layout direction
        val isRtl = resources.configuration.layoutDirection ==
                android.view.View.LAYOUT_DIRECTION_RTL

        // The direction is set explicitly from the overridden configuration, so a switch between
        // an RTL and an LTR language after recreate leaves no stale direction on the decor view.
        window.decorView.layoutDirection = if (isRtl) {
            android.view.View.LAYOUT_DIRECTION_RTL
        } else {
            android.view.View.LAYOUT_DIRECTION_LTR
        }
    }

    override fun onResume() {
        // Get the preference storage name
        val preferenceStorageName = "sp"

        // Retrieve the shared preferences
        val sharedPreferences = getSharedPreferences(preferenceStorageName, Context.MODE_PRIVATE)

        // Get the preferred locale code with default value
        val prefLocaleCode = sharedPreferences.getString(
            "preferred_locale",
            "sys_def"
        )!!

        // Recreate the activity if the saved locale code is different from the current one
        if (oldPrefLocaleCode != prefLocaleCode) {
            // Recreating runs attachBaseContext again, which rereads the preference and applies
            // the new locale; the field is updated too so a second onResume before the new
            // instance exists does not recreate twice.
            recreate()

            // Update the old locale code with the new preferred locale
            oldPrefLocaleCode = prefLocaleCode
        }

        super.onResume()
        // Registering again on every resume pairs with the single unregister in onDestroy.
        isThemeApplied = ConnectivityMonitor.instance.registerConnectivity(this,this)
    }

}
