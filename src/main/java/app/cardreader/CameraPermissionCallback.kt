package app.cardreader

/** Once the camera may be used, the scan goes on with the NFC check and the camera. */
internal class CameraPermissionCallback(private val controller: CameraXScanController) : PermissionResultListener {
    override fun onResult(allGranted: Boolean, grantedList: List<String>, deniedList: List<String>) {
        // When any permission is denied, nothing follows, so the scan does not go on.
        if (allGranted) controller.checkNfcEnabled()
    }
}
