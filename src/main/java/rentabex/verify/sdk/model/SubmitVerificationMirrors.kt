package rentabex.verify.sdk.model

// The submitted sections have the same JSON shape as the models the verification is built from.
typealias SubmitVerificationMetadata = MetaDataModel
/**
 * Aliases, not copies: changing Scan or NFC changes the submitted JSON too.
 */
typealias SubmitVerificationScan = Scan
typealias SubmitVerificationNFC = NFC
