package rentabex.verify.sdk.model

import com.google.gson.annotations.SerializedName

/**
 * SDK configuration, such as which checks are enabled, as well as keys, callbacks, NFC settings,
 * and theming.
 */
data class SDKConfig(
    @SerializedName("id")
    val id: String,
    @SerializedName("created_at")
    val createdAt: String,
    @SerializedName("updated_at")
    val updatedAt: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("description")
    val description: String,
    @SerializedName("is_active")
    val isActive: Boolean,
    @SerializedName("sandbox_sdk_key")
    val sandboxSdkKey: String,
    @SerializedName("sandbox_sdk_secret")
    val sandboxSdkSecret: String,
    @SerializedName("production_sdk_key")
    val productionSdkKey: String,
    @SerializedName("production_sdk_secret")
    val productionSdkSecret: String,
    @SerializedName("is_nfc_scanning_enabled")
    val isNfcScanningEnabled: Boolean,
    @SerializedName("is_nfc_multi_tries_enabled")
    val isNfcMultiTriesEnabled: Boolean,
    @SerializedName("nfc_multi_tries_max")
    val nfcMultiTriesMax: Int?,
    @SerializedName("is_face_matching_enabled")
    val isFaceMatchingEnabled: Boolean,
    @SerializedName("is_passive_liveness_enabled")
    val isPassiveLivenessEnabled: Boolean,
    @SerializedName("is_active_liveness_enabled")
    val isActiveLivenessEnabled: Boolean,
    @SerializedName("is_aml_check_enabled")
    val isAmlCheckEnabled: Boolean,
    @SerializedName("is_mala2aa_check_enabled")
    val isMala2aaCheckEnabled: Boolean,
    @SerializedName("is_mala2aa_check_consent_optional")
    val isSkippableConsentBehavior: Boolean = false,
    @SerializedName("is_rop_check_enabled")
    val isRopCheckEnabled: Boolean,
    @SerializedName("is_ocr_enabled")
    val isOcrEnabled: Boolean,
    @SerializedName("is_auto_crop_enabled")
    val isAutoCropEnabled: Boolean,
    @SerializedName("is_auto_alignment_enabled")
    val isAutoAlignmentEnabled: Boolean,
    @SerializedName("is_mrz_enabled")
    val isMrzEnabled: Boolean,
    @SerializedName("is_eligible_for_sdk")
    val isEligibleForSdk: Boolean,
    @SerializedName("is_eligible_for_app")
    val isEligibleForApp: Boolean,
    @SerializedName("callback_protocol")
    val callbackProtocol: String,
    @SerializedName("callback_host")
    val callbackHost: String,
    @SerializedName("is_success_callback_enabled")
    val isSuccessCallbackEnabled: Boolean,
    @SerializedName("success_callback_endpoint")
    val successCallbackEndpoint: String,
    @SerializedName("is_error_callback_enabled")
    val isErrorCallbackEnabled: Boolean,
    @SerializedName("error_callback_endpoint")
    val errorCallbackEndpoint: String,
    @SerializedName("show_instructions")
    val showInstructions: Boolean,
    @SerializedName("strict_mode")
    val strictMode: Boolean,
    @SerializedName("is_nfc_skippable")
    val isNfcSkippable: Boolean,
    @SerializedName("nfc_maximum_retries")
    val nfcMaximumRetries: Int?,
    @SerializedName("nfc_count_cancel_as_a_retry")
    val nfcCountCancelAsRetry: Boolean,
    @SerializedName("color_theme")
    val colorTheme: ColorTheme,
    @SerializedName("font_family")
    val fontFamily: FontFamily
)
