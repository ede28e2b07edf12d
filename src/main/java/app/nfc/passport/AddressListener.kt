package app.nfc.passport

/** Gets the place a verification is made from: its address (may be empty) and coordinates. */
interface AddressListener {
    /**
     * Latitude and longitude are in degrees, as Location gives them; address may be empty.
     */
    fun onAddressResult(address: String, latitude: Double, longitude: Double)
}
