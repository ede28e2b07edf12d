/*
 * Converts ExtraData to and from a flat JSON object for Gson. Writing emits each entry of toMap by
 * its kind, while reading collects every member as a string into a new ExtraData.
 */
package rentabex.verify.sdk.model

import com.google.gson.TypeAdapter
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonWriter

class ExtraDataTypeAdapter : TypeAdapter<ExtraData>() {

    override fun write(out: JsonWriter,  value: ExtraData?) {
        if (value == null) {
            out.nullValue()
            return
        }

        // Start writing a JSON object
        out.beginObject()

        // Iterate through the ExtraData map and write key-value pairs
        value.toMap().forEach { (key, value) ->
            out.name(key)

            // Strings, numbers and booleans keep their JSON type, and any other value is written
            // as its toString text.
            when (value) {
                is String -> out.value(value)
                is Number -> out.value(value)
                is Boolean -> out.value(value)
                else -> out.value(value.toString())  // Convert others to string
            }
        }

        out.endObject()
    }

    override fun read(reader: JsonReader): ExtraData {
        val map = mutableMapOf<String, String>()

        reader.beginObject()

        while (reader.hasNext()) {
            val name = reader.nextName()
            // A repeated key overwrites the earlier entry, and a boolean, null or nested member
            // makes nextString throw.
            map[name]= reader.nextString()
        }

        reader.endObject()

        return ExtraData(map)
    }


}
