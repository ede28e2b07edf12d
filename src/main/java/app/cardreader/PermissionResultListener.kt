package app.cardreader

/** The answer to a permission request: whether all were granted, and which were and were not. */
interface PermissionResultListener {
    /**
     * MainScreenPermissionListener passes only the denied list on, to the denied screen's message.
     */
    fun onResult(allGranted: Boolean, grantedList: List<String>, deniedList: List<String>)
}
