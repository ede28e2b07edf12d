package rentabex.verify.sdk.utils.helpers

import rentabex.verify.sdk.model.DocumentVerification

/**
 * Interface for handling verification operations.
 */
interface VerificationHandler {
    /**
     * Submits a document verification request for processing.
     *
     * @param verification The document verification data to be processed
     */
    fun submitVerification(verification: DocumentVerification)

    /**
     * Reports a document verification whose artifacts failed.
     *
     * @param verification The document verification data
     */
    fun failedArtifactsVerification(verification: DocumentVerification)
}
