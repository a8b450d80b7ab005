// Stand-in for DFU's Codec: decodes values from JSON (gson) instead of DynamicOps.
package com.mojang.serialization;

import com.google.gson.JsonElement;

@FunctionalInterface
public interface Codec<A> {
    /** Stand-in: decodes the value; throws com.google.gson.JsonParseException on bad input. */
    A decodeJson(JsonElement json);

    /** The value stored under name in a JSON object. */
    default MapCodec<A> fieldOf(String name) { return MapCodec.field(name, this); }
}
