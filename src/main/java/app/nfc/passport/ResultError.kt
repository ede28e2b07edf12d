package app.nfc.passport

/**
 * Error result that keeps its message string and prints it as Error(exception=...).
 */
data class ResultError(val exception: String) : ApiResult(exception) {
    override fun toString(): String = "Error(exception=$exception)"
}
