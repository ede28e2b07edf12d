package rentabex.verify.sdk.utils

import android.content.Context
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import rentabex.verify.sdk.model.DocumentType
import rentabex.verify.sdk.model.ExtraData
import rentabex.verify.sdk.model.SDKStatus
import rentabex.verify.sdk.model.VerifySdkEnvironment
import rentabex.verify.sdk.ui.theme.AppTheme
import rentabex.verify.sdkNew.R

/**
 * The SDK's state for one session: the server's config after `initialize`, the selected environment and
 * its base URL, the tokens and the document being verified.
 */
object SdkConfig : KoinComponent {
    var selectedEnvironment: VerifySdkEnvironment = VerifySdkEnvironment.Production

    /** The server base URL of [selectedEnvironment], read from that environment's string resource. */
    var baseUrl: String? = null
    var sdkStatus: SDKStatus = SDKStatus.NOT_INITIALIZED
    var registerToken: String? = null
    var appKey: String = ""
    var sdkSecret: String = ""
    var language: String = "en"
    var name: String = ""
    var description: String = ""
    var viewType: DocumentType = DocumentType.OMAN_ID
    var sdkAppTheme: AppTheme = AppTheme("#000000", "#000000", "#FFFFFF", "#000000")
    var fontName: String = ""
    var isNfcScanningEnabled = false
    var isFaceMatchingEnabled = false
    var isActiveLiveNessEnabled = false
    var isPassiveLiveNessEnabled = false
    var isOcrEnabled = false
    var isMrzEnabled = false
    var callbackProtocol: String = ""
    var callbackHost: String = ""
    var showInstruction = false
    /**
     * Nullable so that not yet configured stays apart from false or zero; updateConfig always sets
     * them.
     */
    var isNfcSkippable: Boolean? = null
    var nfcMaximumRetries: Int? = null
    var isNfcCountCancelAsRetry: Boolean? = null
    var isMala2aaCheckEnabled = false
    /**
     * Private, read only through isSkippableConsentBehavior.
     */
    private var skippableConsentBehavior = false
    var extraData: ExtraData? = null

    fun isSkippableConsentBehavior(): Boolean = skippableConsentBehavior

    // The accessor forms some screens call.
    @JvmName("activeLivenessEnabled")
    fun isActiveLiveNessEnabled() = isActiveLiveNessEnabled

    @JvmName("passiveLivenessEnabled")
    fun isPassiveLiveNessEnabled() = isPassiveLiveNessEnabled

    @JvmName("nfcScanningEnabled")
    fun isNfcScanningEnabled() = isNfcScanningEnabled

    @JvmName("sdkAppThemeValue")
    fun getSdkAppTheme() = sdkAppTheme

    @JvmName("viewTypeValue")
    fun getViewType() = viewType

    /** Forgets the previous session: config, tokens and status, but not the selected environment. */
    fun clear() {
        // Each value must match its declaration's default, or a cleared session differs from a
        // fresh one. baseUrl is kept, staying with the environment.
        sdkStatus = SDKStatus.NOT_INITIALIZED
        registerToken = null
        appKey = ""
        sdkSecret = ""
        language = "en"
        name = ""
        description = ""
        viewType = DocumentType.OMAN_ID
        sdkAppTheme = AppTheme("#000000", "#000000", "#FFFFFF", "#000000")
        fontName = ""
        isNfcScanningEnabled = false
        isFaceMatchingEnabled = false
        isActiveLiveNessEnabled = false
        isPassiveLiveNessEnabled = false
        isOcrEnabled = false
        isMrzEnabled = false
        callbackProtocol = ""
        callbackHost = ""
        showInstruction = false
        isNfcSkippable = null
        nfcMaximumRetries = null
        isNfcCountCancelAsRetry = null
        isMala2aaCheckEnabled = false
        skippableConsentBehavior = false
        extraData = null
    }

    fun updateEnvironmentConfig(env: VerifySdkEnvironment) {
        selectedEnvironment = env
        // Needs Koin started for the Context; an API single already built keeps its old URL.
        baseUrl = get<Context>().getString(baseUrlResource(env))
    }

    /**
     * An exhaustive when: a new environment will not compile until it gets a URL resource.
     */
    fun baseUrlResource(env: VerifySdkEnvironment): Int = when (env) {
        VerifySdkEnvironment.Production -> R.string.verify_sdk_base_url_production
        VerifySdkEnvironment.QA -> R.string.verify_sdk_base_url_qa
        VerifySdkEnvironment.Staging -> R.string.verify_sdk_base_url_staging
    }

    /** Stores the server's SDK config after a successful `initialize`; the SDK is then INITIALIZED. */
    fun updateConfig(
        key: String,
        secret: String,
        lang: String,
        name: String,
        description: String,
        nfc: Boolean,
        faceMatch: Boolean,
        activeLiveness: Boolean,
        passiveLiveness: Boolean,
        ocr: Boolean,
        mrz: Boolean,
        cbProtocol: String,
        cbHost: String,
        showInstr: Boolean,
        nfcSkippable: Boolean,
        nfcMaxRetries: Int,
        cancelAsRetry: Boolean,
        theme: AppTheme,
        fontName: String,
        extra: ExtraData?,
        mala2aa: Boolean,
        skippableConsent: Boolean
    ) {
        appKey = key
        sdkSecret = secret
        language = lang
        this.name = name
        this.description = description
        isNfcScanningEnabled = nfc
        isFaceMatchingEnabled = faceMatch
        isActiveLiveNessEnabled = activeLiveness
        isPassiveLiveNessEnabled = passiveLiveness
        isOcrEnabled = ocr
        isMrzEnabled = mrz
        callbackProtocol = cbProtocol
        callbackHost = cbHost
        showInstruction = showInstr
        isNfcSkippable = nfcSkippable
        nfcMaximumRetries = nfcMaxRetries
        isNfcCountCancelAsRetry = cancelAsRetry
        sdkAppTheme = theme
        this.fontName = fontName
        extraData = extra
        isMala2aaCheckEnabled = mala2aa
        skippableConsentBehavior = skippableConsent
        // Set last, so the status turns INITIALIZED only after every config field is written.
        sdkStatus = SDKStatus.INITIALIZED
    }
}
