/*
 * A content provider that exists only to run SDK setup from its onCreate: it registers the
 * application with ActivityTracker, then brings up Koin with the modules from KoinEnvironment. It
 * starts Koin when no global instance exists, or loads the modules into the one already running.
 * Every data operation is a no-op returning null or zero.
 */
package rentabex.verify.sdk

import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.net.Uri
import app.lifecycle.ActivityTracker
import rentabex.verify.sdk.utils.KoinEnvironment
import org.koin.android.ext.koin.androidContext
import org.koin.core.KoinApplication
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import org.koin.core.context.startKoin
import org.koin.core.module.Module

internal class VerifySDKInitProvider : ContentProvider() {

    override fun onCreate(): Boolean {
        (context?.applicationContext as? Application)?.let {
            ActivityTracker.register(it)
        }
        context?.applicationContext?.let { context ->
            val modules = KoinEnvironment.modules
            // Start Koin once; if it is already running, only add the SDK modules
            if (GlobalContext.getOrNull() == null)
                startKoin {
                    initKoin(context, modules, this)
                }
            else loadKoinModules(modules)
            // Returning true reports a successful load; false is returned only when no context is
            // available.
            return true
        }
        return false
    }

    /**
     * Called inside the startKoin block, so the Android context is bound before the modules that
     * may depend on it are registered.
     */
    private fun initKoin(
        context: Context,
        modules: List<Module>,
        koin: KoinApplication,
    ) {
        koin.androidContext(context)
        koin.modules(modules)
    }

    /**
     * The provider exposes no data, so queries yield no cursor.
     */
    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    /**
     * Delete and update report that zero rows were affected.
     */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int = 0
}
