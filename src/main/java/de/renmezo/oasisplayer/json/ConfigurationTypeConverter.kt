/*
 * Converts a Configuration to and from JSON for Gson. Serialization always writes id and tracking,
 * and adds omsdkTracking and source-fetcher only when they are set. Deserialization reads the same
 * keys back, letting the Gson context handle tracking and open measurement, while the
 * source-fetcher block goes through kotlinx.serialization.
 */
package de.renmezo.oasisplayer.json

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import de.renmezo.oasisplayer.config.model.Configuration
import de.renmezo.oasisplayer.config.model.OpenMeasurementConfiguration
import de.renmezo.oasisplayer.config.model.Tracking
import java.lang.reflect.Type

internal class ConfigurationTypeConverter : JsonSerializer<Configuration>, JsonDeserializer<Configuration> {
    override fun serialize(src: Configuration, typeOfSrc: Type, context: JsonSerializationContext): JsonElement =
            JsonObject().apply {
                addProperty("id", src.id)
                add("tracking", context.serialize(src.tracking))
                // A null optional block is skipped entirely, so its key is absent from the output
                // rather than written as null.
                src.openMeasurementConfiguration?.also { config ->
                    add("omsdkTracking", context.serialize(config))
                }
                src.sourceFetcherConfiguration?.also { config ->
                    add("source-fetcher", context.serialize(config))
                }
            }


    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Configuration {
        if (json !is JsonObject) throw JsonParseException("Configuration must be an object.")
        // id and tracking are read without type checks, so a missing key or a value of the wrong
        // kind throws instead of yielding null.
        val id = json.getAsJsonPrimitive("id").asString
        val tracking = context.deserialize<Tracking>(json.getAsJsonObject("tracking"), Tracking::class.java)
        // omsdkTracking is removed from the input object as it is read, and a value that is not an
        // object becomes null.
        val openMeasurementConfig = json.safeConsumeJsonObject("omsdkTracking")?.let { obj ->
            context.deserialize<OpenMeasurementConfiguration>(obj, OpenMeasurementConfiguration::class.java)
        }
        // The raw source-fetcher element is removed, turned back into text and decoded into a map
        // of kotlinx JsonElement values, so its contents stay untyped here.
        val sourceFetcherConfig = json.remove("source-fetcher")?.toString()
            ?.let { JSON.decodeFromString<Map<String, kotlinx.serialization.json.JsonElement>>(it) }

        return Configuration(id, tracking, sourceFetcherConfiguration = sourceFetcherConfig, openMeasurementConfiguration = openMeasurementConfig)
    }
}
