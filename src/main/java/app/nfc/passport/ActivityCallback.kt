package app.nfc.passport

/** Told when the network is back, so an activity can go on with what needed it. */
interface ActivityCallback {
    /**
     * Nothing about the network is passed on; the implementation decides what to resume.
     */
    fun onAvailable()
}
