/*
 * Unwraps the content object and picks a Content subclass from its type string. Gson's context
 * then deserializes that object into the chosen class, and the result is wrapped in a new
 * FeedContent.
 */
package com.navercorp.nng.android.sdk.api.entity.community

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import java.lang.reflect.Type

/**
 * Reads a FeedContent, making its content the Content subclass that its "type" names; an unknown
 * type stays a plain Content.
 */
class FeedContentDeserializer : JsonDeserializer<FeedContent> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): FeedContent {
        // If the content member is missing, the whole parse fails with JsonParseException instead
        // of producing an empty holder.
        val content = json.asJsonObject.getAsJsonObject("content")
            ?: throw JsonParseException("feed content without content: $json")
        // A type that is missing or not a primitive becomes null and falls to the else branch. For
        // example, {"type":"VIDEO","imageUrl":"u"} maps to VideoContent.
        val type = content.get("type")?.takeIf { it.isJsonPrimitive }?.asString
        val contentClass = when (type) {
            PhotoContent.TYPE -> PhotoContent::class.java
            PhotoUriContent.TYPE -> PhotoUriContent::class.java
            VideoContent.TYPE -> VideoContent::class.java
            SnipetContent.TYPE -> SnipetContent::class.java
            else -> Content::class.java
        }
        return FeedContent(context.deserialize(content, contentClass))
    }
}
