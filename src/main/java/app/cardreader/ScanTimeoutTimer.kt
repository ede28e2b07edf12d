package app.cardreader

import android.os.CountDownTimer

/** The time a document side may take to scan; when it runs out the controller shows the timeout. */
internal class ScanTimeoutTimer(private val controller: CameraXScanController, millisInFuture: Long) :
    CountDownTimer(millisInFuture, 1000) {
    /**
     * The timer ticks every second, but nothing happens until the time runs out.
     */
    override fun onTick(millisUntilFinished: Long) {}

    override fun onFinish() {
        controller.onScanTimeout()
    }
}
