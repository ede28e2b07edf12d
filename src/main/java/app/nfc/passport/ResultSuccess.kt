package app.nfc.passport

/**
 * Success result that holds any value and prints it as Success(_data=...).
 */
data class ResultSuccess(private val _data: Any?) : ApiResult(_data) {
    override fun toString(): String = "Success(_data=$_data)"
}
