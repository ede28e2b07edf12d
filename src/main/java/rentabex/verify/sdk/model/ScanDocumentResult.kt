/*
 * Models the possible outcomes of the document-scan flow as a closed set of types, so a when over
 * a result can cover every case without an else branch.
 */
package rentabex.verify.sdk.model

sealed class ScanDocumentResult {
    data class Error(val message: String) : ScanDocumentResult()

    data class FileKeyResult(
        val fileKey: String,
        val artifactType: String
    ) : ScanDocumentResult()

    data class ScanDocumentResponse(
        val result: Boolean,
        val message: String,
        val verificationId: String
    ) : ScanDocumentResult()

    /**
     * verificationResult is nullable, so a response can carry no ScanData even when the other
     * fields are present.
     */
    data class GetScanResultResponse(
        val result: Boolean,
        val message: String,
        val verificationResult: ScanData?
    ) : ScanDocumentResult()

    /**
     * It carries no data, so a single object instance stands for this outcome everywhere.
     */
    data object AllArtifactsReady : ScanDocumentResult()
}
