/*
 * Writes a LongRange as a two-element JSON array [first, last] and reads it back, so 3..7
 * round-trips as [3,7].
 */
package de.renmezo.oasisplayer.json

import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type
import kotlin.ranges.LongRange

internal class LongRangeConverter : JsonSerializer<LongRange>, JsonDeserializer<LongRange> {
    override fun serialize(src: LongRange, typeOfSrc: Type, context: JsonSerializationContext): JsonElement =
            JsonArray(2).apply {
                add(src.first)
                add(src.last)
            }

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): LongRange {
        if (json !is JsonArray) throw JsonParseException("LongRange can only be parsed from an array")
        // An array of any other length, such as [] or [1,2,3], gives an empty range instead of an
        // error.
        if (json.size() != 2) return LongRange.EMPTY

        // asLong throws if an element is not numeric.
        val first = json[0].asLong
        val second = json[1].asLong

        // The bounds are not checked, so [7,3] gives 7..3, which Kotlin treats as empty.
        return LongRange(first, second)
    }
}
