package rentabex.verify.sdk.utils

import api.service.VerificationApi
import app.auth2.AuthViewModel
import app.auth2.DocumentVerifyViewModel
import app.auth2.FormState
import app.auth2.NfcDependency
import app.auth2.NfcScanController
import app.auth2.OcrViewModel
import app.auth2.ScanDocumentViewModel
import app.cardreader.AppPreferences
import app.cardreader.DimensionConverter
import app.cardreader.GsonProvider
import app.di.ErrorMessageInterceptor
import app.nfc.callback.CacheStore
import app.nfc.callback.ScanDocumentRepository
import app.nfc.callback.ScanResultBuilder
import app.nfc.callback.VerificationRepository
import okhttp3.OkHttpClient
import org.koin.android.ext.koin.androidApplication
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.core.module.dsl.viewModel
import org.koin.dsl.module
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The SDK's Koin modules, started by VerifySDKInitProvider. The view models that the SDK singleton and
 * the screens share are singles, so every screen sees the same verification.
 */
object KoinEnvironment {
    private val network = module {
        // One client for every call, so the interceptor sees all requests.
        single { OkHttpClient.Builder().addInterceptor(ErrorMessageInterceptor()).build() }
        // A single built on first use: a later environment change does not reach an API already
        // created.
        single<VerificationApi> {
            // The environment is chosen by setEnvironment before the first call; Production otherwise.
            val baseUrl = SdkConfig.baseUrl
                ?: androidContext().getString(SdkConfig.baseUrlResource(SdkConfig.selectedEnvironment))
            Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(get())
                .addConverterFactory(GsonConverterFactory.create(GsonProvider.createGson()))
                .build()
                .create(VerificationApi::class.java)
        }
        // Both repositories share the one API instance.
        single { VerificationRepository(get(), androidContext()) }
        single { ScanDocumentRepository(get(), androidContext()) }
    }

    private val viewModels = module {
        single { AuthViewModel(get()) }
        single { ScanDocumentViewModel(get(), androidApplication()) }
        single { FormState() }
        single { ScanResultBuilder(get(), androidContext()) }
        single { DocumentVerifyViewModel(get(), get(), androidApplication(), get()) }
        // CacheStore below still resolves, as Koin looks definitions up on demand; its
        // homeViewModel is read once, at creation.
        single { NfcScanController(get<CacheStore>().homeViewModel) }
        single { CacheStore(androidContext()) }
        single { NfcDependency(get(), androidApplication(), get()) }
        // The only activity-scoped view model: each screen gets its own, unlike the singles above.
        viewModel { OcrViewModel(get(), androidApplication()) }
    }

    private val screens = module {
        single { DimensionConverter(androidContext()) }
        // factory: a new AppPreferences on every injection.
        factory { AppPreferences(androidContext()) }
    }

    val modules: List<Module> = listOf(network, viewModels, screens)
}
