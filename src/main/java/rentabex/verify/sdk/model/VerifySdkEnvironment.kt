/*
 * Selects among three deployment environments for the SDK.
 */
package rentabex.verify.sdk.model

public enum class VerifySdkEnvironment {
    Production,
    QA,
    Staging
}
