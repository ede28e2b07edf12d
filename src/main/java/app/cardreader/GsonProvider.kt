package app.cardreader

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import rentabex.verify.sdk.model.ExtraData
import rentabex.verify.sdk.model.ExtraDataTypeAdapter
import rentabex.verify.sdk.model.MainData

/** The Gson the SDK talks to its server with: MainData leaves out empty fields, ExtraData is a flat object. */
object GsonProvider {
    /**
     * A new Gson on each call. Gson uses these adapters for exactly these classes only.
     */
    fun createGson(): Gson = GsonBuilder()
        .registerTypeAdapter(MainData::class.java, MainDataSerializer())
        .registerTypeAdapter(ExtraData::class.java, ExtraDataTypeAdapter())
        .create()
}
