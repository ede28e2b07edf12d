/*
 * Pairs an integer percentage with an error message that may be null.
 */
package app.nfc.callback

internal data class ReadResult(internal val percentage: Int, internal val error: String?)
