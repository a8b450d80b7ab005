// Stand-in for DFU's MapCodec: decodes a value from (fields of) a JSON object.
package com.mojang.serialization;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.function.Function;

public abstract class MapCodec<A> {
    /** Stand-in: decodes the value from the object's fields. */
    public abstract A decodeMap(JsonObject object);

    static <A> MapCodec<A> field(String name, Codec<A> codec) {
        return new MapCodec<>() {
            @Override
            public A decodeMap(JsonObject object) {
                if (!object.has(name)) throw new JsonParseException("No key " + name + " in " + object);
                return codec.decodeJson(object.get(name));
            }
        };
    }

    /** A record field read by this codec; getter reads it back from the record. */
    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>(this::decodeMap, getter);
    }

    public Codec<A> codec() {
        return json -> {
            if (!(json instanceof JsonObject object)) throw new JsonParseException("Not a JSON object: " + json);
            return decodeMap(object);
        };
    }

    public static <A> MapCodec<A> of(Function<JsonObject, A> decoder) {
        return new MapCodec<>() {
            @Override
            public A decodeMap(JsonObject object) { return decoder.apply(object); }
        };
    }
}
